/*
 * Each get starts a new thread and runs a blocking HttpURLConnection request there, so onSuccess
 * and onError run on that worker thread, never on the caller's; exactly one of them is called per
 * request unless the callback itself throws.
 */
package com.talretia.game.mpsdk.utils;

import androidx.annotation.RestrictTo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HttpUtil {

    public interface OnRequestCallBack {
        void onSuccess(String response);

        void onError(String error);
    }

    /**
     * Sends a GET on a thread of its own. A 2xx body goes to onSuccess; any other status or an
     * IOException goes to onError.
     */
    public static void get(final String url, final OnRequestCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                String body;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Ten-second limits apply to connecting and to each read; exceeding either
                    // raises an IOException that reaches onError.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    // Only 200 to 299 counts as success; a 404 gives "HTTP 404 " followed by the
                    // server's reason phrase.
                    if (code < 200 || code > 299) {
                        callBack.onError("HTTP " + code + " " + conn.getResponseMessage());
                        return;
                    }
                    body = read(conn.getInputStream());
                } catch (IOException e) {
                    callBack.onError(e.toString());
                    return;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Called after the finally block, so the connection is already released when the
                // body is handed over.
                callBack.onSuccess(body);
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the stream even when a read throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded as UTF-8 whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
