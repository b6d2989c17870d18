package com.example.a5s.stubs.aftersales;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the after-sales server (BuildConfig.AFTER_SALES_BASE_URL; test source, not shipped),
 * answering the calls of AfterSalesRepository with the app's AfterSales* shapes:
 * POST /api/attachments (multipart/form-data: "kind" and "file") gives an AfterSalesUploadedAttachment;
 * GET /files/{id} serves it back; POST /api/tickets (an AfterSalesTicketDraft as JSON) gives an
 * AfterSalesSubmitResponse; GET /api/tickets/{trackingCode} gives an AfterSalesTrackingResponse;
 * POST /api/tickets/{trackingCode}/supplements (an AfterSalesSupplementDraft) gives an
 * AfterSalesSupplementSubmitResponse; GET /track/{trackingCode} is the ticket's web page; GET /help-center
 * is the plain help page HelpCenterActivity shows. Errors are
 * HTTP 400/404 with {"error": message}. Plain in-process server on 127.0.0.1 with a free port; state
 * in memory. A ticket without a product photo or a purchase proof waits for the customer
 * ("pending_customer", with a supplement request naming what is missing) until a supplement brings
 * it, then goes to "reviewing"; its service type follows the issue's words.
 */
public final class AfterSalesStandIn implements AutoCloseable {
    static final class Upload { JsonObject meta; byte[] data; }

    private static final Pattern TICKET = Pattern.compile("/api/tickets/([^/]+)(/supplements)?");
    private final HttpServer server;
    private final Random random = new Random();
    private final AtomicInteger seq = new AtomicInteger();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** Tickets in the tracking-response shape, by normalized tracking code. */
    public final Map<String, JsonObject> tickets = new ConcurrentHashMap<>();

