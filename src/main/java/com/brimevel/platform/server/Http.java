/*
 * Both helpers are static and keep no state. isOnline reads the system connectivity service.
 * queryServer opens one connection per call and always disconnects it. Every failure of
 * queryServer ends as null, so callers handle a timeout, a refused connection and an HTTP error in
 * the same way.
 */
package com.brimevel.platform.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers shared by the server tasks: connectivity check and plain GET request.
 */
public class Http {

    private static final String TAG = "Http";

    /**
     * Milliseconds allowed to open the connection (10 s).
     */
    private static final int TIME_OUT_CONNECTION = 10000;
    /**
     * Milliseconds one read may block (30 s); it limits each read, not the whole download.
     */
    private static final int TIME_OUT_READ = 30000;

    /**
     * @return true if a network is connected (needs ACCESS_NETWORK_STATE)
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the device counts as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sends a GET request to url and reads the answer. Must not run on the main thread.
     *
     * @return the body of the answer (UTF-8), or null on any failure (null or malformed url, no
     * connection, time out, HTTP status other than 2xx)
     */
    public static String queryServer(String url) {
        // A null url returns without touching the network.
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIME_OUT_CONNECTION);
            connection.setReadTimeout(TIME_OUT_READ);
            // Caches are off so every call reaches the server.
            connection.setUseCaches(false);

            // getResponseCode sends the request; any status outside 200 to 299 ends here as null,
            // so 404 and 500 both give null.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.e(TAG, "queryServer: HTTP " + status + " for " + url);
                return null;
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the stream, so an empty body gives an empty string,
            // not null.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The bytes are decoded once at the end, so a UTF-8 character split across two buffer
            // reads stays whole.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "queryServer: " + e + " for " + url);
            return null;
        } finally {
            // Runs on every path, including the early returns above.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
