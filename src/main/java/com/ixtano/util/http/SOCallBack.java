/*
 * Groups the four-method callback that SOHttpConnection reports to on the main thread, plus the
 * exception handed to onCodeError, which carries the HTTP status code.
 */
package com.ixtano.util.http;

/**
 * 网络请求回调
 */
public class SOCallBack {

    public interface SOCommonCallBack<T> {
        void onSuccess(T result);

        void onHttpError(Throwable e, boolean isOnCallback);

        void onCodeError(CodeErrorException codeException);

        void onFinished();
    }

    /**
     * 服务器返回了200以外的状态码
     */
    public static class CodeErrorException extends Exception {
        private final int code;

        public CodeErrorException(int code, String message) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
