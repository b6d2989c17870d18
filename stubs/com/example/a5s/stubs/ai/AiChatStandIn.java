/*
 * A local HTTP test server that answers from in-memory maps, so the app can be pointed at it
 * through a system property that start() sets after binding to a free port. Requests run on daemon
 * threads, so they never keep the JVM alive, and close() stops the server without waiting. serve()
 * routes each request by path, and by method for the two POST endpoints. Anything else, including
 * an article title that is in neither collection, gets a 404 JSON body. Chat answers come from
 * stemmed question words, with common words dropped, scored against each article in the chosen
 * pool; only the sentences that share a word are quoted.
 */
package com.example.a5s.stubs.ai;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the AI chat server (BuildConfig.AI_CHAT_BASE_URL; test source, not shipped):
 * GET /api/ai-defaults, POST /api/chat (one JSON reply, no streaming), POST /api/feedback and the
 * knowledge article page "/Vendor Support.dc.html?a=&lt;title&gt;&amp;lang=" that answer links and
 * AiKnowledgeArticleActivity open. Plain in-process server on 127.0.0.1 with a free port; state in
 * memory: two article collections ("docs" and "wiki", searched by the request's mode: docs, wiki or
 * hybrid) and the votes received. An answer is computed from the question: the sentences of the
 * article sharing the most words (at least two) with it, a link to that article, and a power,
 * energy or runtime figure when the question gives watts, watt-hours or hours.
 */
public final class AiChatStandIn implements AutoCloseable {
    private static final String ARTICLE_PAGE = "/Vendor Support.dc.html";
    private static final Pattern WORD = Pattern.compile("[\\p{IsHan}]|[\\p{L}\\p{N}]{2,}");
    private static final Set<String> COMMON = Set.of("the", "and", "for", "can", "how", "what", "why", "when", "which",
            "does", "with", "you", "are", "this", "that", "from", "will", "not", "its", "into", "there", "is", "it", "to", "at",
            "in", "of", "on", "or", "an", "as", "be", "by", "do", "if", "my", "no", "so", "up", "we", "me");
    private static final Pattern QUANTITY = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(kwh|wh|kw|w|hours?|hrs?|h)\\b");

    private final Gson gson = new Gson();
    private final HttpServer server;
    /** Articles by title: the app's documentation and the wiki. */
    public final Map<String, String> docs = new ConcurrentHashMap<>(), wiki = new ConcurrentHashMap<>();
    /** Votes received through /api/feedback, in order. */
    public final List<JsonObject> feedback = new CopyOnWriteArrayList<>();

