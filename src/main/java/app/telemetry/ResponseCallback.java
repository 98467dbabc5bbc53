/*
 * Callback contract that receives a BaseEvent together with a RejectedResponse carrying a status
 * code and body.
 */
package app.telemetry;

public interface ResponseCallback {
    void onResponse(BaseEvent baseEvent, RejectedResponse rejectedResponse);
}
