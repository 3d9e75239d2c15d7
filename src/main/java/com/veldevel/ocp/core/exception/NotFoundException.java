/*
 * Unchecked exception that keeps its error code. For COMMON_NOT_FOUND with ("HOST", 7), the
 * message reads "HOST not found: 7".
 */
package com.veldevel.ocp.core.exception;

import com.veldevel.ocp.core.i18n.ErrorCodes;

import lombok.Getter;

@Getter
public class NotFoundException extends RuntimeException {

    private final ErrorCodes errorCode;

    public NotFoundException(ErrorCodes errorCode, Object... args) {
        super(errorCode.format(args));
        this.errorCode = errorCode;
    }
}
