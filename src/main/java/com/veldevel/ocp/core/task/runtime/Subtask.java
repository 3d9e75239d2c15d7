package com.veldevel.ocp.core.task.runtime;

import com.veldevel.ocp.core.task.common.Context;

/**
 * One step of a task template.
 */
public interface Subtask {

    String getName();

    /**
     * In seconds.
     */
    int getDefaultTimeout();

    Context run(Context context);

    Context rollback(Context context);

    void cancel();
}
