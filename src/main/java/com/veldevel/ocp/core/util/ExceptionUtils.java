/*
 * Creates an exception of a class picked at run time from an error code and message arguments.
 */
package com.veldevel.ocp.core.util;

import com.veldevel.ocp.core.i18n.ErrorCodes;

public class ExceptionUtils {

    /**
     * Builds an exception type that has a (ErrorCodes, Object...) constructor.
     */
    public static <T extends RuntimeException> T newException(Class<T> type, ErrorCodes code, Object... args) {
        try {
            // Needs a public constructor declared exactly as (ErrorCodes, Object[]). A missing
            // constructor, or one that throws, surfaces as IllegalStateException.
            return type.getConstructor(ErrorCodes.class, Object[].class).newInstance(code, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
