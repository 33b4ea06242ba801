// Stand-in for OkHttp's shared argument check of an ErrorCode parameter. The HTTP/2 tasks pass an
// ErrorCode as its position + 1, with 0 for null; 0 and unknown codes are refused.
package core;

import okhttp3.internal.http2.ErrorCode;

public final class _UtilCommonKt {
    private _UtilCommonKt() {}

    /** Returns the ErrorCode that code stands for. */
    public static ErrorCode checkValue(String name, int code) {
        ErrorCode[] codes = ErrorCode.values();
        if (code < 1 || code > codes.length) {
            throw new IllegalArgumentException(name + " is not an HTTP/2 error code: " + code);
        }
        return codes[code - 1];
    }
}
