/*
 * Sends one HTTP GET or form-encoded POST per call on a new thread, using the URL and parameters
 * from SORequestParams. The outcome is wrapped in a Runnable and posted to the main looper, where
 * exactly one of onSuccess, onCodeError or onHttpError runs, followed by onFinished. Callers can
 * start a request from any thread and must not block the main thread waiting for it.
 */
package com.ixtano.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求：子线程中执行，主线程中回调
 */
public class SOHttpConnection {

    /**
     * 8 seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 8 * 1000;

    public static void get(Context context, final SORequestParams params, final SOCallBack.SOCommonCallBack<String> callBack) {
        request(params, false, callBack);
    }

    /**
     * 参数放在请求体中（密码、身份证号等不进URL和日志）
     */
    public static void post(Context context, final SORequestParams params, final SOCallBack.SOCommonCallBack<String> callBack) {
        request(params, true, callBack);
    }

    private static void request(final SORequestParams params, final boolean post, final SOCallBack.SOCommonCallBack<String> callBack) {
        // Bound to the main looper rather than the calling thread's, so results always arrive on
        // the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable result;
                try {
                    String url = params.getUrl();
                    String query = params.getParamsStr();
                    if (query != null && !post) {
                        // GET only: the query is joined with & when the URL already has one, so a
                        // URL ending in ?x=1 plus a=b becomes ?x=1&a=b.
                        url += (url.contains("?") ? "&" : "?") + query;
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setUseCaches(false);
                    try {
                        if (post) {
                            conn.setRequestMethod("POST");
                            conn.setDoOutput(true);
                            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            OutputStream os = conn.getOutputStream();
                            // With no parameters, the POST still sends an empty body.
                            os.write((query == null ? "" : query).getBytes("UTF-8"));
                            os.close();
                        }
                        final int code = conn.getResponseCode();
                        // Only status 200 reaches onSuccess; any other code, including other 2xx
                        // values, goes to onCodeError with text such as "404 Not Found".
                        if (code == HttpURLConnection.HTTP_OK) {
                            final String body = read(conn.getInputStream());
                            result = new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onSuccess(body);
                                }
                            };
                        } else {
                            final String message = conn.getResponseMessage();
                            result = new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onCodeError(new SOCallBack.CodeErrorException(code, code + " " + message));
                                }
                            };
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (final Exception e) {
                    result = new Runnable() {
                        @Override
                        public void run() {
                            callBack.onHttpError(e, false);
                        }
                    };
                }
                // Copied to a final local so that the anonymous Runnable below can capture it.
                final Runnable answer = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            answer.run();
                        } finally {
                            callBack.onFinished();
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        is.close();
        // The body is decoded as UTF-8 regardless of any charset the server declares.
        return out.toString("UTF-8");
    }
}
