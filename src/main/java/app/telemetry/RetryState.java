/*
 * Mutable pair of a maximum attempt count and a current attempt number that starts at 1.
 */
package app.telemetry;

public final class RetryState {
    public int maxAttempts;
    public int attempt;

    public RetryState(int maxAttempts) {
        this.maxAttempts = maxAttempts;
        this.attempt = 1;
    }
}
