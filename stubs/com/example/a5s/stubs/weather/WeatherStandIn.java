/*
 * Serves JSON shaped like the Open-Meteo forecast, air-quality and geocoding replies on a loopback
 * port, but its values come from formulas over the coordinates and the clock, not from real
 * weather data, so only the shape and units match the real service.
 */
package com.example.a5s.stubs.weather;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Open-Meteo APIs that OpenMeteoWeatherRepository calls (test source, not
 * shipped): GET /v1/forecast and /v1/air-quality with latitude, longitude and a "current" list of
 * variables, and the geocoding search GET /v1/search?name=&count=&language=. Plain in-process server
 * on 127.0.0.1 with a free port, one port for all three. Current values are computed from the
 * request's coordinates and the time (latitude and local solar hour drive temperature and UV,
 * the coordinates humidity, wind and PM2.5, humidity and temperature the weather code, PM2.5 the
 * US AQI by the EPA breakpoints); wind is in km/h unless wind_speed_unit=ms, as the real API does.
 * Places for the search are held in memory.
 */
public final class WeatherStandIn implements AutoCloseable {
    /** A place the search finds, with its names in English and Chinese. */
    public static final class Place {
        final double latitude, longitude;
        final String[] en, zh; // name, admin1, country

        public Place(double latitude, double longitude, String[] en, String[] zh) {
            this.latitude = latitude; this.longitude = longitude; this.en = en; this.zh = zh;
        }
    }

    private static final double[] PM_LO = {0, 12.1, 35.5, 55.5, 150.5, 250.5}, PM_HI = {12.0, 35.4, 55.4, 150.4, 250.4, 500.4},
            AQI_LO = {0, 51, 101, 151, 201, 301}, AQI_HI = {50, 100, 150, 200, 300, 500};
    private final HttpServer server;
    public final List<Place> places = new CopyOnWriteArrayList<>(List.of(
            new Place(31.22222, 121.45806, new String[]{"Shanghai", "Shanghai", "China"}, new String[]{"上海", "上海", "中国"}),
            new Place(52.52437, 13.41053, new String[]{"Berlin", "Berlin", "Germany"}, new String[]{"柏林", "柏林", "德国"}),
            new Place(48.85341, 2.3488, new String[]{"Paris", "Île-de-France", "France"}, new String[]{"巴黎", "法兰西岛", "法国"}),
            new Place(40.71427, -74.00597, new String[]{"New York", "New York", "United States"}, new String[]{"纽约", "纽约州", "美国"}),
            new Place(35.6895, 139.69171, new String[]{"Tokyo", "Tokyo", "Japan"}, new String[]{"东京", "东京都", "日本"})));

