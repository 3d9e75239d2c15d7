/*
 * Unit tests of how InspectionArgument parses raw strings into STRING, NUMBER and LIST values, and
 * how it applies interval and regex validations. They also check which error code or message each
 * failure carries.
 */
package com.veldevel.ocp.inspection.internal.model;

import static com.veldevel.ocp.inspection.enums.InspectionParameterType.LIST;
import static com.veldevel.ocp.inspection.enums.InspectionParameterType.NUMBER;
import static com.veldevel.ocp.inspection.enums.InspectionParameterType.STRING;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.veldevel.ocp.core.exception.IllegalArgumentException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.inspection.enums.InspectionParameterType;
import com.veldevel.ocp.inspection.internal.exception.InspectionArgumentException;

import org.junit.jupiter.api.Test;

class InspectionArgumentTest {

    /**
     * Builds a required argument named p and returns its parsed value.
     */
    private static Object parse(InspectionParameterType type, String raw, String validation) {
        return InspectionArgument.of("p", raw, type, validation, true).getActualValue();
    }

    /**
     * Expects the project's own IllegalArgumentException and checks its errorCode field.
     */
    private static void assertErrorCode(InspectionParameterType type, String raw, String validation,
            ErrorCodes code) {
        assertThatThrownBy(() -> parse(type, raw, validation))
            .isInstanceOf(IllegalArgumentException.class)
            .extracting("errorCode").isEqualTo(code);
    }

    @Test
    void parsesEachTypeAndRejectsWrongForms() {
        // Outer blanks and brackets are stripped, so the value reads 1, 2.5 and parses to Long 1
        // and Double 2.5. Without brackets, a LIST is rejected.
        InspectionArgument list = InspectionArgument.of("p", " [1, 2.5] ", LIST, null, true);
        assertThat(list.getValue()).isEqualTo("1, 2.5");
        assertThat((Object[]) list.getActualValue()).containsExactly(1L, 2.5D);
        assertErrorCode(LIST, "1, 2", null, ErrorCodes.ISPT_ARG_REQUIRE_TYPE);

        // Surrounding double quotes are dropped, and bare text is also accepted.
        assertThat(parse(STRING, "\"abc\"", null)).isEqualTo("abc");
        assertThat(parse(STRING, "abc", null)).isEqualTo("abc");

        // Integers parse to Long, and any form with a decimal point parses to Double, even 3.0.
        assertThat(parse(NUMBER, "-3", null)).isEqualTo(-3L);
        assertThat(parse(NUMBER, "3.0", null)).isEqualTo(3.0D);
        assertErrorCode(NUMBER, "3a", null, ErrorCodes.ISPT_ARG_REQUIRE_TYPE);
        // A number beyond the Long range fails with an overflow message, not a type error code.
        assertThatThrownBy(() -> parse(NUMBER, "99999999999999999999", null))
            .isInstanceOf(InspectionArgumentException.class).hasMessageContaining("overflow");
    }

    @Test
    void listElementsShareOneTypeAndTheValidation() {
        // Mixed element types are rejected whichever type comes first.
        assertErrorCode(LIST, "[1, a]", null, ErrorCodes.ISPT_ARG_LIST_TYPE_NOT_SAME);
        assertErrorCode(LIST, "[a, 1]", null, ErrorCodes.ISPT_ARG_LIST_TYPE_NOT_SAME);
        // The regex applies to each element after quotes are removed.
        assertThat((Object[]) parse(LIST, "[\"a\", b]", "[a-z]")).containsExactly("a", "b");
        // The interval also applies to each element, so 20 fails [1,10].
        assertErrorCode(LIST, "[1, 20]", "[1,10]", ErrorCodes.ISPT_ARG_REQUIRE_NUMBER_VALUE_IN);
    }

    @Test
    void numberMustLieInTheInterval() {
        // Square brackets include their bound and round brackets exclude it, so 1 fails [0,1).
        assertThat(parse(NUMBER, "1", "[1,10]")).isEqualTo(1L);
        assertThat(parse(NUMBER, "10", "[1,10]")).isEqualTo(10L);
        assertErrorCode(NUMBER, "0", "[1,10]", ErrorCodes.ISPT_ARG_REQUIRE_NUMBER_VALUE_IN);
        assertErrorCode(NUMBER, "11", "[1,10]", ErrorCodes.ISPT_ARG_REQUIRE_NUMBER_VALUE_IN);
        assertErrorCode(NUMBER, "1", "[0,1)", ErrorCodes.ISPT_ARG_REQUIRE_NUMBER_VALUE_IN);

        // An empty bound is open, so (0,] accepts any value above 0.
        assertThat(parse(NUMBER, "0.1", "(0,]")).isEqualTo(0.1D);
        assertErrorCode(NUMBER, "0", "(0,]", ErrorCodes.ISPT_ARG_REQUIRE_NUMBER_VALUE_IN);
        // Blanks around the validation are trimmed, and [,] sets no limit at all.
        assertThat(parse(NUMBER, "100", " (,100] ")).isEqualTo(100L);
        assertErrorCode(NUMBER, "101", "(,100]", ErrorCodes.ISPT_ARG_REQUIRE_NUMBER_VALUE_IN);
        assertThat(parse(NUMBER, "-1000000", "[,]")).isEqualTo(-1000000L);
    }

    @Test
    void illegalIntervalIsRejected() {
        // A single bound, missing brackets, an unclosed bracket and a non-numeric bound are all
        // rejected.
        for (String validation : new String[] {"[5]", "1,10", "[1,10", "[a,10]"}) {
            assertThatThrownBy(() -> parse(NUMBER, "5", validation))
                .isInstanceOf(InspectionArgumentException.class).hasMessageContaining("is illegal");
        }
    }

    @Test
    void regexMustMatchTheWholeValue() {
        // The regex must match the whole value, so abc1 fails [a-z]+. A pattern that does not
        // compile also fails.
        assertThat(parse(STRING, "abc", "[a-z]+")).isEqualTo("abc");
        assertThatThrownBy(() -> parse(STRING, "abc1", "[a-z]+"))
            .isInstanceOf(InspectionArgumentException.class).hasMessageContaining("not match");
        assertThatThrownBy(() -> parse(STRING, "abc", "[a-z"))
            .isInstanceOf(InspectionArgumentException.class);
    }

    @Test
    void blankValueFailsOnlyWhenRequired() {
        // A blank value counts as missing when the argument is required.
        assertThatThrownBy(() -> InspectionArgument.of("p", " ", STRING, null, true))
            .isInstanceOf(IllegalArgumentException.class)
            .extracting("errorCode").isEqualTo(ErrorCodes.ISPT_ARG_REQUIRE_NON_NULL);
        // An optional argument with a null value yields null without checking the validation. A
        // blank name is rejected.
        assertThat(InspectionArgument.of("p", null, NUMBER, "[1,10]", false)).isNull();
        assertThatThrownBy(() -> InspectionArgument.of(" ", "1", NUMBER, null, true))
            .isInstanceOf(InspectionArgumentException.class);
    }

    @Test
    void escapeDropsBackslashOnlyBeforeQuoteAndBrackets() {
        // The input is x\"y\[1\]\n\ and the output is x"y[1]\n\. A backslash is dropped only
        // before a quote or a bracket, so \n and a trailing backslash stay.
        assertThat(parse(STRING, "x\\\"y\\[1\\]\\n\\", null)).isEqualTo("x\"y[1]\\n\\");
    }
}
