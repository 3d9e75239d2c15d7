package com.veldevel.ocp.inspection.internal.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.veldevel.ocp.common.json.JacksonFactory;
import com.veldevel.ocp.common.util.StringUtils;
import com.veldevel.ocp.inspection.entity.InspectionArgumentEntity;
import com.veldevel.ocp.inspection.enums.InspectionRiskLevel;
import com.veldevel.ocp.inspection.enums.InspectionState;
import com.veldevel.ocp.inspection.enums.InspectionTargetType;
import com.veldevel.ocp.inspection.internal.util.ScalarConvertor;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.Getter;

/**
 * An item ready to run against one object: the catalogue item with that object's config (rules,
 * state, config id) laid over it.
 */
@Getter
@Builder
public class InspectionItem {

    private static final ObjectMapper MAPPER = JacksonFactory.jsonMapper();

    private Long id;
    private Long configId;
    private String name;
    private Script script;
    private List<InspectionArgumentEntity> arguments;
    /**
     * A JSON list such as [{"level": "HIGH", "expression": "> 500ms"}].
     */
    private String rules;
    /**
     * "time" or "capacity" when values carry a unit, such as "1h30m" or "1.5G".
     */
    private String unit;
    private InspectionState state;
    private InspectionTargetType targetType;

    private record Rule(InspectionRiskLevel level, String expression) {
    }

    /**
     * Tries the rules from the highest level down and returns the level of the first that matches,
     * or null when none does.
     */
    public InspectionRiskLevel mapToRiskLevel(String value) {
        return parseRules().stream()
            .sorted(Comparator.comparing(Rule::level).reversed())
            .filter(rule -> matches(value, rule.expression()))
            .map(Rule::level)
            .findFirst()
            .orElse(null);
    }

    /**
     * The highest level among the rules, HIGH when there are none.
     */
    public InspectionRiskLevel getHighestRiskLevel() {
        return parseRules().stream().map(Rule::level).max(Comparator.naturalOrder())
            .orElse(InspectionRiskLevel.HIGH);
    }

    private List<Rule> parseRules() {
        if (StringUtils.isBlank(rules)) {
            return List.of();
        }
        try {
            return MAPPER.readValue(rules, new TypeReference<List<Rule>>() {});
        } catch (JsonProcessingException e) {
            throw new RuntimeException("can not parse rules of inspection item " + id + ": " + rules, e);
        }
    }

    /**
     * An expression is an operator and a threshold, e.g. ">= 80" or "!= OK". Numbers, and values
     * with this item's unit, compare as numbers; other text only matches with == or !=.
     */
    private boolean matches(String value, String expression) {
        String exp = expression.trim();
        String op = Stream.of(">=", "<=", "==", "!=", ">", "<").filter(exp::startsWith).findFirst()
            .orElseThrow(() -> new RuntimeException("illegal rule expression: " + expression));
        String threshold = exp.substring(op.length()).trim();
        BigDecimal v = toNumber(value);
        BigDecimal t = toNumber(threshold);
        if (v == null || t == null) {
            boolean equal = value.trim().equals(threshold);
            return op.equals("==") ? equal : op.equals("!=") && !equal;
        }
        int c = v.compareTo(t);
        return switch (op) {
            case ">" -> c > 0;
            case ">=" -> c >= 0;
            case "<" -> c < 0;
            case "<=" -> c <= 0;
            case "==" -> c == 0;
            default -> c != 0;
        };
    }

    private BigDecimal toNumber(String text) {
        String s = text.trim();
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            // not a plain number, try the item's unit
        }
        try {
            if ("time".equals(unit)) {
                return ScalarConvertor.timeNormalizeToSecond(s);
            }
            if ("capacity".equals(unit)) {
                return ScalarConvertor.capNormalizeToByte(s);
            }
        } catch (RuntimeException e) {
            // no number in this unit either
        }
        return null;
    }
}
