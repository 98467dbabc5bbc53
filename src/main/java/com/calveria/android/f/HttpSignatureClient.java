/*
 * Runs each device signature request off the caller's thread. send queues a task on the executor
 * that builds the body with DataCollector, posts it, checks the answer with DataValidator and
 * reports to the callback. post connects to the endpoint built by EndpointConfig from SdkConfig's
 * address, applies the timeouts and the OriginConfig headers, writes the JSON and parses the JSON
 * reply. The fields are fixed at construction and shared by all tasks, which only read them.
 */
package com.calveria.android.f;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.b.StorageProvider;
import com.calveria.android.e.DataCollector;
import com.calveria.android.e.DataValidator;
import com.calveria.android.e.EndpointConfig;
import com.calveria.android.e.OriginConfig;
import com.calveria.android.e.SdkConfig;
import com.calveria.android.internal.ErrorReporter;
import com.calveria.android.internal.LogConfig;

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
public class HttpSignatureClient implements SignatureClient {
    private final String siteId;
    private final String sessionId;
    private final SdkConfig sdkConfig;
    private final OriginConfig originConfig;
    private final DataCollector dataCollector;
    private final EndpointConfig endpointConfig;
    private final DataValidator dataValidator;
    private final StorageProvider storageProvider;
    private final ExecutorService executor;

    /**
     * The secret key, the two unnamed options and the log configuration are null or unused here:
     * build() gives no values for the first three.
     */
    public HttpSignatureClient(String siteId, String sessionId, String secretKey, SdkConfig sdkConfig,
                               OriginConfig originConfig, DataCollector dataCollector,
                               EndpointConfig endpointConfig, DataValidator dataValidator,
                               Object unusedA, Object unusedB, StorageProvider storageProvider,
                               ExecutorService executor, LogConfig logConfig) {
        this.siteId = siteId;
        this.sessionId = sessionId;
        this.sdkConfig = sdkConfig;
        this.originConfig = originConfig;
        this.dataCollector = dataCollector;
        this.endpointConfig = endpointConfig;
        this.dataValidator = dataValidator;
        this.storageProvider = storageProvider;
        this.executor = executor;
    }

    @Override
    public void send(final String eventName, final HashMap<String, String> params,
                  final ShieldCallback<JSONObject> callback) {
        this.executor.execute(() -> {
            JSONObject result;
            try {
                // Any exception from building, sending or parsing is reported through
                // ErrorReporter and turned into onFailure. A rejected answer is not an exception,
                // so it arrives as onSuccess(null).
                result = this.dataValidator.validate(post(this.dataCollector.buildRequest(this.siteId,
                        this.sessionId, eventName, params, this.storageProvider)), this.sessionId);
            } catch (Exception e) {
                ErrorReporter.get().report(e);
                callback.onFailure(ShieldException.unexpectedError(e));
                return;
            }
            // This call sits outside the try, so an exception thrown by onSuccess is not turned
            // into onFailure.
            callback.onSuccess(result);
        });
    }

    private JSONObject post(JSONObject request) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection)
                new URL(this.endpointConfig.getEndpoint(this.sdkConfig.getAddress())).openConnection();
        try {
            connection.setConnectTimeout(this.sdkConfig.getOptions().connectTimeout);
            connection.setReadTimeout(this.sdkConfig.getOptions().readTimeout);
            connection.setRequestMethod("POST");
            // Must be set before getOutputStream, which otherwise refuses to write a request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            for (Map.Entry<String, String> header : this.originConfig.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Closing the stream completes the body before getResponseCode waits for the reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Integer division gives the status class: 200 and 204 give 2 and pass, while 304
            // gives 3 and 500 gives 5 and throw, so only 2xx bodies are parsed.
            if (status / 100 != 2) {
                throw new IOException("Device signature service answered HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            // Runs on every path, including thrown exceptions, so every request's connection is
            // released.
            connection.disconnect();
        }
    }
}
