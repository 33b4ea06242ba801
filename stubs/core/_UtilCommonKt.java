// Stand-in for OkHttp's shared argument check: the value must be a known HTTP/2 error code.
package core;

import okhttp3.internal.http2.ErrorCode;

public final class _UtilCommonKt {
    private _UtilCommonKt() {}

    public static void checkValue(String name, int code) {
        if (ErrorCode.Companion.fromHttp2(code) == null) {
            throw new IllegalArgumentException(name + " is not an HTTP/2 error code: " + code);
        }
    }
}
