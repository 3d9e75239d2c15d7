/*
 * Each code formats its pattern with String.format and can build this package's
 * IllegalArgumentException carrying the code itself.
 */
package com.veldevel.ocp.core.i18n;

import com.veldevel.ocp.core.exception.IllegalArgumentException;

/**
 * Error codes with their message patterns (String.format style).
 */
public enum ErrorCodes {
    COMMON_NOT_FOUND("%s not found: %s"),
    ISPT_ARG_REQUIRE_NON_NULL("argument %s must not be empty"),
    ISPT_ARG_REQUIRE_TYPE("argument %s must be of type %s"),
    ISPT_ARG_LIST_TYPE_NOT_SAME("elements of list argument %s must all be of one type"),
    ISPT_ARG_REQUIRE_NUMBER_VALUE_IN("argument %s must be a number in %s");

    private final String pattern;

    ErrorCodes(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Arguments fill the %s slots in order. Too few arguments throw
     * MissingFormatArgumentException, and extra arguments are ignored.
     */
    public String format(Object... args) {
        return String.format(pattern, args);
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw CODE.exception(...).
     */
    public IllegalArgumentException exception(Object... args) {
        return new IllegalArgumentException(this, args);
    }
}
