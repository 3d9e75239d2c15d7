/*
 * Converts inspection schedule settings (period type, time of day, day list) to and from cron
 * expressions, and picks one part of a pipe-separated message. The two cron methods mirror each
 * other: MONTH pairs with MONTHLY, WEEK with WEEKLY, and everything else with DAILY or DAY. The
 * cron building and parsing itself is delegated to CronUtils.
 */
package com.veldevel.ocp.inspection.internal.util;

import com.veldevel.ocp.common.cron.CronScheduleMode;
import com.veldevel.ocp.common.cron.CronUtils;
import com.veldevel.ocp.common.util.StringUtils;
import com.veldevel.ocp.inspection.enums.InspectionSchedulePeriodType;
import com.veldevel.ocp.inspection.model.InspectionScheduleRule;

import java.time.OffsetTime;
import java.util.List;

public class InspectionUtils {

    public static String parseToCron(InspectionSchedulePeriodType periodType, OffsetTime scheduleTime,
            List<Integer> days) {
        // DAILY is the fallback, so DAY and any period type without its own case both produce a
        // daily cron.
        CronScheduleMode mode = CronScheduleMode.DAILY;
        switch (periodType) {
            case MONTH:
                mode = CronScheduleMode.MONTHLY;
                break;
            case WEEK:
                mode = CronScheduleMode.WEEKLY;
                break;
            default:
                break;
        }
        return CronUtils.parseToCronBy(mode, days, scheduleTime);
    }

    public static InspectionScheduleRule parseToScheduleInfo(String cron) {
        CronUtils.ScheduleInfo info = CronUtils.parseCronToScheduleInfo(cron);
        InspectionSchedulePeriodType periodType = InspectionSchedulePeriodType.DAY;
        // Any mode other than MONTHLY or WEEKLY leaves the period type as DAY, so the rule always
        // has a period type.
        switch (info.getScheduleMode()) {
            case DAILY:
                break;
            case MONTHLY:
                periodType = InspectionSchedulePeriodType.MONTH;
                break;
            case WEEKLY:
                periodType = InspectionSchedulePeriodType.WEEK;
                break;
            default:
                break;
        }
        return InspectionScheduleRule.builder()
                .scheduleTime(info.getScheduleTime())
                .dayList(info.getDays())
                .scheduleMode(periodType)
                .build();
    }

    public static String tryToGetEnglishMessage(String originMessage) {
        if (StringUtils.isBlank(originMessage)) {
            return "";
        }
        // The pipe is escaped because split takes a regex. "a|b" gives "b"; "a" gives "a"; "a|"
        // also gives "a", because split drops trailing empty strings.
        String[] result = originMessage.split("\\|");
        if (result.length > 1) {
            return result[1];
        }
        return result[0];
    }
}
