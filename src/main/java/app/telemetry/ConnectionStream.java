/*
 * Pairs an HTTP connection with its response stream, so that one close() call disconnects the
 * connection and then closes the stream.
 */
package app.telemetry;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class ConnectionStream extends StreamConnection {

    public ConnectionStream(HttpURLConnection connection, InputStream input) {
        super(connection, input, null);
    }

    @Override
    public final void close() {
        connection.disconnect();
        if (input != null) {
            try {
                // A failure while closing the stream is swallowed, because the connection has
                // already been disconnected.
                input.close();
            } catch (IOException ignored) {
                // Ignore
            }
        }
    }
}
