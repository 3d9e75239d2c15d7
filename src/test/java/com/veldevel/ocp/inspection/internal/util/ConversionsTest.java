/*
 * These tests cover several conversions. Version strings are packed into an int and back, and the
 * SDK compares versions part by part as numbers. A schedule's period type, time and day list are
 * turned into a Quartz-style cron string and parsed back. The English part is picked out of a
 * "|"-separated message, and the item-list text a task writes is read back into ids by a report
 * entity. Schedule times carry an offset; the cron is expected in the server's own offset, with
 * days moved whenever that shift crosses midnight.
 */
package com.veldevel.ocp.inspection.internal.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.veldevel.ocp.inspection.entity.InspectionReportEntity;
import com.veldevel.ocp.inspection.enums.InspectionSchedulePeriodType;
import com.veldevel.ocp.inspection.internal.model.InspectionItem;
import com.veldevel.ocp.inspection.internal.task.InspectionTask;
import com.veldevel.ocp.inspection.model.InspectionScheduleRule;
import com.veldevel.ocp.inspection.service.InspectionModelConverter;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;

import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConversionsTest {

    @Test
    void versionPacksIntoIntAndBack() {
        // One byte per part: 4<<24 | 2<<16 | 1<<8. The "-bp1" suffix is dropped and the absent
        // fourth part counts as 0.
        assertThat(InspectionModelConverter.convertVersionToInt("4.2.1-bp1")).isEqualTo(4 << 24 | 2 << 16 | 1 << 8);
        // Blank and null versions both pack to 0, and 0 prints back as "0".
        assertThat(InspectionModelConverter.convertVersionToInt(" ")).isZero();
        assertThat(InspectionModelConverter.convertVersionToInt(null)).isZero();
        assertThat(InspectionModelConverter.convertVersionToString(null)).isEqualTo("0");
        // Four parts round-trip as long as each part fits in a byte, as 200 does.
        assertThat(InspectionModelConverter.convertVersionToString(
            InspectionModelConverter.convertVersionToInt("3.1.200.10"))).isEqualTo("3.1.200.10");
        assertThat(InspectionModelConverter.convertVersionToInt("4.10"))
            .isGreaterThan(InspectionModelConverter.convertVersionToInt("4.9.9.9"));
    }

    @Test
    void versionAfterComparesPartsAsNumbers() {
        assertThat(ObSdkUtils.versionAfter("4.2.1-bp1", "4.2.0")).isTrue();
        assertThat(ObSdkUtils.versionAfter("4.10", "4.9.5")).isTrue();
        // The comparison is strict, and a missing part counts as 0, so 4.2 and 4.2.0 are equal.
        assertThat(ObSdkUtils.versionAfter("4.2", "4.2.0")).isFalse();
        assertThat(ObSdkUtils.versionAfter("4.1.9", "4.2.0")).isFalse();
    }

    @Test
    void scheduleRoundTripsThroughCron() {
        // The JVM's current offset is used so no day shift happens. The cron fields are seconds,
        // minutes, hours, day-of-month, month and day-of-week.
        OffsetTime time = OffsetTime.of(2, 30, 0, 0, OffsetDateTime.now().getOffset());
        // DAY fills neither day field, leaving "*" in day-of-month and "?" in day-of-week.
        assertRoundTrip(InspectionSchedulePeriodType.DAY, time, List.of(), "0 30 2 * * ?");
        // WEEK days go into day-of-week with "?" in day-of-month; MONTH, on the next line, does
        // the reverse.
        assertRoundTrip(InspectionSchedulePeriodType.WEEK, time, List.of(1, 7), "0 30 2 ? * 1,7");
        assertRoundTrip(InspectionSchedulePeriodType.MONTH, time, List.of(1, 31), "0 30 2 1,31 * ?");
    }

    /**
     * Checks both directions: the exact cron text, then that parsing it restores the same mode,
     * time (offset included) and day list.
     */
    private static void assertRoundTrip(InspectionSchedulePeriodType type, OffsetTime time, List<Integer> days,
            String cron) {
        assertThat(InspectionUtils.parseToCron(type, time, days)).isEqualTo(cron);
        InspectionScheduleRule rule = InspectionUtils.parseToScheduleInfo(cron);
        assertThat(rule.getScheduleMode()).isEqualTo(type);
        assertThat(rule.getScheduleTime()).isEqualTo(time);
        assertThat(rule.getDayList()).isEqualTo(days);
    }

    @Test
    void daysMoveWhenTheServerTimeCrossesMidnight() {
        // 00:30 one hour ahead of the server is 23:30 of the previous day on the server
        ZoneOffset ahead = ZoneOffset.ofTotalSeconds(OffsetDateTime.now().getOffset().getTotalSeconds() + 3600);
        OffsetTime time = OffsetTime.of(0, 30, 0, 0, ahead);
        // Each weekday moves back one day, 1 wraps to 7, and the result keeps the input order:
        // "7,2", not sorted.
        assertThat(InspectionUtils.parseToCron(InspectionSchedulePeriodType.WEEK, time, List.of(1, 3)))
            .isEqualTo("0 30 23 ? * 7,2");
        // Month day 15 moves back to 14.
        assertThat(InspectionUtils.parseToCron(InspectionSchedulePeriodType.MONTH, time, List.of(15)))
            .isEqualTo("0 30 23 14 * ?");
    }

    @Test
    void englishMessageIsTheSecondSegment() {
        // Takes the second "|" segment. A message without "|" is returned whole, an empty second
        // segment falls back to the first, and null gives an empty string.
        assertThat(InspectionUtils.tryToGetEnglishMessage("检查|check|x")).isEqualTo("check");
        assertThat(InspectionUtils.tryToGetEnglishMessage("check")).isEqualTo("check");
        assertThat(InspectionUtils.tryToGetEnglishMessage("检查|")).isEqualTo("检查");
        assertThat(InspectionUtils.tryToGetEnglishMessage(null)).isEmpty();
    }

    @Test
    void itemListTextIsReadBackByTheReport() {
        // The text is the item ids joined by commas, then "|" and the config ids of the items that
        // have one. With no config ids the "|" part is left out, and an empty list gives "-1".
        assertItemList(List.of(item(3L, null), item(5L, 12L), item(8L, null)), "3,5,8|12", List.of(12L));
        assertItemList(List.of(item(3L, null), item(5L, null), item(8L, null)), "3,5,8", List.of());
        assertItemList(List.of(), "-1", List.of());
    }

    private static InspectionItem item(Long id, Long configId) {
        return InspectionItem.builder().id(id).configId(configId).build();
    }

    /**
     * The report is built from the text alone, so getItemIdList and getItemConfigList must recover
     * the ids from it; "-1" must read back as no items.
     */
    private static void assertItemList(List<InspectionItem> items, String text, List<Long> configIds) {
        assertThat(InspectionTask.getItemList(items)).isEqualTo(text);
        InspectionReportEntity report = InspectionReportEntity.builder().items(text).build();
        assertThat(report.getItemIdList()).isEqualTo(items.stream().map(InspectionItem::getId).toList());
        assertThat(report.getItemConfigList()).isEqualTo(configIds);
    }
}