    private WeatherStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "weather-stand-in");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts on a free port and sets the system property a5s.weather.url to baseUrl(). */
    public static WeatherStandIn start() throws IOException {
        WeatherStandIn s = new WeatherStandIn();
        s.server.start();
        System.setProperty("a5s.weather.url", s.baseUrl());
        return s;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    @Override
    public void close() { server.stop(0); }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        String path = ex.getRequestURI().getPath();
        int code = 200;
        JsonObject out;
        try {
            if (path.equals("/v1/search")) out = search(q);
            else if (path.equals("/v1/forecast") || path.equals("/v1/air-quality")) out = current(q, path.endsWith("forecast"));
            else throw new IllegalArgumentException("Not found: " + path);
        } catch (RuntimeException e) {
            code = 400;
            out = new JsonObject();
            out.addProperty("error", true);
            out.addProperty("reason", e.getMessage());
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private JsonObject current(Map<String, String> q, boolean forecast) {
        if (!q.containsKey("latitude") || !q.containsKey("longitude")) {
            throw new IllegalArgumentException("Parameter 'latitude' and 'longitude' are required.");
        }
        double lat = Double.parseDouble(q.get("latitude")), lon = Double.parseDouble(q.get("longitude"));
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new IllegalArgumentException("Latitude must be in range of -90 to 90°.");
        long now = Instant.now().getEpochSecond() / 900 * 900; // 15-minute steps, as the API reports them
        // Only timezone=auto is honoured, as a whole-hour offset of round(lon / 15); for example,
        // longitude 121.46 gives 8 hours. The real API resolves the location's actual zone and
        // also accepts zone names, which give GMT here.
        int offset = "auto".equals(q.get("timezone")) ? (int) Math.round(lon / 15) * 3600 : 0; // else GMT
        double solarHour = ((now % 86400) / 3600.0 + lon / 15 + 24) % 24;
        double day = Math.sin(2 * Math.PI * (solarHour - 9) / 24); // peaks at 15:00
        double temperature = 28 - 0.45 * Math.abs(lat) + 5 * day;
        double humidity = Math.round(50 + 30 * Math.abs(Math.sin(Math.toRadians(lat * lon))) - 8 * day);
        double windKmh = 5 + 20 * Math.abs(Math.sin(Math.toRadians(lat + lon)));
        double pm25 = 4 + 60 * Math.abs(Math.cos(Math.toRadians(lat * 3 + lon)));
        double sun = Math.sin(Math.PI * (solarHour - 6) / 12);
        JsonObject cur = new JsonObject(), units = new JsonObject();
        cur.addProperty("time", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")
                .format(Instant.ofEpochSecond(now).atOffset(ZoneOffset.ofTotalSeconds(offset))));
        cur.addProperty("interval", 900);
        for (String v : q.getOrDefault("current", "").split(",")) {
            if (v.isBlank()) continue;
            double value;
            String unit;
            switch (forecast ? "f:" + v : "a:" + v) {
                case "f:temperature_2m": value = round(temperature, 10); unit = "°C"; break;
                case "f:relative_humidity_2m": value = humidity; unit = "%"; break;
                case "f:weather_code":
                    value = humidity >= 78 ? (temperature <= 0 ? 71 : 61) : humidity >= 70 ? 3 : humidity >= 60 ? 2 : humidity >= 55 ? 1 : 0;
                    unit = "wmo code"; break;
                case "f:wind_speed_10m":
                    boolean ms = "ms".equals(q.get("wind_speed_unit"));
                    value = round(ms ? windKmh / 3.6 : windKmh, 10); unit = ms ? "m/s" : "km/h"; break;
                case "a:pm2_5": value = round(pm25, 10); unit = "μg/m³"; break;
                case "a:uv_index": value = round(Math.max(0, 12 * Math.cos(Math.toRadians(lat)) * sun), 100); unit = ""; break;
                case "a:us_aqi": value = usAqi(round(pm25, 10)); unit = "USAQI"; break;
                // Only these seven variables exist here, so any other variable the real API knows
                // gives a 400 from this class.
                default: throw new IllegalArgumentException("Cannot initialize variable from invalid String value " + v);
            }
            cur.addProperty(v, value % 1 == 0 ? (Number) (long) value : value);
            units.addProperty(v, unit);
        }
        // The reply echoes the requested coordinates rather than a grid point. Unlike the real
        // forecast response, it carries no timezone, elevation or generationtime_ms fields.
        JsonObject out = new JsonObject();
        out.addProperty("latitude", lat);
        out.addProperty("longitude", lon);
        out.addProperty("utc_offset_seconds", offset);
        out.add("current_units", units);
        out.add("current", cur);
        return out;
    }

    /** US AQI of a PM2.5 value by the EPA breakpoints. */
    private static double usAqi(double pm25) {
        int i = 0;
        while (i < PM_HI.length - 1 && pm25 > PM_HI[i]) i++;
        return Math.round(AQI_LO[i] + (AQI_HI[i] - AQI_LO[i]) / (PM_HI[i] - PM_LO[i]) * (Math.min(pm25, PM_HI[i]) - PM_LO[i]));
    }

    private JsonObject search(Map<String, String> q) {
        String name = q.getOrDefault("name", "").trim().toLowerCase(Locale.ROOT);
        int count = Integer.parseInt(q.getOrDefault("count", "10"));
        boolean zh = "zh".equals(q.get("language"));
        JsonArray results = new JsonArray();
        for (int i = 0; i < places.size() && results.size() < count && name.length() >= 2; i++) {
            Place p = places.get(i);
            // Matching is a plain name prefix over the places held in memory, case-insensitive for
            // the English name, not a search of the real geocoding database.
            if (!p.en[0].toLowerCase(Locale.ROOT).startsWith(name) && !p.zh[0].startsWith(name)) continue;
            String[] n = zh ? p.zh : p.en;
            JsonObject r = new JsonObject();
            // Ids are list positions plus one, not the real service's place ids.
            r.addProperty("id", i + 1);
            r.addProperty("name", n[0]);
            r.addProperty("latitude", p.latitude);
            r.addProperty("longitude", p.longitude);
            r.addProperty("admin1", n[1]);
            r.addProperty("country", n[2]);
            results.add(r);
        }
        JsonObject out = new JsonObject();
        if (results.size() > 0) out.add("results", results);
        out.addProperty("generationtime_ms", 0.1);
        return out;
    }

    private static double round(double v, int scale) { return Math.round(v * scale) / (double) scale; }
}
