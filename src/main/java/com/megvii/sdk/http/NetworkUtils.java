/*
 * Sends string form fields as a multipart/form-data POST and reports the outcome through a
 * RequestCallBackListener. makePostRequest runs the request on a new thread, while
 * sendMultipartPost runs it on the caller's thread and blocks until the reply is read.
 * postMultipart writes one part per map entry and then the closing boundary. It reads the reply
 * body as text and hands it to onSuccess for status 200 to 399. Otherwise it calls onFailure with
 * the status code, or with -1 and the exception text when the URL or the I/O fails.
 */
package com.megvii.sdk.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class NetworkUtils {

    public static void sendMultipartPost(String url, Map<String, String> params, RequestCallBackListener callback) {
        postMultipart(url, params, callback);
    }

    private static void postMultipart(String urlString, Map<String, String> params, RequestCallBackListener callback) {
        // A fresh random UUID is the boundary for each request. It is plain ASCII, which suits
        // writeBytes, since writeBytes writes only the low byte of each char.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();

            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

            // 添加所有请求参数
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // For params {"a": "1"} and boundary B, one pass writes --B, the disposition line
                // with name="a", the text/plain header, a blank line and 1, each ended by CRLF. An
                // empty map sends only the closing boundary.
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
                outputStream.writeBytes("Content-Type: " + "text/plain; charset=UTF-8" + "\r\n");
                outputStream.writeBytes("\r\n");
                // Only the value is encoded as UTF-8, which matches the charset declared in its
                // part header.
                outputStream.write((entry.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
            }

            // The trailing -- after the boundary marks the last part.
            outputStream.writeBytes("--" + boundary + "--\r\n");
            outputStream.flush();
            outputStream.close();

            int responseCode = connection.getResponseCode();
            InputStream inputStream;
            // HttpURLConnection throws from getInputStream for error codes, so for any status
            // outside 200 to 399 the error stream is read instead.
            if (responseCode >= 200 && responseCode < 400) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
                // An error answer without a body has no error stream: it reads as empty.
                if (inputStream == null) {
                    inputStream = new ByteArrayInputStream(new byte[0]);
                }
            }

            // readLine drops line breaks, so a multi-line body reaches the callback with its lines
            // joined. The reader decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder response = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            reader.close();
            if (responseCode >= 200 && responseCode < 400) {
                callback.onSuccess(response.toString());
            } else {
                // The failure body goes back as bytes in the platform default charset, together
                // with the real HTTP status.
                callback.onFailure(responseCode, response.toString().getBytes());
            }

        } catch (MalformedURLException e) {
            // This catch has to come before the IOException one, because IOException is its
            // superclass. The code -1 marks failures that have no HTTP status.
            callback.onFailure(-1, ("MalformedURLException: " + e.getMessage()).getBytes());
        } catch (IOException e) {
            callback.onFailure(-1, ("IOException: " + e.getMessage()).getBytes());
        } finally {
            if (connection != null) {
                // Runs on every path, including when a callback throws.
                connection.disconnect();
            }
        }
    }

    public static void makePostRequest(String urlString, Map<String, String> params, RequestCallBackListener callback) {
        // Returns at once. The callback then runs on the new thread, not on the caller's.
        new Thread(() -> sendMultipartPost(urlString, params, callback)).start();
    }

}
