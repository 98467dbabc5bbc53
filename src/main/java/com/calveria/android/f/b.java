package com.calveria.android.f;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.b.o;
import com.calveria.android.e.d;
import com.calveria.android.e.h;
import com.calveria.android.e.i;
import com.calveria.android.e.j;
import com.calveria.android.e.k;
import com.calveria.android.internal.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each device signature request on the executor, by POST to the service's endpoint, and
 * hands the validated answer, or the failure, to the callback.
 */
public class b implements a {
    private final String a;
    private final String b;
    private final h c;
    private final d d;
    private final k e;
    private final j f;
    private final i g;
    private final o h;
    private final ExecutorService i;

    /**
     * The secret key, the two unnamed options and the log configuration are null or unused here:
     * build() gives no values for the first three.
     */
    public b(String siteId, String sessionId, String secretKey, h sdkConfig, d originConfig,
             k dataCollector, j endpointConfig, i dataValidator, Object unusedA, Object unusedB,
             o storageProvider, ExecutorService executor, c logConfig) {
        this.a = siteId;
        this.b = sessionId;
        this.c = sdkConfig;
        this.d = originConfig;
        this.e = dataCollector;
        this.f = endpointConfig;
        this.g = dataValidator;
        this.h = storageProvider;
        this.i = executor;
    }

    @Override
    public void b(final String eventName, final HashMap<String, String> params,
                  final ShieldCallback<JSONObject> callback) {
        this.i.execute(() -> {
            JSONObject result;
            try {
                result = this.g.a(a(this.e.a(this.a, this.b, eventName, params, this.h)), this.b);
            } catch (Exception e) {
                com.calveria.android.internal.f.a().a(e);
                callback.onFailure(ShieldException.unexpectedError(e));
                return;
            }
            callback.onSuccess(result);
        });
    }

    private JSONObject a(JSONObject request) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(this.f.a(this.c.a())).openConnection();
        try {
            connection.setConnectTimeout(this.c.b().a);
            connection.setReadTimeout(this.c.b().b);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            for (Map.Entry<String, String> header : this.d.a().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("Device signature service answered HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }
}
