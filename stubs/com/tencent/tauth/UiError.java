// Stand-in for the QQ open SDK's error (com.tencent.tauth.UiError), which no registry serves. The
// callers read its fields under their shrunk names: a is the error code, b the message, c the
// detail.
package com.tencent.tauth;

public class UiError {
    public int a;
    public String b;
    public String c;

    public UiError(int code, String message, String detail) {
        a = code;
        b = message;
        c = detail;
    }

    @Override
    public String toString() {
        return "errorCode: " + a + ", errorMsg: " + b + ", errorDetail: " + c;
    }
}
