package com.veldevel.ocp.common.cron;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Converts between schedule settings and Spring's 6-field cron ("second minute hour day-of-month month
 * day-of-week"). A cron holds the time in this server's zone, the zone Spring's CronTrigger runs it in.
 * WEEKLY days are 1 (Monday) to 7 (Sunday), MONTHLY days 1 to 31; DAILY has no days.
 */
public class CronUtils {

    private static final String ANY = "*";
    private static final String NO_DAYS = "?";

    /**
     * When moving the time into the server's zone crosses midnight, the days move with it (a MONTHLY
     * day 1 moved back becomes 31).
     */
    public static String parseToCronBy(CronScheduleMode mode, List<Integer> days, OffsetTime time) {
        LocalDate date = LocalDate.of(2000, 1, 10);
        var local = time.atDate(date).withOffsetSameInstant(serverOffset());
        int shift = local.getDayOfMonth() - date.getDayOfMonth();
        String dayOfMonth = ANY;
        String dayOfWeek = NO_DAYS;
        if (mode == CronScheduleMode.WEEKLY) {
            dayOfMonth = NO_DAYS;
            dayOfWeek = joinDays(days, shift, 7);
        } else if (mode == CronScheduleMode.MONTHLY) {
            dayOfMonth = joinDays(days, shift, 31);
        }
        return String.format("%d %d %d %s * %s", local.getSecond(), local.getMinute(), local.getHour(),
                dayOfMonth, dayOfWeek);
    }

    public static ScheduleInfo parseCronToScheduleInfo(String cron) {
        String[] fields = cron.trim().split("\\s+");
        OffsetTime time = OffsetTime.of(Integer.parseInt(fields[2]), Integer.parseInt(fields[1]),
                Integer.parseInt(fields[0]), 0, serverOffset());
        if (hasDays(fields[5])) {
            return new ScheduleInfo(CronScheduleMode.WEEKLY, time, splitDays(fields[5]));
        }
        if (hasDays(fields[3])) {
            return new ScheduleInfo(CronScheduleMode.MONTHLY, time, splitDays(fields[3]));
        }
        return new ScheduleInfo(CronScheduleMode.DAILY, time, List.of());
    }

    private static ZoneOffset serverOffset() {
        return ZoneId.systemDefault().getRules().getOffset(Instant.now());
    }

    private static String joinDays(List<Integer> days, int shift, int count) {
        return days.stream().map(d -> String.valueOf(Math.floorMod(d - 1 + shift, count) + 1))
                .collect(Collectors.joining(","));
    }

    private static boolean hasDays(String field) {
        return !ANY.equals(field) && !NO_DAYS.equals(field);
    }

    private static List<Integer> splitDays(String field) {
        return Arrays.stream(field.split(",")).map(Integer::valueOf).collect(Collectors.toList());
    }

    @Getter
    @AllArgsConstructor
    public static class ScheduleInfo {
        private final CronScheduleMode scheduleMode;
        private final OffsetTime scheduleTime;
        private final List<Integer> days;
    }
}
