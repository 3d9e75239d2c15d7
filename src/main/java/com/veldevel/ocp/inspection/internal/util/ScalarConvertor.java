/*
 * Turns strings made of number-and-unit pairs, such as "1h30m" or "1.5GB", into one BigDecimal.
 * parseToUnitList splits the text into pairs, and normalize matches each unit case-insensitively
 * against a unit table. It then sums value times rate for each pair. The time table is scaled so
 * that ms has rate 1, and the capacity table uses powers of 1024 with b as 1.
 */
package com.veldevel.ocp.inspection.internal.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

public class ScalarConvertor {
    /**
     * Rates are relative to ms = 1, so "m" means minutes (60000) and "h" is 3600000. Matching
     * ignores case, so "M" and "S" also hit this table.
     */
    private final static UnitToken[] timeTokens = new UnitToken[] {
            //@formatter:off
            UnitToken.builder().tokens(new String[] {"ms"}).rate(new BigDecimal(1.0)).build(),
            UnitToken.builder().tokens(new String[] {"s"}).rate(new BigDecimal(1000.0)).build(),
            UnitToken.builder().tokens(new String[] {"m"}).rate(new BigDecimal(60 * 1000)).build(),
            UnitToken.builder().tokens(new String[] {"h"}).rate(new BigDecimal(60 * 60 * 1000)).build(),
            UnitToken.builder().tokens(new String[] {"d"}).rate(new BigDecimal(24 * 60 * 60 * 1000)).build(),
            //@formatter:on
    };
    /**
     * Each step is a further factor of 1024. For example, "1.5GB" becomes 1.5 × 1073741824 =
     * 1610612736.
     */
    private final static UnitToken[] capTokens = new UnitToken[] {
            //@formatter:off
            UnitToken.builder().tokens(new String[] {"b", "B"}).rate(new BigDecimal(1.0)).build(),
            UnitToken.builder().tokens(new String[] {"kb", "K", "KB"}).rate(new BigDecimal(1024.0)).build(),
            UnitToken.builder().tokens(new String[] {"mb", "M", "MB"}).rate(new BigDecimal(1024.0 * 1024.0)).build(),
            UnitToken.builder().tokens(new String[] {"gb", "G", "GB"}).rate(new BigDecimal(1024.0 * 1024.0 * 1024.0))
                    .build(),
            UnitToken.builder().tokens(new String[] {"tb", "T", "TB"})
                    .rate(new BigDecimal(1024.0 * 1024.0 * 1024.0 * 1024.0)).build(),
            UnitToken.builder().tokens(new String[] {"pb", "P", "PB"})
                    .rate(new BigDecimal(1024.0 * 1024.0 * 1024.0 * 1024.0 * 1024.0)).build(),
            UnitToken.builder().tokens(new String[] {"eb", "E", "EB"})
                    .rate(new BigDecimal(1024.0 * 1024.0 * 1024.0 * 1024.0 * 1024.0 * 1024.0)).build(),
            //@formatter:on
    };

    public static BigDecimal timeNormalizeToSecond(String value) {
        return normalize(timeTokens, value);
    }

    public static BigDecimal capNormalizeToByte(String value) {
        return normalize(capTokens, value);
    }

    /**
     * Example: "1h30m" parses to [1,"h"] and [30,"m"], giving 3600000 + 1800000 = 5400000. The
     * first matching token wins. Any unit found in no token, including one with a space such as "
     * h", throws a RuntimeException.
     */
    private static BigDecimal normalize(UnitToken[] tokens, String value) {
        BigDecimal d = new BigDecimal(0);
        List<Unit> values = parseToUnitList(value);
        for (Unit u : values) {
            boolean matched = false;
            for (UnitToken t : tokens) {
                if (t.match(u.unit)) {
                    d = d.add(u.value.multiply(t.rate));
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                throw new RuntimeException("can not parse unit: " + u.unit + ", value: " + value);
            }
        }
        return d;
    }

    /**
     * Two-state scanner. In state 0, digits and dots go into num; the first other character
     * switches to state 1 and starts the unit. In state 1, non-digits (dots too) extend the unit,
     * and the next digit closes the pair and starts a new number. A null value fails at trim.
     */
    private static List<Unit> parseToUnitList(String value) {
        List<Unit> list = new ArrayList<>();
        value = value.trim();
        StringBuilder num = new StringBuilder();
        StringBuilder unit = new StringBuilder();
        int step = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (step == 0) {
                if (Character.isDigit(c) || c == '.') {
                    num.append(c);
                } else {
                    step = 1;
                    unit.append(c);
                }
            } else {
                if (Character.isDigit(c)) {
                    step = 0;
                    // An empty or malformed num, as in "h1" or "1..2h", makes the BigDecimal
                    // constructor throw NumberFormatException.
                    BigDecimal n = new BigDecimal(num.toString());
                    Unit u = new Unit();
                    u.value = n;
                    u.unit = unit.toString();
                    list.add(u);
                    num = new StringBuilder();
                    num.append(c);
                    unit = new StringBuilder();
                } else {
                    unit.append(c);
                }
            }
        }
        // Ending in state 0 means the last number has no unit, so "", "10" and "1h5" are all
        // rejected here.
        if (step == 0) {
            throw new RuntimeException("can not parse value: " + value);
        }
        // The last pair is never closed inside the loop, so it is added here. As a result the list
        // always has at least one entry.
        Unit u = new Unit();
        u.value = new BigDecimal(num.toString());
        u.unit = unit.toString();
        list.add(u);
        return list;
    }

    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    private static class UnitToken {
        private String[] tokens;
        private BigDecimal rate;

        /**
         * Compares case-insensitively against every alias, so "KB", "kb" and "Kb" all match.
         */
        boolean match(String unit) {
            for (String u : tokens) {
                if (u.equalsIgnoreCase(unit)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * One parsed pair: the numeric part and the raw unit text, still unchecked at this point.
     */
    private static class Unit {
        BigDecimal value;
        String unit;

    }
}