    private AiChatStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ai-stand-in");
            t.setDaemon(true);
            return t;
        }));
        docs.put("Charging", "The station charges from a wall outlet, a car socket or solar panels. "
                + "Solar input is limited by the panel voltage range shown in the specifications. "
                + "AC and solar charging can run together for the fastest charge.");
        docs.put("Battery care", "Store the battery between 40 and 60 percent when it is not used for a long time. "
                + "Charge it fully at least every three months. Keep it away from heat above 45 degrees.");
        docs.put("Output ports", "AC outlets, USB-C and car outputs can be switched on and off in the app. "
                + "A device whose power exceeds the rated AC output makes the inverter shut down to protect itself.");
        wiki.put("Wi-Fi pairing", "Pairing uses Bluetooth first, then sends the Wi-Fi name and password to the station. "
                + "Only 2.4 GHz Wi-Fi networks are supported. Keep the phone near the station while pairing.");
    }

    /** Starts on a free port and sets the system property a5s.ai.url to baseUrl(). */
    public static AiChatStandIn start() throws IOException {
        AiChatStandIn s = new AiChatStandIn();
        s.server.start();
        System.setProperty("a5s.ai.url", s.baseUrl());
        return s;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    @Override
    public void close() { server.stop(0); }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String type = "application/json; charset=utf-8", out;
        if (path.equals("/api/ai-defaults")) {
            JsonObject d = new JsonObject();
            d.addProperty("tier", "flash");
            d.addProperty("effort", "medium");
            d.addProperty("mode", "docs");
            d.addProperty("wiki", !wiki.isEmpty());
            out = d.toString();
        } else if (path.equals("/api/chat") && ex.getRequestMethod().equals("POST")) {
            out = chat(JsonParser.parseString(body).getAsJsonObject()).toString();
        } else if (path.equals("/api/feedback") && ex.getRequestMethod().equals("POST")) {
            feedback.add(JsonParser.parseString(body).getAsJsonObject());
            out = "{\"ok\":true}";
        } else if (path.equals(ARTICLE_PAGE) && article(q.getOrDefault("a", "")) != null) {
            String title = q.get("a");
            type = "text/html; charset=utf-8";
            out = "<html lang=\"" + q.getOrDefault("lang", "en") + "\"><head><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + article(title) + "</p></body></html>";
        } else {
            code = 404;
            out = "{\"error\":\"not found: " + path + "\"}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private String article(String title) {
        return docs.containsKey(title) ? docs.get(title) : wiki.get(title);
    }

    private JsonObject chat(JsonObject req) {
        long started = System.currentTimeMillis();
        String question = req.get("query").getAsString();
        String lang = req.has("lang") ? req.get("lang").getAsString() : "en";
        String mode = req.has("mode") ? req.get("mode").getAsString() : "docs";
        Map<String, String> pool = new LinkedHashMap<>();
        if (!mode.equals("wiki")) pool.putAll(docs);
        if (!mode.equals("docs")) pool.putAll(wiki);

        Set<String> words = words(question);
        String best = null;
        int bestScore = Math.max(1, Math.min(2, words.size())) - 1; // an article must share two words, or the only one
        for (Map.Entry<String, String> a : pool.entrySet()) {
            int shared = shared(words(a.getKey() + " " + a.getValue()), words);
            if (shared > bestScore) { best = a.getKey(); bestScore = shared; }
        }
        StringBuilder answer = new StringBuilder();
        String figure = figure(question.toLowerCase(Locale.ROOT));
        if (figure != null) answer.append("**").append(figure).append("**\n\n");
        List<String> sources = new ArrayList<>();
        if (best != null) {
            for (String sentence : pool.get(best).split("(?<=\\.)\\s+")) {
                if (shared(words(sentence), words) > 0) answer.append("- ").append(sentence).append('\n');
            }
            answer.append("\n[").append(best).append("](").append(ARTICLE_PAGE.replace(" ", "%20")).append("?a=")
                    .append(URLEncoder.encode(best, StandardCharsets.UTF_8).replace("+", "%20")).append("&lang=").append(lang).append(')');
            sources.add(best);
        } else if (figure == null) {
            answer.append(lang.startsWith("zh") ? "没有找到与“" + question.trim() + "”相关的文章。"
                    : "No article covers \"" + question.trim() + "\".");
        }
        JsonObject res = new JsonObject();
        res.addProperty("answer", answer.toString().trim());
        res.add("sources", gson.toJsonTree(sources));
        res.addProperty("reasoning", best == null ? "No article in " + mode + " shares enough words with the question."
                : bestScore + " word(s) of the question found in \"" + best + "\" (" + mode + ").");
        res.addProperty("mode", mode);
        res.addProperty("latency_ms", System.currentTimeMillis() - started);
        res.addProperty("is_fallback", best == null && figure == null);
        return res;
    }

    /** Runtime from Wh and W, energy from W and hours, or power from Wh and hours. */
    private static String figure(String q) {
        Double wh = null, w = null, h = null;
        Matcher m = QUANTITY.matcher(q);
        while (m.find()) {
            double v = Double.parseDouble(m.group(1));
            String unit = m.group(2);
            if (unit.endsWith("wh")) wh = unit.startsWith("k") ? v * 1000 : v;
            else if (unit.endsWith("w")) w = unit.startsWith("k") ? v * 1000 : v;
            else h = v;
        }
        if (wh != null && w != null && w > 0) return String.format(Locale.ROOT, "%.0f Wh at %.0f W lasts about %.1f h.", wh, w, wh / w);
        if (w != null && h != null) return String.format(Locale.ROOT, "%.0f W for %.1f h uses %.0f Wh.", w, h, w * h);
        if (wh != null && h != null && h > 0) return String.format(Locale.ROOT, "%.0f Wh over %.1f h is %.0f W on average.", wh, h, wh / h);
        return null;
    }

    /** How many question words the text holds, a word matching one it begins or that begins it. */
    private static int shared(Set<String> text, Set<String> question) {
        int n = 0;
        for (String q : question) {
            for (String t : text) {
                if (t.equals(q) || t.length() >= 4 && q.length() >= 4 && (t.startsWith(q) || q.startsWith(t))) { n++; break; }
            }
        }
        return n;
    }

    private static Set<String> words(String text) {
        Set<String> out = new LinkedHashSet<>();
        Matcher m = WORD.matcher(text.toLowerCase(Locale.ROOT));
        while (m.find()) {
            if (!COMMON.contains(m.group())) out.add(m.group().replaceFirst("(?<=...)(ing|ed|es|s|e)$", "")); // plain stem
        }
        return out;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) out.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return out;
    }
}
