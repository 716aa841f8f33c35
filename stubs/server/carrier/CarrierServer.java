package carrier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the carrier's web API (genapi.carrier.example), which can't be had here: a small
 * HTTP server on a loopback port, on the JDK's own server, that reads its accounts from a data
 * file (per ICCID, the MSISDN and the plan entries) and answers the token and plan info requests.
 */
public class CarrierServer {
    private final JSONObject accounts;
    /** The MSISDN and ICCID that each token was issued for. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    private interface Handler {
        /** Returns the answer, or null to refuse the request. */
        JSONObject answer(JSONObject request) throws JSONException;
    }

    public CarrierServer(String dataFile) throws IOException, JSONException {
        accounts = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/Auth/GetTokenID", exchange -> handle(exchange, this::token));
        server.createContext("/api/InfoSIM/getInfoBAG", exchange -> handle(exchange, this::info));
        server.start();
    }

    /** The base address to point the app at. */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Takes {usr, scope, pwd}, pwd being the ICCID; a known SIM gets a new token. */
    private JSONObject token(JSONObject request) throws JSONException {
        String iccid = request.getString("pwd");
        JSONObject account = accounts.optJSONObject(iccid);
        if (account == null) {
            return new JSONObject().put("response", "ko").put("tkid", "").put("msg", "unknown ICCID " + iccid);
        }
        String msisdn = account.getString("msisdn");
        String token = UUID.randomUUID().toString();
        tokens.put(token, msisdn + "/" + iccid);
        return new JSONObject().put("response", "ok").put("tkid", token).put("msg", msisdn + "#" + request.getString("usr"));
    }

    /** Takes {usr, tkid, msisdn, iccid}; answers the SIM's plans only with a token issued for them. */
    private JSONObject info(JSONObject request) throws JSONException {
        String iccid = request.getString("iccid");
        if (!(request.getString("msisdn") + "/" + iccid).equals(tokens.get(request.getString("tkid")))) {
            return null;
        }
        JSONObject plans = accounts.getJSONObject(iccid).getJSONObject("plans");
        JSONObject answer = new JSONObject();
        for (Iterator<String> keys = plans.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject plan = new JSONObject(plans.getJSONObject(key).toString());
            // A plan entry is ok unless the data file gives it another state.
            answer.put(key, plan.put("response", plan.optString("response", "ok")));
        }
        return answer;
    }

    private static void handle(HttpExchange exchange, Handler handler) throws IOException {
        int status;
        String body;
        try {
            JSONObject answer = handler.answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            status = answer != null ? 200 : 401;
            body = answer != null ? answer.toString() : "{\"error\":\"token refused\"}";
        } catch (JSONException e) {
            status = 400;
            body = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
