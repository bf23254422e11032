/*
 * Performs a single request on a connection opened at construction time and wraps the response
 * body, together with the caller's tag and index, in a TaskResult. The constructor only creates
 * the connection object; the request itself is sent when call asks for the response code. Any
 * failure produces a TaskResult with an empty body.
 */
package app.tasks;

import android.util.Log;

import app.util.ViewUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * The class based on which we execute all the tasks that needs an internet access
 * to interact with the backend server, after preparing and initiating the connection.
 */

public final class ServerTask implements Callable {
    private static final String TRIONS_SERVERTASK = "TRIONS_SERVERTASK";

    public HttpURLConnection connection;
    public final int index;
    public int tag;

    public ServerTask(int index, String url) {
        this.index = index;
        // A malformed URL or I/O failure is only logged, leaving connection null so call returns
        // an empty result.
        try {
            URL endpoint = new URL(url);
            connection = (HttpURLConnection) endpoint.openConnection();
        } catch (IOException e) {
            Log.e(TRIONS_SERVERTASK, "error connection: " + e.getMessage(), e);
        }
    }

    /**
     * The two-argument constructor leaves tag at 0.
     */
    public ServerTask(int cause, int index, String url) {
        this(index, url);
        this.tag = cause;
    }

    @Override
    public Object call() {
        String body = "";
        if (connection == null) {
            return new TaskResult(this.tag, this.index, body);
        }
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.w(TRIONS_SERVERTASK, "Response code: " + connection.getResponseCode());
                Log.w(TRIONS_SERVERTASK, "Header: " + connection.getHeaderFields().toString());
                InputStream errorStream = connection.getErrorStream();
                if (errorStream != null) {
                    ViewUtils.readStream(errorStream);
                }
            }
            // This is read even after a non-200 status; for codes of 400 and above
            // HttpURLConnection throws IOException here, so the body stays empty.
            InputStream in = connection.getInputStream();
            if (in != null) {
                body = ViewUtils.readStream(in);
            }
        } catch (IOException e) {
            Log.e(TRIONS_SERVERTASK, "Error converting result: " + e.getMessage(), e);
        } finally {
            // disconnect runs on both paths once a connection exists.
            connection.disconnect();
        }
        return new TaskResult(this.tag, this.index, body);
    }

    public static final class TaskResult {

        public final Integer index;
        public final String body;
        public final Integer tag;

        public TaskResult(Integer tag, Integer index, String body) {
            this.index = index;
            this.body = body;
            this.tag = tag;
        }
    }
}
