// Stand-in for the device-signature service, which is not on this machine: a small HTTP server on
// a loopback port that answers each POSTed signature request with a device result built from that
// request, and prints what it answered. Point the SDK at it with the system property
// "calveria.service.url" set to address().
package signatureservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignatureService {

    /** Every request received, in order. */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;

    /** Starts serving on the given loopback port; 0 takes a free one. */
    public SignatureService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String address() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            JSONObject request = new JSONObject(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            requests.add(request);
            byte[] device = request.getJSONObject("device").toString().getBytes(StandardCharsets.UTF_8);
            body = new JSONObject()
                    .put("session_id", request.getString("session_id"))
                    .put("event_name", request.getString("event_name"))
                    .put("device_id", UUID.nameUUIDFromBytes(device).toString())
                    .toString();
        } catch (JSONException e) {
            status = 400;
            body = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        System.out.println("signature service answered " + status + " " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
