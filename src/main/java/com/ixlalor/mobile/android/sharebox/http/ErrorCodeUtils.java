/*
 * Maps an OperationException to an ErrorCode. A fatal exception of type TOKEN_INVALID becomes
 * DISSOCIATED, and a failed operation whose error code string equals an enum code becomes that
 * constant. Anything else gives UNKOWN.
 */
package com.ixlalor.mobile.android.sharebox.http;

import com.ixlalor.mobile.android.sharebox.operation.core.exception.FailOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.FatalOperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;

public class ErrorCodeUtils {

    public enum ErrorCode {

        UNKOWN(""), DISSOCIATED("00217"), DEVICE_MUST_BE_VALIDATED("00220"), ACCOUNT_MUST_BE_VALIDATED("00236"), TOO_MANY_DEVICES(
                "00706"), BLOCKED_ACCOUNT("00204"), NOT_ENOUGHT_SPACE("00409"), OVERSTORAGE("00223"), PAYMENT_REQUIRED(
                "00222"), ITEM_NAME_ALREADY_USED("00402"), ITEM_NOT_EXISTS("00405");

        /**
         * Compared with equals against the exception's code, so the exact string, leading zeros
         * included, must match.
         */
        String code;

        ErrorCode(String code) {
            this.code = code;
        }
    }

    public static ErrorCode getErrorCode(OperationException e) {
        if (e instanceof FatalOperationException
                && FatalOperationException.FatalErrorType.TOKEN_INVALID.equals(((FatalOperationException) e)
                        .getErrorType())) {
            return ErrorCode.DISSOCIATED;
        }
        if (e instanceof FailOperationException) {
            String errorCode = ((FailOperationException) e).getErrorCode();
            for (ErrorCode ec : ErrorCode.values()) {
                // A null error code matches no constant, and the first match in declaration order
                // wins.
                if (ec.code.equals(errorCode)) {
                    return ec;
                }
            }
        }
        return ErrorCode.UNKOWN;
    }
}
