/*
 * Shared test helpers: a local HTTP signature service started once and named in the
 * calveria.service.url system property, reflective clearing of Shield's static instance and
 * siteIds between tests, a filter over the JSON requests the service recorded, and a callback a
 * test can block on until an answer arrives. service() must have run before requests(), because
 * requests reads the static service field directly and fails with a NullPointerException while it
 * is still null.
 */
package com.calveria.android;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import signatureservice.SignatureService;

/** Test helpers: the stand-in signature service, Shield's statics, and a callback to wait on. */
public final class TestShields {
    public static final String SERVICE_URL = "calveria.service.url";

    /**
     * One server for the whole JVM, created at most once under the class lock that the
     * synchronized service() takes.
     */
    private static SignatureService service;

    private TestShields() {
    }

    /** The stand-in service, started once, with the SDK's setting pointed at it. */
    public static synchronized SignatureService service() throws Exception {
        if (service == null) {
            // Port 0 lets the system pick a free port, and every later call reuses this same
            // server.
            service = new SignatureService(0);
        }
        // Set on every call, not only on creation, so the property names this server even if
        // something changed it after the first start.
        System.setProperty(SERVICE_URL, service.address());
        return service;
    }

    /** Robolectric keeps statics from one test to the next: forget the singleton and site ids. */
    public static void reset() throws Exception {
        // getDeclaredField throws NoSuchFieldException if Shield has no field of exactly this
        // name, so renaming the field in Shield breaks reset.
        Field instance = Shield.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The instance field is static, so the target object passed to set is null.
        instance.set(null, null);
        // The list is cleared in place rather than replaced, so any code holding the same list
        // sees it empty; the cast assumes the field holds a List.
        Field siteIds = Shield.class.getDeclaredField("siteIds");
        siteIds.setAccessible(true);
        ((List<?>) siteIds.get(null)).clear();
    }

    /** The requests that the service got for a session and event. */
    public static List<JSONObject> requests(String sessionId, String eventName) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // A synchronizedList must be locked by hand while it is iterated; without the lock, the
        // server thread could add a request mid-loop and cause a ConcurrentModificationException.
        synchronized (service.requests) {
            for (JSONObject request : service.requests) {
                // getString throws JSONException if a recorded request has no session_id or
                // event_name.
                if (request.getString("session_id").equals(sessionId)
                        && request.getString("event_name").equals(eventName)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /** Keeps the first answer, or failure, for its event name (any event when null). */
    public static final class Result implements ShieldCallback<JSONObject> {
        private final String eventName;
        /**
         * Opened by the first matching success or by any failure; a second countDown leaves it at
         * zero.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the callback may run on another thread than the test that reads these
         * fields after await.
         */
        public volatile boolean called;
        public volatile JSONObject answer;
        public volatile ShieldException failure;

        public Result(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public void onSuccess(JSONObject result) {
            // A success for another event is dropped: with eventName "login", a result whose
            // event_name is "purchase" leaves called false and the latch closed.
            if (eventName == null || eventName.equals(result.optString("event_name"))) {
                answer = result;
                called = true;
                done.countDown();
            }
        }

        @Override
        public void onFailure(ShieldException e) {
            // Failures are not filtered by event name, so any failure releases await.
            failure = e;
            called = true;
            done.countDown();
        }

        public Result await() throws InterruptedException {
            // Fails the test after ten seconds with no settlement; returning this lets a caller
            // chain, as in new Result(null).await().answer.
            assertTrue("no answer in time", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }
}