    private AfterSalesStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "after-sales-stand-in");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts on a free port and sets the system property a5s.aftersales.url to baseUrl(). */
    public static AfterSalesStandIn start() throws IOException {
        AfterSalesStandIn s = new AfterSalesStandIn();
        s.server.start();
        System.setProperty("a5s.aftersales.url", s.baseUrl());
        return s;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    @Override
    public void close() { server.stop(0); }

    /** The form the app compares codes in: letters and digits, upper case. */
    static String normalize(String code) { return code.replaceAll("[^\\p{L}\\p{N}]", "").toUpperCase(Locale.ROOT); }

    private void serve(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), StandardCharsets.UTF_8);
        byte[] body = ex.getRequestBody().readAllBytes();
        boolean post = ex.getRequestMethod().equals("POST");
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Matcher m = TICKET.matcher(path);
            if (post && path.equals("/api/attachments")) {
                out = upload(ex.getRequestHeaders().getFirst("Content-Type"), body).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/") && uploads.containsKey(path.substring(7))) {
                Upload u = uploads.get(path.substring(7));
                type = u.meta.get("mimeType").getAsString();
                out = u.data;
            } else if (post && path.equals("/api/tickets")) {
                out = submit(json(body)).toString().getBytes(StandardCharsets.UTF_8);
            } else if (m.matches() && tickets.containsKey(normalize(m.group(1)))) {
                JsonObject ticket = tickets.get(normalize(m.group(1)));
                if (post && m.group(2) != null) out = supplement(ticket, json(body)).toString().getBytes(StandardCharsets.UTF_8);
                else if (!post && m.group(2) == null) out = ticket.toString().getBytes(StandardCharsets.UTF_8);
                else throw new IllegalStateException("404 no such call: " + path);
            } else if (path.startsWith("/track/") && tickets.containsKey(normalize(path.substring(7)))) {
                JsonObject t = tickets.get(normalize(path.substring(7)));
                type = "text/html; charset=utf-8";
                out = ("<html><body><h1>" + t.get("ticketNo").getAsString() + "</h1><p>" + t.get("status").getAsString()
                        + "</p><p>" + t.get("productModel").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (!post && path.equals("/help-center")) {
                type = "text/html; charset=utf-8";
                out = ("<html><head><title>Help center</title></head><body><h1>Help center</h1>"
                        + "<h2>Adding a power station</h2><p>Switch the station on, keep the phone close and follow the steps in the app.</p>"
                        + "<h2>Repairs and returns</h2><p>Open After-sales in the app to file a ticket; its tracking code shows how it goes.</p>"
                        + "</body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                throw new IllegalStateException("404 not found: " + path);
            }
        } catch (RuntimeException e) {
            String msg = String.valueOf(e.getMessage());
            code = msg.startsWith("404 ") ? 404 : 400;
            JsonObject err = new JsonObject();
            err.addProperty("error", msg.startsWith("404 ") ? msg.substring(4) : msg);
            out = err.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static JsonObject json(byte[] body) { return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(); }

    /** Reads the parts of a multipart/form-data body: text fields into the map, the file into u. */
    private JsonObject upload(String contentType, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!b.find()) throw new IllegalArgumentException("multipart/form-data expected");
        Map<String, String> fields = new HashMap<>();
        Upload u = new Upload();
        String file = null, mime = "application/octet-stream";
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String data = part.substring(split + 4, part.length() - 2); // drops the CRLF before the next boundary
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (!name.find()) continue;
            if (fn.find()) {
                file = new String(fn.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                if (ct.find()) mime = ct.group(1).trim();
                u.data = data.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (u.data == null || u.data.length == 0) throw new IllegalArgumentException("file part missing or empty");
        String id = UUID.randomUUID().toString();
        u.meta = new JsonObject();
        u.meta.addProperty("kind", fields.getOrDefault("kind", "CUSTOMER_SUPPLEMENT"));
        u.meta.addProperty("id", id);
        u.meta.addProperty("originalName", file.isEmpty() ? id : file);
        u.meta.addProperty("mimeType", mime);
        u.meta.addProperty("size", u.data.length);
        u.meta.addProperty("url", baseUrl() + "files/" + id);
        uploads.put(id, u);
        return u.meta;
    }

    /** The attachments of a draft, checked against the uploads; returns the uploads' own records. */
    private JsonArray attachments(JsonObject draft) {
        JsonArray out = new JsonArray();
        if (draft.has("attachments")) for (JsonElement a : draft.getAsJsonArray("attachments")) {
            Upload u = uploads.get(a.getAsJsonObject().get("id").getAsString());
            if (u == null) throw new IllegalArgumentException("unknown attachment " + a.getAsJsonObject().get("id").getAsString());
            out.add(u.meta.deepCopy());
        }
        return out;
    }

    private JsonObject submit(JsonObject draft) {
        for (String field : new String[]{"productModel", "issueDescription", "email"}) {
            if (!draft.has(field) || draft.get(field).getAsString().isBlank()) throw new IllegalArgumentException(field + " is required");
        }
        if (!draft.get("email").getAsString().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new IllegalArgumentException("email is not valid");
        JsonArray files = attachments(draft);
        String now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        String trackingCode = String.format(Locale.ROOT, "%04X-%04X", random.nextInt(0x10000), random.nextInt(0x10000));
        String issue = (str(draft, "issueType") + " " + draft.get("issueDescription").getAsString()).toLowerCase(Locale.ROOT);
        JsonObject t = new JsonObject();
        t.addProperty("ticketNo", String.format(Locale.ROOT, "AS%s%04d", now.substring(0, 10).replace("-", ""), seq.incrementAndGet()));
        t.addProperty("productModel", draft.get("productModel").getAsString());
        t.addProperty("createdAt", now);
        t.addProperty("updatedAt", now);
        t.addProperty("serviceType", issue.matches(".*(refund|return my money).*") ? "refund"
                : issue.matches(".*(missing|cable|charger|accessor).*") ? "parts"
                : issue.matches(".*(dead|broken|crack|burn|doa|won't turn on|does not turn on).*") ? "replacement" : "repair");
        t.add("supplements", new JsonArray());
        t.add("attachments", files);
        review(t, now);
        tickets.put(normalize(trackingCode), t);

        JsonObject res = new JsonObject();
        res.addProperty("ticketId", UUID.randomUUID().toString());
        res.addProperty("ticketNo", t.get("ticketNo").getAsString());
        res.addProperty("status", t.get("status").getAsString());
        res.addProperty("trackingCode", trackingCode);
        res.addProperty("trackingUrl", baseUrl() + "track/" + trackingCode);
        res.addProperty("createdAt", now);
        JsonObject ai = new JsonObject();
        ai.addProperty("serviceType", t.get("serviceType").getAsString());
        ai.addProperty("attachments", files.size());
        res.add("aiResult", ai);
        return res;
    }

    private JsonObject supplement(JsonObject ticket, JsonObject draft) {
        JsonArray files = attachments(draft);
        if (str(draft, "body").isBlank() && str(draft, "returnTrackingNo").isBlank() && files.size() == 0) {
            throw new IllegalArgumentException("a supplement needs text, a return tracking number or a file");
        }
        String now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        JsonObject s = new JsonObject();
        s.addProperty("id", UUID.randomUUID().toString());
        s.addProperty("body", str(draft, "body"));
        s.addProperty("returnTrackingNo", str(draft, "returnTrackingNo"));
        s.addProperty("returnCarrier", str(draft, "returnCarrier"));
        s.add("attachments", files);
        s.addProperty("createdAt", now);
        ticket.getAsJsonArray("supplements").add(s);
        ticket.getAsJsonArray("attachments").addAll(files);
        if (!str(draft, "returnTrackingNo").isBlank()) {
            ticket.addProperty("returnTrackingNo", str(draft, "returnTrackingNo"));
            ticket.addProperty("returnCarrier", str(draft, "returnCarrier"));
        }
        ticket.addProperty("updatedAt", now);
        review(ticket, now);
        JsonObject res = new JsonObject();
        res.addProperty("ok", true);
        res.add("supplement", s);
        res.add("ticket", ticket);
        return res;
    }

    /** Asks for the photo or proof of purchase the ticket lacks, or moves it on to review. */
    private static void review(JsonObject t, String now) {
        boolean photo = false, proof = false;
        for (JsonElement a : t.getAsJsonArray("attachments")) {
            String kind = a.getAsJsonObject().get("kind").getAsString();
            String mime = a.getAsJsonObject().get("mimeType").getAsString();
            photo |= kind.equalsIgnoreCase("PRODUCT_PHOTO") || (kind.equalsIgnoreCase("CUSTOMER_SUPPLEMENT") && mime.startsWith("image/"));
            proof |= kind.equalsIgnoreCase("PURCHASE_PROOF") || (kind.equalsIgnoreCase("CUSTOMER_SUPPLEMENT") && !mime.startsWith("image/"));
        }
        JsonObject request = new JsonObject();
        JsonArray types = new JsonArray();
        if (!photo) types.add("photo");
        if (!proof) types.add("document");
        request.addProperty("requested", types.size() > 0);
        if (types.size() > 0) {
            request.addProperty("message", "Please add " + (!photo ? "a photo of the product" + (!proof ? " and " : "") : "")
                    + (!proof ? "a proof of purchase" : "") + ".");
            request.addProperty("dueAt", Instant.parse(now).plus(7, ChronoUnit.DAYS).toString());
            request.add("types", types);
        }
        t.addProperty("status", types.size() > 0 ? "pending_customer" : "reviewing");
        t.addProperty("awaitingCustomerMaterials", types.size() > 0);
        t.add("supplementRequest", request);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
