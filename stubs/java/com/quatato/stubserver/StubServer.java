/*
 * Stand-in for the SDK's server, for runs and tests (not the real server): a MockWebServer on
 * 127.0.0.1 with its own dispatcher. It keeps its state in memory, seeded from stub-data.json on
 * the class path (the wire names are listed in that file's _comment), does the server's work on
 * it and records every request it receives.
 */
package com.quatato.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import okio.Buffer;

public class StubServer {

    /** One request as the server received it, with the status it answered. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        /** The JSON body (a form body's fields as an object); null when the body is empty or neither. */
        public final JsonElement body;
        /** The tid a runtime request was served under (null for other requests). */
        public String tid;
        public int status;

        Received(String method, String path, Map<String, String> query, JsonElement body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + query + (body == null ? "" : " " + body) + " -> " + status;
        }
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String RUNTIME = "/one/oauth1/rt/api/2.0/interaction";
    private static final String WORKSPACES = "/one/services/api/workspaces";
    private static final String IMAGE = "/one/rt/image/";
    private static final String REDIRECT = "/one/rt/redirect/";
    /** Held so that its level stays: MockWebServer logs every request at INFO, which would drown a run's output. */
    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());

    /** The data file's values to pass to One.init, and its first design-time login. */
    public final String siteKey, touchpointUri, apiKey, userId, sharedSecret, userName, password;

    private final MockWebServer server = new MockWebServer();
    private final JsonObject data;
    /** Interactions by path: id, name, path, trackingPoints, capturePoints, optimizations. */
    private final Map<String, JsonObject> interactions = new LinkedHashMap<>();
    /** What each visitor sent, by tid. */
    private final Map<String, JsonObject> visitors = new LinkedHashMap<>();
    /** Session cookie value to its CSRF token. */
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Received> received = new ArrayList<>();
    private long nextId = 1000;
    private byte[] png;

    private StubServer(JsonObject data) throws IOException {
        this.data = data;
        siteKey = text(data, "siteKey");
        touchpointUri = text(data, "touchpointUri");
        apiKey = text(data, "apiKey");
        userId = text(data, "userId");
        sharedSecret = text(data, "sharedSecret");
        userName = text(data.getAsJsonArray("users").get(0).getAsJsonObject(), "username");
        password = text(data.getAsJsonArray("users").get(0).getAsJsonObject(), "password");
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("interactions").entrySet()) {
            JsonObject interaction = entry.getValue().getAsJsonObject().deepCopy();
            interaction.addProperty("path", entry.getKey());
            interactions.put(entry.getKey(), interaction);
        }
        BufferedImage bitmap = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[16 * 16];
        Arrays.fill(pixels, 0x2E7D32);
        bitmap.setRGB(0, 0, 16, 16, pixels, 0, 16);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        ImageIO.write(bitmap, "png", image);
        png = image.toByteArray();
    }

    /** Starts a server seeded from stub-data.json on 127.0.0.1 at a port free at that moment. */
    public static StubServer start() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stub-data.json");
        if (in == null) {
            throw new IOException("stub-data.json is not on the class path");
        }
        final StubServer stub;
        try {
            stub = new StubServer(JsonParser.parseReader(new InputStreamReader(in, UTF8)).getAsJsonObject());
        } finally {
            in.close();
        }
        stub.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return stub.handle(request);
            }
        });
        MOCK_LOG.setLevel(Level.WARNING);
        stub.server.start(InetAddress.getByName("127.0.0.1"), 0);
        return stub;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** The host name to pass to One.init, e.g. "http://127.0.0.1:PORT". */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** A copy of the requests received so far, in order. */
    public synchronized List<Received> requests() {
        return new ArrayList<>(received);
    }

    /**
     * What a visitor sent, as {"tid","interactions":[path],"properties":{key:value},
     * "captures":{id:value},"trackingPoints":[id],"responseCodes":[{"uri","code"}],
     * "deviceInfo","pushToken"}; null for an unknown tid.
     */
    public synchronized JsonObject visitor(String tid) {
        JsonObject visitor = visitors.get(tid);
        return visitor == null ? null : visitor.deepCopy();
    }

    private synchronized MockResponse handle(RecordedRequest request) {
        String full = request.getPath();
        int mark = full.indexOf('?');
        String path = mark < 0 ? full : full.substring(0, mark);
        Map<String, String> query = pairs(mark < 0 ? "" : full.substring(mark + 1));
        JsonElement body = null;
        String text = request.getBody().readUtf8();
        String type = request.getHeader("Content-Type");
        if (text != null && !text.trim().isEmpty() && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            // A form's fields are recorded as a JSON object.
            JsonObject form = new JsonObject();
            for (Map.Entry<String, String> field : pairs(text).entrySet()) {
                form.addProperty(field.getKey(), field.getValue());
            }
            body = form;
        } else if (text != null && !text.trim().isEmpty()) {
            try {
                body = JsonParser.parseString(text);
            } catch (RuntimeException notJson) {
                body = null;
            }
        }
        Received rec = new Received(request.getMethod(), path, query, body);
        MockResponse response;
        try {
            response = route(request, rec);
        } catch (RuntimeException e) {
            response = error(500, "The stand-in failed on this request: " + e);
        }
        rec.status = Integer.parseInt(response.getStatus().split(" ")[1]);
        received.add(rec);
        return response;
    }

    private MockResponse route(RecordedRequest request, Received rec) {
        String path = rec.path;
        MockResponse response;
        if (path.equals(RUNTIME)) {
            response = runtime(request, rec);
        } else if (path.equals("/one/idm_login") && rec.method.equals("POST")) {
            response = login(rec);
        } else if (path.startsWith(WORKSPACES)) {
            response = designTime(request, rec);
        } else if (path.startsWith(IMAGE) && path.endsWith(".png") && rec.method.equals("GET")) {
            response = status(200).setHeader("Content-Type", "image/png").setBody(new Buffer().write(png));
        } else if (path.equals(REDIRECT) && rec.method.equals("GET")) {
            response = status(200).setHeader("Content-Type", "text/html; charset=utf-8").setBody(
                    "<html><body><script>if (location.hash.length > 1) location.replace(location.hash.substring(1));"
                            + "</script></body></html>");
        } else {
            response = error(404, "No endpoint " + rec.method + " " + path);
        }
        return response;
    }

    // ---- runtime ----

    private MockResponse runtime(RecordedRequest request, Received rec) {
        String denied = checkOAuth(request, rec);
        if (denied != null) {
            return error(401, denied);
        }
        if (!siteKey.equals(rec.query.get("sk"))) {
            return error(403, "Unknown site key");
        }
        boolean post = rec.method.equals("POST");
        JsonObject body = rec.body != null && rec.body.isJsonObject() ? rec.body.getAsJsonObject() : new JsonObject();
        String path = interactionPath(text(body, "uri"));
        if (!post && !rec.method.equals("PUT") || post && path == null) {
            return error(post ? 400 : 405, post ? "An interaction needs a uri" : "Use POST or PUT");
        }
        JsonArray refused = data.getAsJsonArray("refusedPropertyKeys");
        for (JsonElement property : array(body, "properties")) {
            if (!post && refused.contains(property.getAsJsonObject().get("key"))) {
                return error(400, "Property " + text(property.getAsJsonObject(), "key") + " is refused");
            }
        }
        String tid = rec.query.get("tid") == null || rec.query.get("tid").isEmpty() ? UUID.randomUUID().toString() : rec.query.get("tid");
        rec.tid = tid;
        if (!visitors.containsKey(tid)) {
            visitors.put(tid, JsonParser.parseString("{\"interactions\":[],\"properties\":{},\"captures\":{},"
                    + "\"trackingPoints\":[],\"responseCodes\":[]}").getAsJsonObject());
        }
        JsonObject visitor = visitors.get(tid);
        visitor.addProperty("tid", tid);
        JsonObject interaction = path == null ? null : interactions.get(path);
        for (JsonElement property : array(body, "properties")) {
            if (text(property.getAsJsonObject(), "key") != null && !refused.contains(property.getAsJsonObject().get("key"))) {
                visitor.getAsJsonObject("properties").add(text(property.getAsJsonObject(), "key"), property.getAsJsonObject().get("value"));
            }
        }
        if (body.has("deviceInfo") && body.get("deviceInfo").isJsonObject()) {
            visitor.add("deviceInfo", body.get("deviceInfo"));
            if (body.getAsJsonObject("deviceInfo").has("pushToken")) {
                visitor.add("pushToken", body.getAsJsonObject("deviceInfo").get("pushToken"));
            }
        }
        if (body.has("captures") && body.get("captures").isJsonObject()) {
            for (Map.Entry<String, JsonElement> capture : body.getAsJsonObject("captures").entrySet()) {
                visitor.getAsJsonObject("captures").add(capture.getKey(), capture.getValue());
            }
        }
        visitor.getAsJsonArray("trackingPoints").addAll(array(body, "trackingPoints"));
        String elementPath = text(body, "elementPath");
        if (elementPath != null && body.has("value")) {
            visitor.getAsJsonObject("captures").add(pointId(interaction, "capturePoints", elementPath), body.get("value"));
        } else if (elementPath != null) {
            visitor.getAsJsonArray("trackingPoints").add(pointId(interaction, "trackingPoints", elementPath));
        }
        if (body.has("responseCode")) {
            JsonObject code = new JsonObject();
            code.addProperty("uri", text(body, "uri"));
            code.add("code", body.get("responseCode"));
            visitor.getAsJsonArray("responseCodes").add(code);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("tid", tid);
        if (post) {
            visitor.getAsJsonArray("interactions").add(path);
            JsonArray trackers = new JsonArray();
            for (JsonElement point : array(interaction, "trackingPoints")) {
                JsonObject tp = point.getAsJsonObject();
                if (enabled(tp) && text(tp, "path") == null) {
                    // A tracking point of the interaction itself counts when the interaction loads.
                    visitor.getAsJsonArray("trackingPoints").add(tp.get("id"));
                } else if (enabled(tp)) {
                    JsonObject tracker = new JsonObject();
                    tracker.add("id", tp.get("id"));
                    tracker.add("path", tp.get("path"));
                    trackers.add(tracker);
                }
            }
            JsonArray captures = new JsonArray();
            for (JsonElement point : array(interaction, "capturePoints")) {
                if (enabled(point.getAsJsonObject()) && text(point.getAsJsonObject(), "path") != null) {
                    captures.add(point);
                }
            }
            answer.add("trackers", trackers);
            answer.add("captures", captures);
            if (interaction != null && interaction.has("optimizations")) {
                String actions = interaction.get("optimizations").toString().replace("{host}", url());
                answer.addProperty("optimizations", Base64.getEncoder().encodeToString(actions.getBytes(UTF8)));
            }
        }
        return json(200, answer);
    }

    /** Null when the Authorization header is a valid OAuth 1.0a HMAC-SHA1 signature of the configured consumer. */
    private String checkOAuth(RecordedRequest request, Received rec) {
        String header = request.getHeader("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            return "No OAuth 1.0a Authorization header";
        }
        Map<String, String> oauth = new HashMap<>();
        for (String part : header.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                String value = part.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                oauth.put(decode(part.substring(0, eq).trim()), decode(value));
            }
        }
        if (!(apiKey + "!" + userId).equals(oauth.get("oauth_consumer_key"))) {
            return "Unknown consumer key";
        }
        if (!"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
            return "The signature method must be HMAC-SHA1";
        }
        String signature = oauth.remove("oauth_signature");
        if (signature == null || signature.isEmpty()) {
            return "No signature";
        }
        oauth.remove("realm");
        // Only the OAuth fields and the query go into the signed set here. OAuth 1.0a also signs
        // the fields of a form-encoded body, so a client that signs such fields gets "The
        // signature does not match".
        oauth.putAll(rec.query);
        // The signed parameters: the OAuth ones and the query, encoded and sorted by name.
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> parameter : oauth.entrySet()) {
            sorted.put(encode(parameter.getKey()), encode(parameter.getValue()));
        }
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> parameter : sorted.entrySet()) {
            normalized.append(normalized.length() == 0 ? "" : "&").append(parameter.getKey()).append('=').append(parameter.getValue());
        }
        String baseUrl = "http://" + request.getHeader("Host").toLowerCase() + rec.path;
        String base = rec.method + "&" + encode(baseUrl) + "&" + encode(normalized.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(sharedSecret) + "&").getBytes(UTF8), "HmacSHA1"));
            if (!Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(UTF8))).equals(signature)) {
                return "The signature does not match";
            }
        } catch (Exception e) {
            return "The signature can't be checked: " + e;
        }
        return null;
    }

    /** The id of the point bound to an element path, or the element path when no point is. */
    private String pointId(JsonObject interaction, String list, String elementPath) {
        for (JsonElement point : array(interaction, list)) {
            if (elementPath.equals(text(point.getAsJsonObject(), "path"))) {
                return text(point.getAsJsonObject(), "id");
            }
        }
        return elementPath;
    }

    /** The path after the touchpoint URI, or the whole uri of another touchpoint. */
    private String interactionPath(String uri) {
        return uri != null && uri.startsWith(touchpointUri) ? uri.substring(touchpointUri.length()) : uri;
    }

    // ---- design time ----

    private MockResponse login(Received rec) {
        JsonObject form = rec.body != null && rec.body.isJsonObject() ? rec.body.getAsJsonObject() : new JsonObject();
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (text(user.getAsJsonObject(), "username").equals(text(form, "username"))
                    && text(user.getAsJsonObject(), "password").equals(text(form, "password"))) {
                String session = UUID.randomUUID().toString();
                String token = UUID.randomUUID().toString();
                sessions.put(session, token);
                JsonObject who = new JsonObject();
                who.addProperty("username", text(form, "username"));
                return json(200, envelope(who)).addHeader("Set-Cookie", "SESSION=" + session + "; Path=/; HttpOnly")
                        .addHeader("CSRFToken", token);
            }
        }
        return error(401, "Wrong user name or password");
    }

    private MockResponse designTime(RecordedRequest request, Received rec) {
        String session = null;
        for (String cookie : request.getHeaders().values("Cookie")) {
            for (String part : cookie.split(";")) {
                String value = part.trim();
                if (value.startsWith("SESSION=") && sessions.containsKey(value.substring(8))) {
                    session = value.substring(8);
                }
            }
        }
        if (session == null) {
            return error(401, "Not signed in");
        }
        if (!sessions.get(session).equals(request.getHeader("CSRFToken"))) {
            return error(403, "Missing or wrong CSRF token");
        }
        String method = rec.method;
        String[] segments = rec.path.substring(WORKSPACES.length()).replaceAll("^/+", "").split("/");
        if (segments[0].isEmpty()) {
            JsonArray workspaces = new JsonArray();
            if (siteKey.equals(rec.query.get("sk"))) {
                JsonObject workspace = new JsonObject();
                workspace.addProperty("id", text(data, "workspaceId"));
                workspaces.add(workspace);
            }
            return method.equals("GET") ? ok(workspaces) : error(405, "Use GET");
        }
        if (!segments[0].equals(text(data, "workspaceId"))) {
            return error(404, "Unknown workspace " + segments[0]);
        }
        String kind = segments.length > 1 ? segments[1] : "";
        String id = segments.length > 2 ? segments[2] : null;
        JsonObject body = rec.body != null && rec.body.isJsonObject() ? rec.body.getAsJsonObject() : new JsonObject();
        if (kind.equals("pageCfg")) {
            return pageCfg(rec, id);
        } else if (kind.equals("trackingpoint") || kind.equals("capturePoint")) {
            return point(kind.equals("trackingpoint") ? "trackingPoints" : "capturePoints", method, id, body);
        } else if (kind.equals("events") && method.equals("GET")) {
            return ok(data.get("activityTypes"));
        } else if (rec.path.endsWith("/dataadapters/internal/CustomerMetaDataAdapter") && method.equals("GET")) {
            return ok(data.get("dataAdapter"));
        } else if (kind.equals("dataadapters") && "attributes".equals(id) && segments.length == 5
                && segments[4].equals("rootnode") && method.equals("POST")) {
            return addAttribute(segments[3], body);
        } else if (rec.path.endsWith("/propositions/roots") && method.equals("GET")) {
            return ok(data.get("propositions"));
        } else if (kind.equals("release") && method.equals("GET")) {
            return ok(data.get("releases"));
        }
        return error(404, "No endpoint " + method + " " + rec.path);
    }

    private MockResponse pageCfg(Received rec, String id) {
        if (rec.method.equals("GET") && id == null) {
            String path = interactionPath(rec.query.get("url"));
            return path == null ? error(400, "url is missing") : ok(pageView(interactions.get(path)));
        } else if (rec.method.equals("POST") && id == null) {
            String path = interactionPath(rec.query.get("url"));
            if (path == null) {
                return error(400, "url is missing");
            }
            JsonObject interaction = interactions.get(path);
            if (interaction == null) {
                interaction = new JsonObject();
                interaction.addProperty("id", newId());
                interaction.addProperty("name", rec.query.get("pagename"));
                interaction.addProperty("path", path);
                interaction.add("trackingPoints", new JsonArray());
                interaction.add("capturePoints", new JsonArray());
                interactions.put(path, interaction);
            }
            return ok(pageView(interaction));
        } else if (rec.method.equals("PUT") && id != null) {
            JsonObject interaction = interactionById(id);
            if (interaction == null) {
                return error(404, "Unknown interaction " + id);
            }
            if (rec.query.get("pagename") != null && !rec.query.get("pagename").trim().isEmpty()) {
                interaction.addProperty("name", rec.query.get("pagename"));
            }
            return ok(pageView(interaction));
        }
        return error(405, "No " + rec.method + " on pageCfg");
    }

    /** The design-time view of an interaction (null stays null: the interaction is unknown). */
    private JsonElement pageView(JsonObject interaction) {
        if (interaction == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject view = new JsonObject();
        view.add("id", interaction.get("id"));
        view.add("name", interaction.get("name"));
        view.add("trackingPoints", interaction.get("trackingPoints"));
        view.add("capturePoints", interaction.get("capturePoints"));
        view.add("optimizationPoints", interaction.has("optimizations")
                ? interaction.getAsJsonObject("optimizations").get("actions") : new JsonArray());
        return view;
    }

    /** POST (add), PUT (edit) or DELETE of a tracking point or capture point. */
    private MockResponse point(String list, String method, String id, JsonObject body) {
        JsonObject point;
        if (method.equals("POST") && id == null) {
            JsonObject interaction = interactionById(text(body, "interactionId"));
            if (interaction == null) {
                return error(404, "Unknown interaction " + text(body, "interactionId"));
            }
            point = body.deepCopy();
            point.addProperty("id", newId());
            point.addProperty("createdDate", System.currentTimeMillis());
            interaction.getAsJsonArray(list).add(point);
        } else if (id != null && (method.equals("PUT") || method.equals("DELETE"))) {
            point = null;
            for (JsonObject interaction : interactions.values()) {
                for (JsonElement element : interaction.getAsJsonArray(list)) {
                    if (id.equals(text(element.getAsJsonObject(), "id"))) {
                        point = element.getAsJsonObject();
                        if (method.equals("DELETE")) {
                            interaction.getAsJsonArray(list).remove(element);
                            return ok(point);
                        }
                        break;
                    }
                }
            }
            if (point == null) {
                return error(404, "Unknown point " + id);
            }
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                if (!field.getKey().equals("id") && !field.getKey().equals("createdDate")) {
                    point.add(field.getKey(), field.getValue());
                }
            }
        } else {
            return error(405, "No " + method + " here");
        }
        if (list.equals("trackingPoints")) {
            point.addProperty("goalCompletion", point.has("goalCompletion") && point.get("goalCompletion").getAsBoolean());
            point.addProperty("propositionName", propositionName(data.getAsJsonArray("propositions"), text(point, "propositionId")));
            point.addProperty("eventTypeName", nameById(data.getAsJsonArray("activityTypes"), text(point, "eventTypeId")));
        } else {
            JsonElement attribute = byId(data.getAsJsonObject("dataAdapter").getAsJsonArray("attributes"),
                    text(point, "dataAdapterAttributeId"));
            point.add("dataAdapterAttribute", attribute == null ? JsonNull.INSTANCE : attribute.deepCopy());
            if (point.has("domainType")) {
                point.add("domainName", point.get("domainType"));
            }
        }
        return ok(point);
    }

    private MockResponse addAttribute(String adapterId, JsonObject body) {
        JsonObject adapter = data.getAsJsonObject("dataAdapter");
        if (!adapterId.equals(text(adapter, "id"))) {
            return error(404, "Unknown data adapter " + adapterId);
        }
        String name = text(body, "name");
        if (name == null || name.trim().isEmpty()) {
            return error(400, "An attribute needs a name");
        }
        for (JsonElement attribute : adapter.getAsJsonArray("attributes")) {
            if (name.equalsIgnoreCase(text(attribute.getAsJsonObject(), "name"))) {
                return error(409, "An attribute named " + name + " exists");
            }
        }
        JsonObject attribute = new JsonObject();
        attribute.addProperty("id", newId());
        attribute.addProperty("name", name);
        attribute.addProperty("displayName", text(body, "displayName") != null ? text(body, "displayName") : name);
        attribute.addProperty("dataType", text(body, "type"));
        attribute.addProperty("keyApiName", text(body, "keyApiName") != null ? text(body, "keyApiName") : name);
        attribute.addProperty("dynamic", false);
        attribute.addProperty("enabled", true);
        adapter.getAsJsonArray("attributes").add(attribute);
        return ok(attribute);
    }

    private JsonObject interactionById(String id) {
        for (JsonObject interaction : interactions.values()) {
            if (text(interaction, "id").equals(id)) {
                return interaction;
            }
        }
        return null;
    }

    private static JsonElement byId(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (id != null && id.equals(text(item.getAsJsonObject(), "id"))) {
                return item;
            }
        }
        return null;
    }

    private static String nameById(JsonArray items, String id) {
        JsonElement item = byId(items, id);
        return item == null ? null : text(item.getAsJsonObject(), "name");
    }

    private static String propositionName(JsonArray tree, String id) {
        String name = nameById(tree, id);
        for (int i = 0; name == null && i < tree.size(); i++) {
            JsonObject node = tree.get(i).getAsJsonObject();
            name = node.has("children") ? propositionName(node.getAsJsonArray("children"), id) : null;
        }
        return name;
    }

    // ---- helpers ----

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static boolean enabled(JsonObject point) {
        return !point.has("enabled") || point.get("enabled").getAsBoolean();
    }

    /** The array field of an object, or an empty array. */
    private static JsonArray array(JsonObject object, String name) {
        return object != null && object.has(name) && object.get(name).isJsonArray() ? object.getAsJsonArray(name) : new JsonArray();
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject envelope(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", true);
        envelope.addProperty("status", 200);
        envelope.addProperty("message", "");
        envelope.add("data", data);
        return envelope;
    }

    private static MockResponse ok(JsonElement data) {
        return json(200, envelope(data));
    }

    private static MockResponse error(int code, String message) {
        JsonObject envelope = envelope(JsonNull.INSTANCE);
        envelope.addProperty("success", false);
        envelope.addProperty("status", code);
        envelope.addProperty("message", message);
        return json(code, envelope);
    }

    private static MockResponse json(int code, JsonElement body) {
        return status(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static MockResponse status(int code) {
        String reason = code == 200 ? "OK" : code == 400 ? "Bad Request" : code == 401 ? "Unauthorized"
                : code == 403 ? "Forbidden" : code == 404 ? "Not Found" : code == 405 ? "Method Not Allowed"
                : code == 409 ? "Conflict" : "Internal Server Error";
        return new MockResponse().setStatus("HTTP/1.1 " + code + " " + reason);
    }

    /** The decoded name=value pairs of a query string or form body, in order. */
    private static Map<String, String> pairs(String text) {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                pairs.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return pairs;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** RFC 3986 percent-encoding, as OAuth 1.0a signs. */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
