package com.veldevel.ocp.core.task.schedule;

import com.veldevel.ocp.core.task.runtime.Template;

/**
 * Makes the template that TaskRunner runs under this factory's name.
 */
public interface StaticTemplateFactory {

    String getName();

    Template getTemplate();
}
