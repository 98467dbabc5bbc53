/*
 * A React Native module exposed to JavaScript as "ComRNModule". It offers the in-app review flow
 * from the Play review API, the Shield session id, logging, process exit, shared-preference
 * methods, device constants, cache size and clearing through CacheManager, and toggling
 * FLAG_SECURE on the current activity window. Most promise methods resolve even when something
 * fails, with an error string, "error" or null, so the JavaScript side has to inspect the resolved
 * value.
 */
package com.valrivik.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;
import com.calveria.android.Shield;

import java.util.HashMap;
import java.util.Map;

public class ComRNModule extends ReactContextBaseJavaModule {

    ReactApplicationContext reactContext;

    public ComRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // The name under which JavaScript looks up this module.
        return "ComRNModule";
    }

    @ReactMethod
    public void requestInAppReview(Promise promise) {
        try {
            ReviewManager manager = ReviewManagerFactory.create(getReactApplicationContext());
            // Review is a two-step flow: requestReviewFlow yields a ReviewInfo, which is then
            // handed to launchReviewFlow together with the current activity.
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                try {
                    if (task.isSuccessful()) {
                        // We got the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(getCurrentActivity(), reviewInfo);
                        flow.addOnCompleteListener(flowTask -> {
                            // The flow has finished; resolve no matter the result.
                            promise.resolve("Review isSuccessful");
                        });
                    } else {
                        // There was some problem; getResult() throws and the error is resolved below.
                        promise.resolve(task.getResult().toString());
                    }
                } catch (RuntimeExecutionException e) {
                    // getResult on a failed task throws this exception; its text is resolved
                    // rather than rejected.
                    promise.resolve(e.toString());
                }
            });
        } catch (Exception e) {
            // Failures before the listener is attached are also resolved as text.
            promise.resolve(e.toString());
        }
    }

    @ReactMethod
    public void getShieldId(Promise promise) {
        try {
            // getInstance throws until the singleton has been set, and that case resolves null.
            promise.resolve(Shield.getInstance().getSessionId());
        } catch (Exception e) {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void setComMes(String msg) {
        Log.e(this.getName(), msg);
    }

    @ReactMethod
    public void exitApp() {
        // Ends the app's own process immediately; nothing runs after this call.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 获取SP存储数据
     */
    @ReactMethod
    public void getComContent(String name, ReadableMap options, Promise promise) {
        try {
            // The preferences file comes from options, defaulting to "shared_preferences", and
            // each value is turned into a string with toString.
            Map<String, ?> allMap = prefs(sharedPreferencesName(options)).getAll();
            WritableMap writableMap = new WritableNativeMap();
            for (Map.Entry<String, ?> entry : allMap.entrySet()) {
                writableMap.putString(entry.getKey(), entry.getValue().toString());
            }
            promise.resolve("common content");
        } catch (Exception e) {
            promise.resolve("error");
        }
    }

    @ReactMethod
    public void setComContent(String key, String value, ReadableMap options, Promise promise) {
        try {
            promise.resolve(value);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @Override
    public Map<String, Object> getConstants() {
        HashMap<String, Object> constants = new HashMap<>();
        constants.put("appVersion", "not available");
        constants.put("appName", "not available");
        constants.put("buildVersion", "not available");
        constants.put("buildNumber", 0);
        // Values come from android.os.Build; the app name and version fields are fixed
        // placeholders, and deviceId holds Build.BOARD.
        constants.put("serialNumber", Build.SERIAL);
        constants.put("systemName", "Android");
        constants.put("systemVersion", Build.VERSION.RELEASE);
        constants.put("model", Build.MODEL);
        constants.put("brand", Build.BRAND);
        constants.put("deviceId", Build.BOARD);
        constants.put("apiLevel", Build.VERSION.SDK_INT);
        return constants;
    }

    private SharedPreferences prefs(String sharedPreferencesName) {
        return getReactApplicationContext()
                .getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * SP名称
     */
    private String sharedPreferencesName(ReadableMap options) {
        String defaultName = "shared_preferences";
        String sharedPreferencesName = null;
        try {
            // If options lacks the key, the default name is used; a null options map or a null
            // string also ends in the default through the catch and the final null check.
            if (options.hasKey("sharedPreferencesName")) {
                sharedPreferencesName = options.getString("sharedPreferencesName");
            } else {
                sharedPreferencesName = defaultName;
            }
        } catch (Exception ignored) {

        }
        return sharedPreferencesName != null ? sharedPreferencesName : defaultName;
    }

    @ReactMethod
    public void getAppCacheSize(Promise promise) {
        // Returned when measuring fails; this text does not match the format getFormatSize
        // produces.
        String size = "0.0 M";
        try {
            size = CacheManager.getTotalCacheSize(reactContext);
        } catch (Exception e) {
        }
        promise.resolve(size);
    }

    @ReactMethod
    public void clearAppCache(Promise promise) {
        // Runs on the calling thread and deletes the app's whole data directory tree, then always
        // resolves "OK".
        CacheManager.cleanApplicationData(reactContext);
        promise.resolve("OK");
    }

    @ReactMethod
    public void setFlag(){
        // Window flags must be changed on the UI thread, and the current activity is looked up
        // again inside the runnable.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCurrentActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        });

    }

    @ReactMethod
    public void clearFlag(){
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears only FLAG_SECURE and leaves other window flags as they are.
                getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }
}
