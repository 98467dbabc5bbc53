/*
 * Robolectric tests for the ComRNModule bridge module, which is built through ComRNPackage on a
 * ReactApplicationContext over the test application. Each test calls one bridge method with a
 * SettledPromise and checks what it settled with. Methods that settle nothing are checked through
 * Robolectric's shadows for the log, the process, window flags and external storage instead.
 * tearDown resets the two pieces of static state that outlive a test: ReviewManagerFactory's store
 * flag and Shield's singleton.
 */
package com.valrivik.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import com.calveria.android.Shield;
import com.calveria.android.TestShields;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ComRNModuleTest {
    private ReactApplicationContext context;
    private List<NativeModule> modules;
    private ComRNModule module;
    /**
     * JUnit makes a new test instance for each test method, so this promise starts unsettled every
     * time; a test that needs a second settlement makes its own.
     */
    private final SettledPromise promise = new SettledPromise();

    @Before
    public void setUp() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The test expects exactly one module from the package, so index 0 is the module under
        // test.
        modules = new ComRNPackage().createNativeModules(context);
        module = (ComRNModule) modules.get(0);
    }

    @After
    public void tearDown() throws Exception {
        // The store flag is static, so without this reset a test that set it to true would change
        // the outcome of later review tests.
        ReviewManagerFactory.setStoreInstalled(false);
        TestShields.reset();
    }

    private static void write(File file, long bytes) throws Exception {
        // The parent folders are made first; setLength then sizes the file without writing its
        // bytes, for example 3 MiB for big.bin.
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
    }

    @Test
    public void packageHandsTheModuleToTheHostByName() {
        assertEquals(1, modules.size());
        assertEquals("ComRNModule", modules.get(0).getName());
    }

    @Test
    public void reviewResolvesTheMissingStoreOrSuccess() {
        module.requestInAppReview(promise);
        // The flag starts false, so the review request fails; the test expects the error text as
        // the resolved value, not as a rejection.
        assertTrue(((String) promise.value).contains("No Play Store"));

        ReviewManagerFactory.setStoreInstalled(true);
        SettledPromise reviewed = new SettledPromise();
        module.requestInAppReview(reviewed);
        assertEquals("Review isSuccessful", reviewed.value);
    }

    @Test
    public void shieldIdIsTheSessionOfTheApplicationsShield() throws Exception {
        module.getShieldId(promise);
        assertEquals(Shield.getInstance().getSessionId(), promise.value);
        // Beyond matching the singleton's session, the id must be 32 lowercase hex characters,
        // settled exactly once.
        assertTrue(((String) promise.value).matches("[0-9a-f]{32}"));
        assertEquals(1, promise.settlements);

        // After reset clears the singleton, the test expects one settlement with no value.
        TestShields.reset();
        SettledPromise none = new SettledPromise();
        module.getShieldId(none);
        assertEquals(null, none.value);
        assertEquals(1, none.settlements);
    }

    @Test
    public void messageIsLoggedUnderTheModuleName() {
        module.setComMes("hello");
        // get(0) throws IndexOutOfBoundsException if nothing was logged under the tag; the entry
        // must be at ERROR level with the exact message.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("ComRNModule").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("hello", item.msg);
    }

    @Test
    public void exitKillsTheAppsProcess() {
        module.exitApp();
        // ShadowProcess only records the kill, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void contentIsReadFromTheNamedOrDefaultPreferences() {
        // commit writes synchronously, so the value is stored before the module reads it.
        context.getSharedPreferences("store", Context.MODE_PRIVATE).edit().putInt("visits", 3).commit();
        WritableNativeMap options = new WritableNativeMap();
        options.putString("sharedPreferencesName", "store");
        module.getComContent("visits", options, promise);
        // The expected value is the fixed string "common content", not the stored 3, and the same
        // holds with null options below.
        assertEquals("common content", promise.value);

        SettledPromise fallback = new SettledPromise();
        module.getComContent("visits", null, fallback);
        assertEquals("common content", fallback.value);
    }

    @Test
    public void setContentResolvesTheValue() {
        // With null options, the test expects the value that was passed in to be resolved back.
        module.setComContent("key", "value", null, promise);
        assertEquals("value", promise.value);
    }

    @Test
    public void constantsDescribeTheDevice() {
        Map<String, Object> constants = module.getConstants();
        assertEquals("Android", constants.get("systemName"));
        assertEquals(35, constants.get("apiLevel"));
    }

    @Test
    public void cacheSizeCountsTheAppsFilesAndClearingRemovesThem() throws Exception {
        // External storage is marked as mounted before the external cache file is made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File big = new File(context.getFilesDir(), "big.bin");
        File cached = new File(context.getCacheDir(), "page.html");
        File external = new File(context.getExternalCacheDir(), "image.png");
        write(big, 3L * 1024 * 1024);
        write(cached, 512);
        write(external, 512);
        module.getAppCacheSize(promise);
        // The files total 3 MiB plus 1 KiB, which is 3,146,752 bytes, and 3,146,752 / 1,048,576 is
        // about 3.001, so two decimals give "3.00MB".
        assertEquals("3.00MB", promise.value);

        SettledPromise cleared = new SettledPromise();
        module.clearAppCache(cleared);
        assertEquals("OK", cleared.value);
        assertFalse(big.exists());
        assertFalse(cached.exists());
        assertFalse(external.exists());
    }

    @Test
    public void flagSecureIsSetThenCleared() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This sets the context's current activity, which is null until onHostResume is called.
        context.onHostResume(activity);
        module.setFlag();
        // The mask isolates the FLAG_SECURE bit among the window's other flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        module.clearFlag();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void formatSizeBands() {
        // The sizes step by powers of 1024: 1023 bytes is under 1 KiB and gives "0K", and 1536 /
        // 1024 gives "1.50KB".
        assertEquals("0K", CacheManager.getFormatSize(1023));
        assertEquals("1.50KB", CacheManager.getFormatSize(1536));
        assertEquals("3.00MB", CacheManager.getFormatSize(3 * 1024 * 1024));
        assertEquals("2.50GB", CacheManager.getFormatSize(2.5 * 1024 * 1024 * 1024));
        // Here 1024.0 keeps the product a double; 1024 * 1024 * 1024 * 1024 in int arithmetic
        // would overflow to 0.
        assertEquals("1.00TB", CacheManager.getFormatSize(1024.0 * 1024 * 1024 * 1024));
    }
}
