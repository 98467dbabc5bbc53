package app.telemetry;

import java.io.IOException;

/** IOException carrying an HTTP status code and the response body. */
public final class HttpStatusException extends IOException {

    public final int statusCode;
    public final String responseBody;

    public HttpStatusException(int statusCode, String httpVersion, String responseBody) {
        // Message reads "HTTP <status>: <httpVersion>. Response: <body>", e.g. "HTTP 404:
        // HTTP/1.1. Response: ...".
        super("HTTP " + statusCode + ": " + httpVersion + ". Response: " + responseBody);
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }
}
