/*
 * Keys that task steps share in their Context map.
 */
package com.veldevel.ocp.core.task.common;

public interface ContextKey {

    String TASK_INSTANCE_ID = "taskInstanceId";
}
