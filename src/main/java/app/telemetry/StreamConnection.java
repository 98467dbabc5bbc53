/*
 * Bundles an HTTP connection with its input and output streams so they can be released together;
 * close comes from Closeable and is left for subclasses to implement.
 */
package app.telemetry;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Closeable holder of an HTTP connection and its streams.
 */
public abstract class StreamConnection implements Closeable {
    public final HttpURLConnection connection;
    public final InputStream input;
    public final OutputStream output;

    public StreamConnection(HttpURLConnection connection, InputStream input, OutputStream output) {
        this.connection = connection;
        this.input = input;
        this.output = output;
    }
}
