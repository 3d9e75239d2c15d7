/*
 * Schedule kinds that a cron is built from or parsed back into.
 */
package com.veldevel.ocp.common.cron;

public enum CronScheduleMode {
    DAILY, WEEKLY, MONTHLY
}
