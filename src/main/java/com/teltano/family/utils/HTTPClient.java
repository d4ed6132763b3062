/*
 * Builds one multipart/form-data POST request and writes it straight to the connection's output
 * stream. Calls must follow a fixed order: connectForMultipart opens the stream, then addFormPart
 * and addFilePart write parts. After that, finishMultipart writes the closing boundary and closes
 * the stream, and getResponse reads the answer. Calling anything before connectForMultipart fails
 * because the connection and stream are still null. One instance serves a single request, because
 * getResponse disconnects.
 */
package com.teltano.family.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Multipart/form-data POST over HttpURLConnection. Usage: connectForMultipart, then addFormPart /
 * addFilePart for each part, then finishMultipart, then getResponse. Network failures are thrown
 * as IOException.
 */
public class HTTPClient {

    private static final String TAG = "HTTPClient";
    private static final String CRLF = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final int TIME_OUT_CONNECTION = 10000;
    private static final int TIME_OUT_READ = 60000;

    /**
     * The URL is fixed per instance; each request needs a new HTTPClient.
     */
    private final String url;
    private final String boundary;
    private HttpURLConnection connection;
    private OutputStream outputStream;
    /**
     * Cached server answer; it stays null until the first successful getResponse.
     */
    private String response;

    public HTTPClient(String url) {
        this.url = url;
        // A time-based boundary separates the parts. It must not occur inside any part's data, or
        // the server would split that part at that point.
        this.boundary = "----HTTPClientBoundary" + System.currentTimeMillis();
    }

    /**
     * Opens the POST connection and its request body.
     */
    public void connectForMultipart() throws IOException {
        // openConnection does not connect yet. Every setting below must be applied before
        // connect() and getOutputStream.
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setConnectTimeout(TIME_OUT_CONNECTION);
        connection.setReadTimeout(TIME_OUT_READ);
        connection.setRequestProperty("Connection", "Keep-Alive");
        // This boundary must be the same one written before each part and in the closing line.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.connect();
        outputStream = connection.getOutputStream();
    }

    /**
     * Adds a text field; a null value is sent empty.
     */
    public void addFormPart(String paramName, String value) throws IOException {
        // Each part opens with "--", then the boundary, then CRLF, as multipart requires.
        write(TWO_HYPHENS + boundary + CRLF);
        write("Content-Disposition: form-data; name=\"" + paramName + "\"" + CRLF);
        write("Content-Type: text/plain; charset=UTF-8" + CRLF);
        // The empty line ends the part's headers; the value follows.
        write(CRLF);
        write((value != null ? value : "") + CRLF);
    }

    /**
     * Adds a file field holding data.
     */
    public void addFilePart(String paramName, String fileName, byte[] data) throws IOException {
        write(TWO_HYPHENS + boundary + CRLF);
        write("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"" + CRLF);
        write("Content-Type: application/octet-stream" + CRLF);
        write("Content-Transfer-Encoding: binary" + CRLF);
        write(CRLF);
        // The data is written as raw bytes, not through write, so binary content is not re-encoded
        // as text.
        outputStream.write(data);
        write(CRLF);
    }

    /**
     * Closes the body; the request is sent.
     */
    public void finishMultipart() throws IOException {
        // The closing delimiter has "--" after the boundary as well, which tells the server there
        // are no more parts.
        write(TWO_HYPHENS + boundary + TWO_HYPHENS + CRLF);
        // Closing the stream completes the request body. No part can be added after this.
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Reads the server answer (UTF-8) on first call and keeps it, so it can be asked again.
     *
     * @throws IOException on a network failure or an HTTP error status
     */
    public String getResponse() throws IOException {
        if (response == null) {
            try {
                // getResponseCode waits for the server's answer. The status is only logged; error
                // handling depends on getInputStream.
                int status = connection.getResponseCode();
                Log.d(TAG, "HTTP " + status + " for " + url);
                // HttpURLConnection.getInputStream throws IOException for an error status such as
                // 404 or 500, so an error body is never read here.
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                // The bytes are gathered first and decoded once, so a multi-byte UTF-8 character
                // split across two reads is decoded correctly.
                response = out.toString("UTF-8");
            } finally {
                // The connection is disconnected even when reading fails. After this only the
                // cached response is left, so a failed call cannot be retried on the same
                // instance.
                connection.disconnect();
            }
        }
        return response;
    }

    private void write(String text) throws IOException {
        // Header and field text are sent as UTF-8, matching the charset declared for form parts.
        outputStream.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
