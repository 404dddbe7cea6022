/*
 * Stand-in for the outside catalogue server the app syncs from: root, configuration, features,
 * action dialogs, personal-data consent (UDL), services, lists, item detail and search, plus the
 * update-centre release notes, the usage-log upload and the recommendation feedback URL.
 * It is not the real service: it serves the small catalogue in stubs/catalogue/ (read from the
 * file system, relative to the repository root) on 127.0.0.1, port 18080 by default, and keeps
 * consent, uploaded logs and feedback in memory so a run or a test can read them back.
 */
package com.velnenor.catalogue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class CatalogueServer {
    public static final int PORT = 18080;
    private static final String DATA_DIR = "stubs/catalogue";
    private static final int LIST_MAX_AGE = 3600;

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final String mBase;
    private final JsonObject mDocuments;
    private final JsonObject mServices;
    private final JsonObject mActions;
    private final JsonObject mItems;
    private final List<String> mItemIds;
    private final Map<String, Boolean> mConsent = new ConcurrentHashMap<>();
    private final List<String> mLogs = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> mFeedback = Collections.synchronizedList(new ArrayList<String>());

    public static CatalogueServer start() throws IOException {
        return start(PORT);
    }

    public static CatalogueServer start(int port) throws IOException {
        return new CatalogueServer(port);
    }

    public static void main(String[] args) throws IOException {
        CatalogueServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Catalogue stand-in: " + server.getBaseUrl() + "/root");
    }

    private CatalogueServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mDocuments = readJson("documents.json");
        mServices = readJson("services.json");
        JsonObject items = readJson("items.json");
        mActions = items.getAsJsonObject("actions");
        mItems = items.getAsJsonObject("items");
        mItemIds = new ArrayList<>(mItems.keySet());
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public String getBaseUrl() {
        return mBase;
    }

    /** Bodies of the usage-log uploads (POST /log) received so far. */
    public List<String> getLogs() {
        return new ArrayList<>(mLogs);
    }

    /** Recommendation feedback requests received so far: path below /recommendations/ and query. */
    public List<String> getFeedback() {
        return new ArrayList<>(mFeedback);
    }

    public boolean isPersonalDataAllowed(String accountId) {
        return Boolean.TRUE.equals(mConsent.get(accountId));
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA_DIR, name).toPath()), StandardCharsets.UTF_8)
                .replace("{base}", mBase);
    }

    private JsonObject readJson(String name) throws IOException {
        return JsonParser.parseString(read(name)).getAsJsonObject();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, List<String>> query = parseQuery(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", image(path.substring(8).replace(".png", "")), false);
            } else if (path.startsWith("/releasenotes/")) {
                File file = new File(DATA_DIR, path.substring(1));
                if (file.isFile() && !path.contains("..")) {
                    send(ex, 200, "text/xml; charset=utf-8", read(path.substring(1)).getBytes(StandardCharsets.UTF_8), false);
                } else {
                    sendJson(ex, 404, null, false);
                }
            } else if (path.startsWith("/recommendations/")) {
                mFeedback.add(path.substring(17) + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
                sendJson(ex, 200, new JsonObject(), false);
            } else if (path.equals("/log") || path.startsWith("/log/")) {
                if ("POST".equals(ex.getRequestMethod())) {
                    mLogs.add(body);
                    sendJson(ex, 200, new JsonObject(), false);
                } else {
                    JsonArray logs = new JsonArray();
                    getLogs().forEach(logs::add);
                    sendJson(ex, 200, logs, false);
                }
            } else if (path.equals("/recorded")) {
                JsonObject recorded = new JsonObject();
                JsonArray feedback = new JsonArray();
                getFeedback().forEach(feedback::add);
                recorded.add("recommendations", feedback);
                JsonObject consent = new JsonObject();
                mConsent.forEach(consent::addProperty);
                recorded.add("consent", consent);
                sendJson(ex, 200, recorded, false);
            } else if (!path.equals("/root") && ex.getRequestHeaders().getFirst("Api-Key") == null) {
                sendJson(ex, 401, null, false);
            } else {
                sendJson(ex, 200, document(path, query, body), path.startsWith("/lists/"));
            }
        } catch (RuntimeException e) {
            sendJson(ex, 500, null, false);
        }
    }

    /** The JSON document at the given path, or null (404) if there is none. */
    private JsonElement document(String path, Map<String, List<String>> query, String body) {
        String[] parts = path.substring(1).split("/");
        switch (parts[0]) {
            case "root":
            case "aggregator":
            case "features":
            case "action_dialogs":
                return parts.length == 1 ? mDocuments.get(parts[0]) : null;
            case "udl":
                return consent(parts, query, body);
            case "services":
                return parts.length == 2 ? service(parts[1]) : null;
            case "lists":
                return parts.length == 3 ? list(parts[1], parts[2]) : null;
            case "detail":
                return parts.length == 2 && mItems.has(parts[1]) ? item(parts[1], true) : null;
            case "search":
                return parts.length == 2 ? search(parts[1], query) : null;
            default:
                return null;
        }
    }

    /** GET /udl reports the account's state; a POST to /udl/allow or /udl/disallow sets it. */
    private JsonElement consent(String[] parts, Map<String, List<String>> query, String body) {
        String account = first(query, "accountId");
        if (parts.length == 2 && body.trim().startsWith("{")) {
            JsonElement id = JsonParser.parseString(body).getAsJsonObject().get("accountId");
            account = id != null && !id.isJsonNull() ? id.getAsString() : account;
        }
        if (account == null) {
            return null;
        }
        if (parts.length == 2 && (parts[1].equals("allow") || parts[1].equals("disallow"))) {
            mConsent.put(account, parts[1].equals("allow"));
        } else if (parts.length != 1) {
            return null;
        }
        JsonObject udl = mDocuments.getAsJsonObject("udl").deepCopy();
        udl.addProperty("personalDataAllowed", isPersonalDataAllowed(account));
        return udl;
    }

    private JsonElement service(String serviceId) {
        JsonObject lists = mServices.getAsJsonObject("services").getAsJsonObject(serviceId);
        if (lists == null) {
            return null;
        }
        JsonObject service = new JsonObject();
        service.addProperty("id", serviceId);
        JsonArray refs = new JsonArray();
        for (String listId : lists.keySet()) {
            JsonObject ref = new JsonObject();
            ref.addProperty("id", listId);
            JsonArray links = new JsonArray();
            links.add(link("list_link", serviceId, listId));
            ref.add("links", links);
            refs.add(ref);
        }
        service.add("lists", refs);
        JsonObject search = new JsonObject();
        JsonArray links = new JsonArray();
        links.add(link("search_link", serviceId, ""));
        search.add("links", links);
        service.add("search", search);
        return service;
    }

    private JsonElement link(String template, String serviceId, String listId) {
        return JsonParser.parseString(mServices.get(template).toString()
                .replace("{service}", serviceId).replace("{list}", listId));
    }

    private JsonElement list(String serviceId, String listId) {
        JsonObject lists = mServices.getAsJsonObject("services").getAsJsonObject(serviceId);
        if (lists == null || !lists.has(listId)) {
            return null;
        }
        JsonObject list = lists.getAsJsonObject(listId).deepCopy();
        list.addProperty("id", listId);
        list.add("icon", imageReference(serviceId + "-" + listId, 256));
        JsonArray items = new JsonArray();
        for (JsonElement id : list.remove("items").getAsJsonArray()) {
            items.add(item(id.getAsString(), false));
        }
        list.add("items", items);
        return list;
    }

    /** An item as lists carry it; the detail form adds its cards, screenshots and related items. */
    private JsonObject item(String id, boolean detail) {
        JsonObject item = mItems.getAsJsonObject(id).deepCopy();
        JsonElement cards = item.remove("cards");
        item.addProperty("id", id);
        item.add("icon", imageReference(id, 256));
        item.add("promotional_image", imageReference(id + "-promo", 512));
        String bundle = item.has("bundle_id") ? item.get("bundle_id").getAsString() : id;
        JsonArray actions = JsonParser.parseString(mActions.get(type(item, "id")).toString()
                .replace("{id}", id).replace("{bundle}", bundle)).getAsJsonArray();
        JsonObject detailAction = new JsonObject();
        detailAction.addProperty("type", "detail");
        detailAction.add("link", JsonParser.parseString("{\"href\":\"" + mBase + "/detail/" + id
                + "\",\"params\":{\"required\":[\"locale\"]},\"headers\":{\"required\":[\"Api-Key\"]}}"));
        JsonObject logValues = new JsonObject();
        logValues.addProperty("item_id", id);
        logValues.addProperty("on_view_recommendation_feedback_url", "feedback?item=" + id);
        detailAction.add("log_values", logValues);
        actions.add(detailAction);
        item.add("actions", actions);
        if (detail) {
            JsonArray detailCards = cards == null ? new JsonArray() : cards.getAsJsonArray();
            JsonObject screenshots = new JsonObject();
            screenshots.addProperty("type", "image-list");
            screenshots.addProperty("name", "Screenshots");
            JsonArray images = new JsonArray();
            for (int i = 1; i <= 3; i++) {
                images.add(imageReference(id + "-shot" + i, 512));
            }
            screenshots.add("items", images);
            detailCards.add(screenshots);
            JsonObject related = new JsonObject();
            related.addProperty("type", "item-list");
            related.addProperty("name", "More like this");
            JsonArray relatedItems = new JsonArray();
            for (String other : mItemIds) {
                if (!other.equals(id) && relatedItems.size() < 3
                        && type(mItems.getAsJsonObject(other), "id").equals(type(item, "id"))) {
                    relatedItems.add(item(other, false));
                }
            }
            related.add("items", relatedItems);
            detailCards.add(related);
            item.add("cards", detailCards);
        }
        return item;
    }

    private static String type(JsonObject item, String key) {
        return item.getAsJsonObject("type").get(key).getAsString();
    }

    /** Matches the query against the names of the service's items, grouped by object kind. */
    private JsonElement search(String serviceId, Map<String, List<String>> query) {
        String text = first(query, "query");
        if (text == null || !mServices.getAsJsonObject("services").has(serviceId)) {
            return null;
        }
        int limit = first(query, "limit") == null ? Integer.MAX_VALUE : Integer.parseInt(first(query, "limit"));
        List<String> kinds = query.get("object_kind");
        Map<String, List<String>> matches = new LinkedHashMap<>();
        for (String id : mItemIds) {
            JsonObject item = mItems.getAsJsonObject(id);
            String kind = type(item, "id");
            if (type(item, "service").equals(serviceId) && (kinds == null || kinds.contains(kind))
                    && name(item).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                matches.computeIfAbsent(kind, k -> new ArrayList<>()).add(id);
            }
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, List<String>> match : matches.entrySet()) {
            JsonObject set = new JsonObject();
            set.addProperty("object_kind", match.getKey());
            set.addProperty("count", match.getValue().size());
            JsonArray items = new JsonArray();
            for (String id : match.getValue().subList(0, Math.min(limit, match.getValue().size()))) {
                items.add(item(id, false));
            }
            set.add("items", items);
            result.add(set);
        }
        JsonObject response = new JsonObject();
        response.add("result", result);
        return response;
    }

    private static String name(JsonObject item) {
        for (String key : new String[] {"name", "track_name", "release_name", "artist_name"}) {
            if (item.has(key)) {
                return item.get(key).getAsString();
            }
        }
        return "";
    }

    private JsonObject imageReference(String key, int size) {
        JsonObject link = new JsonObject();
        link.addProperty("href", mBase + "/images/" + key + ".png");
        JsonObject sizeInfo = new JsonObject();
        sizeInfo.addProperty("less_than", size);
        link.add("size", sizeInfo);
        JsonArray links = new JsonArray();
        links.add(link);
        JsonObject reference = new JsonObject();
        reference.add("links", links);
        return reference;
    }

    /**
     * A solid-colour PNG. Each catalogue item gets its own hue (icons bright, promotional images
     * and screenshots darker and wide); other names get a hue from their hash.
     */
    private byte[] image(String key) throws IOException {
        String itemId = key.replaceAll("-(promo|shot\\d+)$", "");
        int index = mItemIds.indexOf(itemId);
        float hue = index >= 0 ? index / (float) mItemIds.size() : (key.hashCode() & 0xffff) / 65536f;
        boolean icon = key.equals(itemId);
        BufferedImage image = new BufferedImage(icon ? 256 : 512, icon ? 256 : 288, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.getHSBColor(hue, 0.7f, icon ? 0.9f : 0.6f));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String key) {
        return query.containsKey(key) ? query.get(key).get(0) : null;
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement json, boolean list)
            throws IOException {
        if (json == null) {
            status = status == 200 ? 404 : status;
            json = new JsonObject();
        }
        send(ex, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8),
                list && status == 200);
    }

    /**
     * Lists carry Cache-Control: max-age. The JDK server sends that header name as
     * "Cache-control", so an Expires header with the same lifetime goes along with it.
     */
    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean list)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (list) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            ex.getResponseHeaders().set("Cache-Control", "max-age=" + LIST_MAX_AGE);
            ex.getResponseHeaders().set("Expires", format.format(new Date(System.currentTimeMillis() + LIST_MAX_AGE * 1000L)));
        }
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
