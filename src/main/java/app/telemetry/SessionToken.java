/*
 * Immutable holder for a single token string.
 */
package app.telemetry;

public final class SessionToken {
    public final String token;

    public SessionToken(String token) {
        this.token = token;
    }
}
