/*
 * A demonstration, not an assertion test: one Robolectric test builds the package's modules, picks
 * the one named ComRNModule, resumes an activity on the context, then calls each bridge method by
 * reflection in a fixed order and prints how it settled. The order carries meaning: setComContent
 * runs before each getComContent, getAppCacheSize runs on both sides of clearAppCache, and the
 * secure flag is printed after setFlag and again after clearFlag. exitApp comes last, and its
 * effect is read from Robolectric's record of the kill.
 */
package com.valrivik.store;

import android.app.Activity;
import android.view.WindowManager;

import com.calveria.android.TestShields;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The host example, run by the README's start command and not with the tests: under Robolectric it
 * does React Native's part, with the stand-in signature service, and calls each of the module's
 * methods as JavaScript would, printing what each promise settles with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class HostExample {

    @BeforeClass
    public static void startService() throws Exception {
        // Starting the service here also sets calveria.service.url before the run makes any bridge
        // call.
        System.out.println("signature service at " + TestShields.service().address());
    }

    @Test
    public void run() throws Exception {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        NativeModule module = null;
        // If no module has this name, module stays null and the getConstants line throws a
        // NullPointerException.
        for (NativeModule candidate : new ComRNPackage().createNativeModules(context)) {
            if (candidate.getName().equals("ComRNModule")) {
                module = candidate;
            }
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without this, the context's current activity would be null when setFlag and clearFlag
        // run.
        context.onHostResume(activity);

        System.out.println("constants -> " + ((ReactContextBaseJavaModule) module).getConstants());
        call(module, "getShieldId");
        WritableNativeMap options = new WritableNativeMap();
        options.putString("sharedPreferencesName", "store");
        call(module, "setComContent", "greeting", "hello", options);
        call(module, "getComContent", "greeting", options);
        call(module, "setComContent", "greeting", "hello", null);
        call(module, "getComContent", "greeting", null);
        call(module, "getAppCacheSize");
        call(module, "clearAppCache");
        call(module, "getAppCacheSize");
        call(module, "setFlag");
        System.out.println("  FLAG_SECURE set: " + secure(activity));
        call(module, "clearFlag");
        System.out.println("  FLAG_SECURE set: " + secure(activity));
        // Nothing here sets the store flag, so this prints the failing review path.
        call(module, "requestInAppReview");
        call(module, "setComMes", "hello from JavaScript");
        // The message is read from the log that Robolectric captured under the module's tag.
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("ComRNModule").get(0);
        System.out.println("  logged under ComRNModule: " + logged.msg);
        call(module, "exitApp");
        System.out.println("  process killed: " + ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private static boolean secure(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /** Calls the module's @ReactMethod by name, adding a promise where the method takes one. */
    private static void call(NativeModule module, String name, Object... args) throws Exception {
        // getMethods lists public methods, inherited ones included; the first annotated method
        // with the name is used, so overloads are not told apart.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                SettledPromise promise = new SettledPromise();
                // Pads args with nulls up to the parameter count; for example,
                // getComContent("greeting", options) on a method with three parameters gives
                // length 3, which is more than 2, so slot 2 gets the promise.
                Object[] all = Arrays.copyOf(args, method.getParameterCount());
                boolean takesPromise = all.length > args.length;
                if (takesPromise) {
                    all[args.length] = promise;
                }
                // invoke wraps anything the method throws in an InvocationTargetException, which
                // ends the run.
                method.invoke(module, all);
                // A promise that was never settled prints "resolved null", the same as one
                // resolved with null.
                String settled = promise.error != null ? "rejected " + promise.error : "resolved " + promise.value;
                System.out.println(name + Arrays.toString(args) + " -> " + (takesPromise ? settled : "called"));
                return;
            }
        }
        // Reached only when no public @ReactMethod has this name.
        throw new NoSuchMethodException(name);
    }
}
