/*
 * Stand-in for the ads back end (an ad and sign-in service, not rebuilt here): a plain HTTP server
 * on 127.0.0.1 that answers the SDK's service calls from the request and a JSON data file:
 *   {"assignments": [{"experiment", "variant", "variables": {...}}, ...],
 *    "slots": {"<slot name>": {"lineItems": [...], <slot settings>}, ...},
 *    "clientStorage": {<client storage commands, sent with each answer to selectAds>}}
 * Answers are {"data": ...} or {"error": {"type", "message"}}; "{backend}" in a line item stands
 * for this server's address. It also serves the creatives folder beside the data file (GET
 * /creatives/NAME). It prints each request's path (its plugin, version and method) and each
 * reported event's name. Run: java -cp target/classes:<android-all jar> standin.AdsBackend PORT DATA_FILE
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsBackend {
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final JSONObject mData;
    private final Path mCreatives;
    /** Anonymous user id by device password, and the password of each user id. */
    private final Map<String, String> mUserIds = new HashMap<>();
    private final Map<String, String> mPasswords = new HashMap<>();
    private HttpServer mServer;

    public AdsBackend(String dataFile) throws IOException, JSONException {
        mData = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        mCreatives = Paths.get(dataFile).toAbsolutePath().getParent().resolve("creatives");
    }

    public static void main(String[] args) throws Exception {
        new AdsBackend(args[1]).start(Integer.parseInt(args[0]));
        System.out.println("AdsBackend listening on 127.0.0.1:" + args[0]);
    }

    /** Starts serving on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** GET /creatives/NAME: the file NAME of the creatives folder beside the data file. */
    private void serveCreative(HttpExchange exchange) throws IOException {
        Path file = mCreatives.resolve(exchange.getRequestURI().getPath().substring("/creatives/".length())).normalize();
        System.out.println("AdsBackend GET " + exchange.getRequestURI().getPath());
        boolean found = file.startsWith(mCreatives) && Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("GET")) {
            serveCreative(exchange);
            return;
        }
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String plugin = path[0];
        String method = path[path.length - 1];
        JSONObject answer;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            System.out.println("AdsBackend " + exchange.getRequestURI().getPath());
            answer = answer(plugin, method, request);
        } catch (JSONException e) {
            answer = error("request", e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String plugin, String method, JSONObject request) throws JSONException {
        if (plugin.equals("adEngine-staging")) {
            plugin = "adEngine";
        }
        switch (plugin + "/" + method) {
            case "auth/registerDevice":
                return registerDevice(request);
            case "auth/issueToken":
                return issueToken(request);
            case "optimize/assignments":
                return data(new JSONObject().put("assignments", mData.optJSONArray("assignments")));
            case "adEngine/selectAds":
                return selectAds(request);
            case "adEngine/report":
                JSONArray events = request.getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    System.out.println("AdsBackend   event " + events.getJSONObject(i).optString("name"));
                }
                return data(new JSONObject());
            case "adEngine/rewardedAdComplete":
                return rewardedAdComplete(request.getJSONObject("customData"));
            default:
                return error("unknown", "no method " + plugin + "/" + method);
        }
    }

    private JSONObject registerDevice(JSONObject request) throws JSONException {
        String password = request.optString("password", null);
        if (password == null) {
            return error("auth", "no password");
        }
        String userId = mUserIds.get(password);
        if (userId == null) {
            userId = String.valueOf(100000 + mUserIds.size() + 1);
            mUserIds.put(password, userId);
            mPasswords.put(userId, password);
        }
        return data(new JSONObject().put("userId", userId));
    }

    private JSONObject issueToken(JSONObject request) throws JSONException {
        String userId = request.optString("userId");
        if (!request.optString("password").equals(mPasswords.get(userId))) {
            return error("auth", "unknown user " + userId);
        }
        return data(new JSONObject().put("zid", userId).put("authToken", UUID.randomUUID().toString())
                .put("expiresAt", System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS));
    }

    /**
     * Each requested slot that the file has, with its settings and its line items, each line item
     * with an impression id of this request; a slot that the file lacks goes under errors.
     */
    private JSONObject selectAds(JSONObject request) throws JSONException {
        JSONArray names = request.getJSONArray("adSlots");
        JSONObject slots = mData.optJSONObject("slots");
        JSONArray adSlots = new JSONArray();
        JSONArray errors = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            String name = names.getString(i);
            JSONObject slot = slots == null ? null : slots.optJSONObject(name);
            if (slot == null) {
                errors.put(new JSONObject().put("adSlotName", name).put("unfulfilledCause", "1")
                        .put("description", "no line items for slot " + name));
                continue;
            }
            String backend = "http://127.0.0.1:" + mServer.getAddress().getPort();
            JSONObject answer = new JSONObject(slot.toString().replace("{backend}", backend)).put("name", name);
            JSONArray lineItems = answer.optJSONArray("lineItems");
            int max = request.optInt("maxLineItems", Integer.MAX_VALUE);
            JSONArray selected = new JSONArray();
            for (int j = 0; lineItems != null && j < lineItems.length() && j < max; j++) {
                JSONObject lineItem = lineItems.getJSONObject(j);
                selected.put(lineItem.put("impressionId", request.optString("requestId") + "-" + lineItem.optLong("lineItemId")));
            }
            adSlots.put(answer.put("lineItems", selected));
        }
        return data(new JSONObject().put("adSlots", adSlots).put("errors", errors)
                .put("clientStorage", mData.optJSONObject("clientStorage")));
    }

    /**
     * The reward of the line item whose credit carries the claim, or an error for an unknown claim.
     */
    private JSONObject rewardedAdComplete(JSONObject customData) throws JSONException {
        JSONObject slots = mData.optJSONObject("slots");
        for (Iterator<String> names = slots.keys(); names.hasNext(); ) {
            JSONArray lineItems = slots.getJSONObject(names.next()).optJSONArray("lineItems");
            for (int i = 0; lineItems != null && i < lineItems.length(); i++) {
                JSONObject lineItem = lineItems.getJSONObject(i);
                JSONObject credit = lineItem.optJSONObject("credit");
                if (credit != null && lineItem.has("reward")
                        && credit.optString("rewardClaim").equals(customData.optString("rewardClaim"))) {
                    return data(new JSONObject().put("reward", lineItem.getJSONObject("reward")));
                }
            }
        }
        return error("invalidClaim", "unknown reward claim " + customData.optString("rewardClaim"));
    }

    private static JSONObject data(Object data) throws JSONException {
        return new JSONObject().put("data", data);
    }

    private static JSONObject error(String type, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
