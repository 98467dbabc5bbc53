/*
 * Holds the status code and body text of a response, either given directly or read from a
 * StreamConnection. When reading fails with an IOException, the code is -1 and the body describes
 * the exception.
 */
package app.telemetry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class RejectedResponse {
    public final String body;
    public final int statusCode;

    public RejectedResponse(StreamConnection streamConnection) {
        InputStream inputStream = null;
        int code;
        String text;
        try {
            HttpURLConnection httpURLConnection = streamConnection.connection;
            code = httpURLConnection.getResponseCode();
            BufferedReader openUtf8Reader;
            // An input stream already on the connection is read but not closed here; only a stream
            // opened in this constructor is closed in finally.
            if (streamConnection.input != null) {
                openUtf8Reader = StreamUtils.openUtf8Reader(streamConnection.input);
            } else {
                inputStream = HttpConnector.getResponseStream(httpURLConnection);
                openUtf8Reader = StreamUtils.openUtf8Reader(inputStream);
            }
            text = StreamUtils.readAllLines(openUtf8Reader);
        } catch (IOException e) {
            code = -1;
            text = "Could not read response body for rejected message: " + e.toString();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        this.statusCode = code;
        this.body = text;
    }

    public RejectedResponse(String body, int statusCode) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
