/*
 * Parses and validates inspection parameter text into typed arguments. The five-argument of checks
 * the name and whether a value is present, strips the marking of the declared type (brackets for
 * LIST, optional double quotes for STRING, none for NUMBER), and passes the inner text to the
 * four-argument of, which converts it by type. The validation string is an interval such as [1,10)
 * for numbers and a full-match regular expression for strings, and each LIST element is checked by
 * its own kind. Failures surface as InspectionArgumentException or as exceptions built from
 * ErrorCodes.
 */
package com.veldevel.ocp.inspection.internal.model;

import com.veldevel.ocp.common.util.StringUtils;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.inspection.enums.InspectionParameterType;
import com.veldevel.ocp.inspection.internal.exception.InspectionArgumentException;

import java.util.Optional;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.math.NumberUtils;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class InspectionArgument {

    /**
     * Separates list elements and also the lower and upper bounds of a numeric interval.
     */
    private static final String LIST_SEPARATOR = ",";

    private String name;

    private String value;

    private InspectionParameterType type;

    /**
     * Converted value: Long or Double for NUMBER, a String with escapes removed for STRING,
     * Object[] for LIST; InspectionContext exposes this to scripts.
     */
    private Object actualValue;

    /**
     * Runs the full parse only for its exceptions and discards the result.
     */
    public static void validate(String name, String rawValue, InspectionParameterType type, String validation,
            boolean required) {
        of(name, rawValue, type, validation, required);
    }

    /**
     * parse parameter rawValue of type
     *
     */
    public static InspectionArgument of(String name, String rawValue, InspectionParameterType parameterType,
            String validation, boolean required) throws InspectionArgumentException {
        if (StringUtils.isBlank(name)) {
            throw new InspectionArgumentException("argument name is blank.");
        }
        // A blank value is an error only when required; otherwise the caller gets null instead of
        // an argument, so the result must be null-checked.
        if (StringUtils.isBlank(rawValue)) {
            if (required) {
                throw ErrorCodes.ISPT_ARG_REQUIRE_NON_NULL.exception(name);
            }
            return null;
        }
        // Trimming lets interval text such as " [1,10) " pass the bracket checks in
        // validateNumber.
        if (validation != null) {
            validation = validation.trim();
        }
        String trimValue = rawValue.trim();

        switch (parameterType) {
            case LIST:
                // Only text wrapped in [ ] is accepted, and [1, 2] becomes 1, 2 before element
                // conversion.
                Optional<String> valueList = tryToParseList(trimValue);
                if (valueList.isPresent()) {
                    return of(name, valueList.get(), InspectionParameterType.LIST, validation);
                }
                throw ErrorCodes.ISPT_ARG_REQUIRE_TYPE.exception(name, InspectionParameterType.LIST);

            case STRING:
                // Surrounding double quotes are optional, so abc with or without quotes yields
                // abc.
                Optional<String> value = tryToParseString(trimValue);
                if (value.isPresent()) {
                    return of(name, value.get(), InspectionParameterType.STRING, validation);
                }
                throw ErrorCodes.ISPT_ARG_REQUIRE_TYPE.exception(name, InspectionParameterType.STRING);

            case NUMBER:
                // NUMBER text is passed on unchanged and must parse as is, so a quoted 12 is
                // rejected.
                Optional<String> num = tryToParseNum(trimValue);
                if (num.isPresent()) {
                    return of(name, num.get(), InspectionParameterType.NUMBER, validation);
                }
                throw ErrorCodes.ISPT_ARG_REQUIRE_TYPE.exception(name, InspectionParameterType.NUMBER);

            default:
                throw new InspectionArgumentException("unknown parameter type");
        }
    }

    /**
     * parse argument value of type
     *
     */
    public static InspectionArgument of(String name, String value, InspectionParameterType type, String validation)
            throws InspectionArgumentException {
        InspectionArgument arg = new InspectionArgument();
        arg.name = name;
        arg.type = type;
        arg.value = value;
        switch (type) {
            case LIST:
                arg.actualValue = validateAndConvertToList(name, value, validation);
                break;
            case STRING:
                arg.actualValue = validateAndConvertToString(name, value, validation);
                break;
            case NUMBER:
                arg.actualValue = validateAndConvertToNumber(name, value, validation);
                break;
            default:
                throw new InspectionArgumentException(String.format("can not parse argument [%s] of type %s : %s", name,
                        type, value));
        }
        return arg;
    }

    private static Object[] validateAndConvertToList(String name, String value,
            String validation) throws InspectionArgumentException {
        // The first element fixes the list's kind and an element of the other kind is rejected: 1,
        // 2.5 gives Long 1 and Double 2.5, while 1, "a" fails.
        String[] v = value.split(LIST_SEPARATOR);
        Object[] list = new Object[v.length];
        // list 类型不强制
        InspectionParameterType type = null;
        for (int i = 0; i < v.length; i++) {
            String s = v[i].trim();
            if (isNum(s)) {
                if (type == null) {
                    type = InspectionParameterType.NUMBER;
                } else if (type != InspectionParameterType.NUMBER) {
                    throw ErrorCodes.ISPT_ARG_LIST_TYPE_NOT_SAME.exception(name);
                }
                // The same validation applies to every element, as an interval for numbers and as
                // a regex for strings.
                list[i] = validateAndConvertToNumber(name, s, validation);
            } else {
                if (type == null) {
                    type = InspectionParameterType.STRING;
                } else if (type != InspectionParameterType.STRING) {
                    throw ErrorCodes.ISPT_ARG_LIST_TYPE_NOT_SAME.exception(name);
                }
                // A quoted 1 is not parsable, so it makes the element a string and yields the text
                // 1 once its quotes are removed.
                if (isString(s)) {
                    s = intercept(s);
                }
                list[i] = validateAndConvertToString(name, s, validation);
            }
        }
        return list;
    }

    private static Object validateAndConvertToNumber(String name, String value, String validation) throws InspectionArgumentException {
        try {
            Number d;
            // A decimal point selects Double, otherwise Long: 3 gives Long 3 and 2.5 gives Double
            // 2.5.
            if (value.contains(".")) {
                d = NumberUtils.createDouble(value);
            } else {
                d = Long.valueOf(value);
            }
            validateNumber(name, d, validation);
            return d;
        } catch (NumberFormatException e) {
            throw new InspectionArgumentException(
                    String.format("argument[%s] value %s can not used as number, or number overflow", name, value));
        }
    }

    private static String validateAndConvertToString(String name, String value,
            String validation) throws InspectionArgumentException {
        // Pattern.matches needs the whole value to match, so abc fails against b but passes
        // against .*b.*; a blank validation skips the check.
        if (!StringUtils.isBlank(validation)) {
            try {
                if (!Pattern.matches(validation, value)) {
                    throw new InspectionArgumentException(
                            String.format("argument[%s] value %s not match %s", name, value, validation));
                }
            } catch (PatternSyntaxException e) {
                throw new InspectionArgumentException(e.getMessage());
            }
        }
        // Escapes are removed only after matching, so the regex still sees the backslashes.
        return escape(value);
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Drops a backslash only when it precedes a double quote or square bracket: a\"b
            // becomes a"b, while a\n and a trailing backslash stay as they are.
            if (c == '\\' && i < s.length() - 1) {
                char nextChar = s.charAt(i + 1);
                if (nextChar == '"' || nextChar == '[' || nextChar == ']') {
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Interval notation: [ or ( opens an inclusive or exclusive lower bound, ] or ) closes the
     * upper bound, and an empty side means unbounded.
     */
    private static void validateNumber(String name, Number num, String validation) throws InspectionArgumentException {
        if (StringUtils.isBlank(validation)) {
            return;
        }
        // check validation is in () or []
        if ((!validation.startsWith("[") && !validation.startsWith("(")) ||
                (!validation.endsWith("]") && !validation.endsWith(")"))) {
            throw new InspectionArgumentException(String.format("argument[%s] validation %s is illegal", name, validation));
        }
        // Strips the outer brackets, so [1,10) gives 1,10; a bare comma, as in [,], accepts any
        // number.
        String value = intercept(validation);
        value = value.trim();
        if (!value.contains(LIST_SEPARATOR)) {
            throw new InspectionArgumentException(String.format("argument[%s] validation %s is illegal", name, validation));
        }
        if (value.equals(LIST_SEPARATOR)) {
            return;
        }
        String[] v = value.split(LIST_SEPARATOR);
        for (int i = 0; i < v.length; i++) {
            v[i] = v[i].trim();
        }
        try {
            char intervalStart = validation.charAt(0);
            char intervalEnd = validation.charAt(validation.length() - 1);
            // The comma's position shows a missing side: [5,] splits to just 5 and checks only the
            // lower bound, while (,10] splits to an empty string and 10 and checks only the upper
            // bound.
            if (value.endsWith(LIST_SEPARATOR)) {
                lowerLimit(name, intervalStart, NumberUtils.createNumber(v[0]), num);
            } else if (value.startsWith(LIST_SEPARATOR)) {
                upperLimit(name, intervalEnd, NumberUtils.createNumber(v[1]), num);
            } else {
                lowerLimit(name, intervalStart, NumberUtils.createNumber(v[0]), num);
                upperLimit(name, intervalEnd, NumberUtils.createNumber(v[1]), num);
            }
        } catch (NumberFormatException e) {
            // Unparsable bounds such as [a,5] make the validation itself illegal.
            throw new InspectionArgumentException(String.format("argument[%s] validation %s is illegal", name, validation));
        } catch (InspectionArgumentException e) {
            // Any bound failure is rethrown as the ISPT_ARG_REQUIRE_NUMBER_VALUE_IN error with the
            // name and interval, replacing the detailed message.
            throw ErrorCodes.ISPT_ARG_REQUIRE_NUMBER_VALUE_IN.exception(name, validation);
        }
    }

    /**
     * Compares as double; only [ makes the bound inclusive and any other opening is exclusive, so
     * ( with bound 0 rejects 0 while [ accepts it.
     */
    private static void lowerLimit(String name, char intervalStart, Number limit, Number num)
            throws InspectionArgumentException {
        if (intervalStart == '[') {
            if (num.doubleValue() < limit.doubleValue()) {
                throw new InspectionArgumentException(
                        String.format("argument[%s] %s must greater or equal than %s", name, num, limit));
            }
        } else if (num.doubleValue() <= limit.doubleValue()) {
            throw new InspectionArgumentException(
                    String.format("argument[%s] %s must greater than %s", name, num, limit));
        }
    }

    /**
     * Mirrors lowerLimit: ] is inclusive and anything else exclusive, so an upper bound of 10)
     * rejects 10.
     */
    private static void upperLimit(String name, char intervalEnd, Number limit, Number num)
            throws InspectionArgumentException {
        if (intervalEnd == ']') {
            if (num.doubleValue() > limit.doubleValue()) {
                throw new InspectionArgumentException(
                        String.format("argument[%s] %s must less or equal to %s", name, num, limit));
            }
        } else if (num.doubleValue() >= limit.doubleValue()) {
            throw new InspectionArgumentException(
                    String.format("argument[%s] %s must less to %s", name, num, limit));
        }
    }

    private static boolean isString(String rawValue) {
        if (StringUtils.isBlank(rawValue)) {
            return false;
        }
        // Requiring length above 1 stops a lone quote character from counting as a quoted string.
        return rawValue.length() > 1 && rawValue.startsWith("\"") && rawValue.endsWith("\"");
    }

    private static boolean isList(String rawValue) {
        if (StringUtils.isBlank(rawValue)) {
            return false;
        }
        return rawValue.startsWith("[") && rawValue.endsWith("]");
    }

    private static boolean isNum(String rawValue) {
        if (StringUtils.isBlank(rawValue)) {
            return false;
        }
        return NumberUtils.isParsable(rawValue);
    }

    private static Optional<String> tryToParseString(String rawValue) {
        String v = rawValue;
        if (isString(rawValue)) {
            v = intercept(rawValue);
        }
        return v == null ? Optional.empty() : Optional.of(v);
    }

    private static Optional<String> tryToParseList(String rawValue) {
        String v = null;
        if (isList(rawValue)) {
            v = intercept(rawValue);
        }
        return v == null ? Optional.empty() : Optional.of(v);
    }

    private static Optional<String> tryToParseNum(String rawValue) {
        String v = null;
        if (isNum(rawValue)) {
            v = rawValue;
        }
        return v == null ? Optional.empty() : Optional.of(v);
    }

    /**
     * Removes the first and last character; each caller checks the wrapping first, so the input
     * has at least two characters.
     */
    private static String intercept(String rawValue) {
        return rawValue.substring(1, rawValue.length() - 1);
    }
}
