/*
 * These tests pin down how an inspection item turns a measured value into a risk level using its
 * JSON rule list. Each rule pairs a level with a comparison expression. The item's unit decides
 * how values are compared: time and capacity values are normalized first, and with no unit values
 * are compared as plain numbers or as text. When several rules match, the highest level is
 * expected to win; when none match, the result is null, and unreadable rules or operators raise
 * errors. The tests also cover the item's highest possible level and the ScalarConvertor unit
 * helpers.
 */
package com.veldevel.ocp.inspection.internal.model;

import static com.veldevel.ocp.inspection.enums.InspectionRiskLevel.HIGH;
import static com.veldevel.ocp.inspection.enums.InspectionRiskLevel.LOW;
import static com.veldevel.ocp.inspection.enums.InspectionRiskLevel.MEDIUM;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.veldevel.ocp.inspection.internal.util.ScalarConvertor;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class InspectionItemTest {

    /**
     * Builds a fixture with a fixed id of 1 and only the unit and raw rules text set, so each test
     * controls exactly what the rule parsing sees.
     */
    private static InspectionItem item(String unit, String rules) {
        return InspectionItem.builder().id(1L).unit(unit).rules(rules).build();
    }

    @Test
    void timeValuesCompareAcrossUnitsAndHighestMatchingRuleWins() {
        InspectionItem item = item("time",
            "[{\"level\":\"MEDIUM\",\"expression\":\"> 100ms\"},{\"level\":\"HIGH\",\"expression\":\"> 500ms\"}]");
        // 1s is 1000ms, which passes both > 100ms and > 500ms, and HIGH is expected even though it
        // is listed second, so matching is not first-rule-wins.
        assertThat(item.mapToRiskLevel("1s")).isEqualTo(HIGH);
        // 0.5s equals 500ms exactly, which fails the strict > 500ms and passes only > 100ms,
        // giving MEDIUM.
        assertThat(item.mapToRiskLevel("0.5s")).isEqualTo(MEDIUM);
        // 100ms is not strictly above 100ms, so nothing matches and no default level is expected.
        assertThat(item.mapToRiskLevel("100ms")).isNull();
    }

    @Test
    void capacityValuesCompareInBytes() {
        InspectionItem item = item("capacity",
            "[{\"level\":\"HIGH\",\"expression\":\">= 1.5G\"},{\"level\":\"LOW\",\"expression\":\">= 1G\"}]");
        // Units step by 1024, so 1.5G is 1536M; the >= holds, both rules match, and HIGH is the
        // higher level.
        assertThat(item.mapToRiskLevel("1536M")).isEqualTo(HIGH);
        // The "gb" suffix is expected to read the same as "G"; 1.2G passes only >= 1G.
        assertThat(item.mapToRiskLevel("1.2gb")).isEqualTo(LOW);
        // 1023M falls just under 1G = 1024M.
        assertThat(item.mapToRiskLevel("1023M")).isNull();
    }

    @Test
    void plainNumbersCompareByValue() {
        InspectionItem item = item(null, "[{\"level\":\"HIGH\",\"expression\":\"== 1\"},"
            + "{\"level\":\"MEDIUM\",\"expression\":\"<= -5\"},{\"level\":\"LOW\",\"expression\":\"< 0\"}]");
        // "1.0" equals 1 by numeric value rather than by text.
        assertThat(item.mapToRiskLevel("1.0")).isEqualTo(HIGH);
        // -5 passes both <= -5 and < 0; MEDIUM outranks LOW.
        assertThat(item.mapToRiskLevel("-5")).isEqualTo(MEDIUM);
        assertThat(item.mapToRiskLevel("-0.5")).isEqualTo(LOW);
        assertThat(item.mapToRiskLevel("0")).isNull();
    }

    @Test
    void textMatchesOnlyByEquality() {
        InspectionItem item = item(null, "[{\"level\":\"HIGH\",\"expression\":\"== FAILED\"},"
            + "{\"level\":\"MEDIUM\",\"expression\":\"> 5\"},{\"level\":\"LOW\",\"expression\":\"!= OK\"}]");
        assertThat(item.mapToRiskLevel("FAILED")).isEqualTo(HIGH);
        // "n/a" is not FAILED and the numeric > 5 rule must not apply to text, so only != OK
        // matches.
        assertThat(item.mapToRiskLevel("n/a")).isEqualTo(LOW);
        assertThat(item.mapToRiskLevel("OK")).isNull();
    }

    @Test
    void badRulesFail() {
        // "~" is not a known operator.
        assertThatThrownBy(() -> item(null, "[{\"level\":\"HIGH\",\"expression\":\"~ 5\"}]").mapToRiskLevel("5"))
            .hasMessageContaining("illegal rule expression");
        assertThatThrownBy(() -> item(null, "not json").mapToRiskLevel("5"))
            .hasMessageContaining("can not parse rules");
    }

    @Test
    void highestRiskLevelIsTheTopRuleOrHighWithoutRules() {
        // With a null or empty rule list, HIGH is reported; otherwise the highest level among the
        // rules wins, here MEDIUM even though LOW is listed first.
        assertThat(item(null, null).getHighestRiskLevel()).isEqualTo(HIGH);
        assertThat(item(null, "[]").getHighestRiskLevel()).isEqualTo(HIGH);
        assertThat(item(null, "[{\"level\":\"LOW\",\"expression\":\"> 1\"},"
            + "{\"level\":\"MEDIUM\",\"expression\":\"> 2\"}]").getHighestRiskLevel()).isEqualTo(MEDIUM);
    }

    @Test
    void scalarConvertorSumsSegmentsAndRejectsMissingOrUnknownUnits() {
        // 1h30m sums its segments: 3600 + 1800 = 5400 seconds, and the expected 5400000 is that
        // figure times 1000.
        assertThat(ScalarConvertor.timeNormalizeToSecond("1h30m")).isEqualByComparingTo(new BigDecimal(5400000));
        // 1.5 × 1024 = 1536 bytes.
        assertThat(ScalarConvertor.capNormalizeToByte("1.5K")).isEqualByComparingTo(new BigDecimal(1536));
        // A bare number with no unit is rejected, and "1 s" with a space counts as an unknown
        // unit.
        assertThatThrownBy(() -> ScalarConvertor.timeNormalizeToSecond("100")).hasMessageContaining("can not parse value");
        assertThatThrownBy(() -> ScalarConvertor.capNormalizeToByte("5x")).hasMessageContaining("can not parse unit");
        assertThatThrownBy(() -> ScalarConvertor.timeNormalizeToSecond("1 s")).hasMessageContaining("can not parse unit");
    }
}
