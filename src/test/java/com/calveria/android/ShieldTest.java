/*
 * Robolectric tests of the public Shield API against the service set up by TestShields. They cover
 * builder checks, session ids, the singleton, a full request round trip, an unreachable service,
 * rejected answers, callback delivery on the main looper, install referrer reporting and the
 * activity kept in storage. Each test builds with its own site id, and most read back the requests
 * the service received to check what was sent.
 */
package com.calveria.android;

import static com.calveria.android.TestShields.SERVICE_URL;
import static com.calveria.android.TestShields.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.calveria.android.TestShields.Result;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.sun.net.httpserver.HttpServer;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShieldTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestShields.service();
    }

    @After
    public void tearDown() throws Exception {
        TestShields.reset();
        TestShields.service();
    }

    private Shield build(String siteId) {
        return new Shield.Builder(app, siteId).build();
    }

    /** Waits until the shield's earlier requests are answered: its executor runs one at a time. */
    private static void drain(Shield shield) throws Exception {
        Result probe = new Result(null);
        // Queued behind the shield's earlier requests, so they have all been sent by the time its
        // answer arrives; the probe request itself is also recorded, and
        // resumedActivityGoesWithTheNextRequest reads it.
        shield.sendDeviceSignature("probe", null, probe, true);
        probe.await();
    }

    private static JSONObject installReferral(Shield shield) throws Exception {
        drain(shield);
        // Takes this session's first app_install request and parses its INSTALL_REFERRAL param,
        // which is itself a JSON string inside params.
        return new JSONObject(requests(shield.getSessionId(), "app_install").get(0)
                .getJSONObject("params").getString("INSTALL_REFERRAL"));
    }

    @Test
    public void builderRefusesEmptySiteIdMissingApplicationAndUndeclaredInternet() {
        assertThrows(IllegalArgumentException.class, () -> new Shield.Builder(app, ""));
        // A context whose getApplicationContext returns null is refused, just like an empty site
        // id.
        Context detached = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return null;
            }
        };
        assertThrows(IllegalArgumentException.class, () -> new Shield.Builder(detached, "s1"));

        // Clearing the declared permissions leaves the manifest without INTERNET;
        // Checks.isPermissionDeclared gives false for such an empty array.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .requestedPermissions = new String[0];
        IllegalArgumentException e =
                assertThrows(IllegalArgumentException.class, () -> new Shield.Builder(app, "s1"));
        assertEquals("INTERNET permission is required.", e.getMessage());
    }

    @Test
    public void buildMakesHexSessionIdAndRefusesSecondClientForSiteId() {
        // Expects 32 lowercase hex characters, that is 128 bits. A second build for the same site
        // id is refused.
        assertTrue(build("s2").getSessionId().matches("[0-9a-f]{32}"));
        assertThrows(IllegalStateException.class, () -> build("s2"));
    }

    @Test
    public void singletonIsReadableOnlyAfterItsOneSetting() {
        // Reading before any setting throws, and a second setting throws even with the same
        // instance, so the singleton is write-once.
        assertThrows(IllegalStateException.class, Shield::getInstance);
        Shield shield = build("s3");
        Shield.setSingletonInstance(shield);
        assertSame(shield, Shield.getInstance());
        assertThrows(IllegalStateException.class, () -> Shield.setSingletonInstance(shield));
    }

    @Test
    public void signatureIsSentToTheServiceAndItsAnswerKept() throws Exception {
        Shield shield = build("s4");
        HashMap<String, String> params = new HashMap<>();
        params.put("user", "42");
        Result result = new Result(null);
        shield.sendDeviceSignature("login", params, result, false);

        JSONObject answer = result.await().answer;
        // The answer carries this session's id, which also lets DataValidator accept it;
        // deviceResult is the very answer object handed to the callback.
        assertEquals(shield.getSessionId(), answer.getString("session_id"));
        assertEquals("login", answer.getString("event_name"));
        assertFalse(answer.getString("device_id").isEmpty());
        assertSame(answer, shield.deviceResult);
        JSONObject request = requests(shield.getSessionId(), "login").get(0);
        // The recorded request shows DataCollector's fields: the site id, the caller's params and
        // DeviceInformation's model.
        assertEquals("s4", request.getString("site_id"));
        assertEquals("42", request.getJSONObject("params").getString("user"));
        assertEquals(Build.MODEL, request.getJSONObject("device").getString("model"));
    }

    @Test
    public void serviceDownReachesOnFailure() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; once the socket closes nothing listens there,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            port = socket.getLocalPort();
        }
        System.setProperty(SERVICE_URL, "http://localhost:" + port);
        Shield shield = build("s4-down");
        Result result = new Result(null);
        shield.sendDeviceSignature("login", null, result, false);

        // HttpSignatureClient wraps the ConnectException with ShieldException.unexpectedError, so
        // it sits as the cause; with no answer, no deviceResult is kept.
        assertTrue(result.await().failure.getCause() instanceof ConnectException);
        assertNull(shield.deviceResult);
    }

    @Test
    public void rejectedAnswerIsAFailureUnlessIgnored() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        server.createContext("/", exchange -> {
            // A 200 status with the two-byte body {} passes the status check in
            // HttpSignatureClient.post, then DataValidator rejects it for lacking device_id.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        try {
            System.setProperty(SERVICE_URL, "http://localhost:" + server.getAddress().getPort());
            Shield shield = build("s4-null");
            Result ignored = new Result(null);
            Result failed = new Result(null);
            // The ignored request is queued first and the executor runs one request at a time, so
            // once the failed one is answered the ignored one has finished and its callback can no
            // longer be called.
            shield.sendDeviceSignature("login", null, ignored, true);
            shield.sendDeviceSignature("login", null, failed, false);

            assertNotNull(failed.await().failure);
            assertFalse(ignored.called);
            assertNull(shield.deviceResult);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void registeredCallbackGetsTheAnswerAfterTheMainLooperRuns() throws Exception {
        Result result = new Result("login");
        Shield shield = new Shield.Builder(app, "s5").registerDeviceShieldCallback(result).build();
        shield.sendDeviceSignature("login", new HashMap<>());
        drain(shield);
        // After drain, no login request has been recorded yet: the two-argument send waits for the
        // main looper. Idling the looper below lets the request go out and the answer reach the
        // callback registered on the Builder.
        assertTrue(requests(shield.getSessionId(), "login").isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shield.getSessionId(), result.await().answer.getString("session_id"));
    }

    @Test
    public void referrerErrorIsSentOncePerInstall() throws Exception {
        Shield first = build("s6-a");
        Shield second = build("s6-b");

        // With no store app to bind to, referrer setup fails, and the request carries the error
        // instead of referrer details.
        assertEquals("feature_not_supported", installReferral(first).getString("error"));
        drain(second);
        // The second client has another site id, and so its own storage, yet sends no app_install:
        // the once-per-install rule spans site ids.
        assertTrue(requests(second.getSessionId(), "app_install").isEmpty());
    }

    @Test
    public void referrerDetailsFromTheStoreAreSent() throws Exception {
        String store = "com.android.vending";
        PackageInfo storeInfo = new PackageInfo();
        storeInfo.packageName = store;
        storeInfo.versionCode = 80837300;
        storeInfo.applicationInfo = new ApplicationInfo();
        storeInfo.applicationInfo.packageName = store;
        // Installs a store package, resolves the referrer bind intent to its service and binds
        // that to a stub, so the referrer library can connect.
        shadowOf(app.getPackageManager()).installPackage(storeInfo);
        ComponentName component = new ComponentName(store,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
                .setComponent(component);
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = store;
        resolved.serviceInfo.name = component.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolved);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle details = new Bundle();
                        // These bundle keys are the ones the library's ReferrerDetails reads; the
                        // test expects their values back under referral_params,
                        // install_begin_timestamps and referrer_click_timestamps.
                        details.putString("install_referrer", "utm_source=store");
                        details.putLong("install_begin_timestamp_seconds", 22L);
                        details.putLong("referrer_click_timestamp_seconds", 11L);
                        return details;
                    }
                });

        Shield shield = build("s6-store");
        // Idling the main looper lets the bind and setup callbacks run, so the details are fetched
        // before installReferral drains and reads them.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject referral = installReferral(shield);
        assertEquals("utm_source=store", referral.getString("referral_params"));
        assertEquals(22L, referral.getLong("install_begin_timestamps"));
        assertEquals(11L, referral.getLong("referrer_click_timestamps"));
    }

    @Test
    public void resumedActivityGoesWithTheNextRequest() throws Exception {
        Shield shield = build("s7");
        // setup takes the activity through create, start and resume, so onActivityResumed writes
        // last_activity before the probe request is built.
        Robolectric.buildActivity(Activity.class).setup();
        drain(shield);

        // The probe from drain carries StorageProvider.toJson's snapshot, which now holds the
        // activity's class name.
        JSONObject storage = requests(shield.getSessionId(), "probe").get(0).getJSONObject("storage");
        assertEquals(Activity.class.getName(), storage.getString("last_activity"));
    }
}
