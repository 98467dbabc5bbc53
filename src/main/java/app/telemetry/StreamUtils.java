package app.telemetry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public abstract class StreamUtils {

    /**
     * Opens an {@link InputStream} as a UTF-8 {@link BufferedReader}.
     *
     * @param input the raw byte stream to decode; closing the returned reader
     *              closes the stream
     */
    public static BufferedReader openUtf8Reader(InputStream input) {
        // UTF-8 is a charset every Java runtime must provide, so this lookup does not fail.
        return new BufferedReader(new InputStreamReader(input, Charset.forName("UTF-8")));
    }

    /**
     * Drains a {@link BufferedReader} line-by-line into a single {@link String}.
     *
     * <p>Lines are concatenated without separators.
     *
     * @throws IOException if reading from {@code reader} fails
     */
    public static String readAllLines(BufferedReader reader) throws IOException {
        // Line terminators are dropped, so "a\nb" reads as "ab". The reader is left open.
        StringBuilder sb = new StringBuilder();
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            sb.append(line);
        }
        return sb.toString();
    }
}
