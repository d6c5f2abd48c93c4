/*
 * Stand-in for the outside hosts the app calls (the weather relay, ipfind.co, the more-apps host, the
 * country-code host and the radar page host, whose page reports its layers through Android.returnAndroid),
 * served over HTTP on 127.0.0.1. Every answer is computed from the request: forecasts
 * from the coordinates and time asked, geocoding from a small city table. The consent SDK's calls (/devices/...)
 * are answered 200, printed and recorded in `received`. Run: java standin.StandInServer PORT
 * and start the app or tests with -Dweather.standin=http://127.0.0.1:PORT (read by UrlBuilder.route).
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    public static final String IPFIND_KEY = "standin-ipfind-key";
    static final String[][] CITIES = {
            {"Hanoi", "Ha Noi", "Vietnam", "VN", "21.0285", "105.8542"},
            {"Ho Chi Minh City", "Ho Chi Minh", "Vietnam", "VN", "10.8231", "106.6297"},
            {"London", "England", "United Kingdom", "GB", "51.5074", "-0.1278"},
            {"New York", "New York", "United States", "US", "40.7128", "-74.006"},
            {"San Francisco", "California", "United States", "US", "37.7749", "-122.4194"},
            {"Sydney", "New South Wales", "Australia", "AU", "-33.8688", "151.2093"},
            {"Tokyo", "Tokyo", "Japan", "JP", "35.6762", "139.6503"},
            {"Paris", "Ile-de-France", "France", "FR", "48.8566", "2.3522"},
            {"Moscow", "Moscow", "Russia", "RU", "55.7558", "37.6173"},
            {"Reykjavik", "Capital Region", "Iceland", "IS", "64.1466", "-21.9426"},
            {"Cairo", "Cairo Governorate", "Egypt", "EG", "30.0444", "31.2357"},
            {"Rio de Janeiro", "Rio de Janeiro", "Brazil", "BR", "-22.9068", "-43.1729"}};

    /** The consent SDK's calls (api.location.example): "METHOD path app-key body", in arrival order. */
    public final List<String> received = java.util.Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final String[] home;

    private StandInServer(int port, String homeCity) throws IOException {
        home = findCity(homeCity);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, System.getProperty("standin.city", "Hanoi"));
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int code = 200;
        String body;
        if (path.endsWith("/api.php")) {
            body = relay(new String(Base64.getUrlDecoder().decode(query.get("param")), StandardCharsets.UTF_8));
        } else if (path.equals("/me")) {
            // Only the fixed IPFIND_KEY passes, and the answer is always the home city (system
            // property standin.city, default Hanoi) whatever address the request came from,
            // whereas the real ipfind.co locates the caller's IP.
            boolean valid = IPFIND_KEY.equals(query.get("auth"));
            code = valid ? 200 : 401;
            body = valid ? ipLocation() : "{\"error\":\"Invalid auth key\"}";
        } else if (path.endsWith("/moreapp.php")) {
            body = json(map("moreapp", "Weather Forecast Apps"));
        } else if (path.startsWith("/devices/")) {
            String call = exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("x-beintoo-auth")
                    + " " + new String(readAllBytes(exchange.getRequestBody()), StandardCharsets.UTF_8);
            received.add(call);
            System.out.println(call);
            body = "{}";
        } else if (path.equals("/pep/gcc")) {
            body = home[3];
        } else if (path.endsWith("/apiv2/weather.php")) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            body = radarPage(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng")), query.get("overlay"));
        } else {
            code = 404;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String relay(String q) {
        String type = parseQuery(q.substring(0, q.indexOf("&request="))).get("type");
        String upstream = q.substring(q.indexOf("&request=") + "&request=".length());
        String answer;
        if ("1".equals(type)) {
            answer = IPFIND_KEY;
        } else if (upstream.contains("/geocode/")) {
            answer = geocode(parseQuery(upstream.substring(upstream.indexOf('?') + 1)));
        } else {
            String[] point = upstream.substring(upstream.lastIndexOf('/') + 1).split("\\?")[0].split(",");
            double lat = Double.parseDouble(point[0]), lng = Double.parseDouble(point[1]);
            answer = Math.abs(lat) > 90 || Math.abs(lng) > 180
                    ? json(map("code", 400, "error", "The given location is invalid."))
                    : Forecast.build(lat, lng, point.length > 2 ? Long.parseLong(point[2]) : System.currentTimeMillis() / 1000, point.length > 2);
        }
        return Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8));
    }

    private String geocode(Map<String, String> params) {
        List<Object> results = new ArrayList<>();
        if (params.containsKey("latlng")) {
            String[] p = params.get("latlng").split(",");
            // Reverse geocoding here always gives exactly one result, the nearest of the twelve
            // table cities however far away, whereas the real Geocoding API describes the address
            // at the point itself.
            results.add(place(nearest(Double.parseDouble(p[0]), Double.parseDouble(p[1]))));
        } else {
            // Forward geocoding matches only table city names found, case-insensitively, inside
            // the address text, and any other address gives ZERO_RESULTS, whereas the real
            // Geocoding API resolves arbitrary addresses.
            String wanted = params.get("address").toLowerCase();
            for (String[] city : CITIES) {
                if (wanted.contains(city[0].toLowerCase())) results.add(place(city));
            }
        }
        return json(map("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    private static Map<String, Object> place(String[] c) {
        return map("formatted_address", c[0] + ", " + c[1] + ", " + c[2],
                "address_components", Arrays.asList(
                        map("long_name", c[0], "short_name", c[0], "types", Arrays.asList("locality", "political")),
                        map("long_name", c[1], "short_name", c[1], "types", Arrays.asList("administrative_area_level_1", "political")),
                        map("long_name", c[2], "short_name", c[3], "types", Arrays.asList("country", "political"))),
                "geometry", map("location", map("lat", Double.parseDouble(c[4]), "lng", Double.parseDouble(c[5]))),
                "types", Arrays.asList("locality", "political"));
    }

    private String ipLocation() {
        return json(map("ip_address", "127.0.0.1", "country", home[2], "country_code", home[3], "city", home[0],
                "region", home[1], "latitude", Double.parseDouble(home[4]), "longitude", Double.parseDouble(home[5])));
    }

    static String[] nearest(double lat, double lng) {
        String[] best = CITIES[0];
        double bestDistance = Double.MAX_VALUE;
        for (String[] city : CITIES) {
            double dLat = Math.toRadians(Double.parseDouble(city[4]) - lat);
            double dLng = Math.toRadians(Double.parseDouble(city[5]) - lng);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(Double.parseDouble(city[4]))) * Math.pow(Math.sin(dLng / 2), 2);
            if (h < bestDistance) {
                bestDistance = h;
                best = city;
            }
        }
        return best;
    }

    private static String[] findCity(String name) {
        for (String[] city : CITIES) {
            if (city[0].equalsIgnoreCase(name)) return city;
        }
        return CITIES[0];
    }

    static final String[] RADAR_LAYERS = {"wind", "rain", "temp", "clouds", "rh", "pressure", "waves", "currents"};

    static String radarPage(double lat, double lng, String overlay) {
        String layer = Arrays.asList(RADAR_LAYERS).contains(overlay) ? overlay : RADAR_LAYERS[0];
        return "<!DOCTYPE html><html><body style='background:#263238;color:#fff'><p id='v'></p><script>"
                + "var W={lat:" + lat + ",lng:" + lng + ",overlay:'" + layer + "',metric:'',overlays:{},"
                + "maps:{setView:function(p){W.lat=p[0];W.lng=p[1];show();}},store:{set:function(k,x){W[k]=x;show();}}};"
                + "function show(){document.getElementById('v').textContent=W.lat+','+W.lng+' '+W.overlay+' '+W.metric;}"
                + json(Arrays.asList(RADAR_LAYERS)) + ".forEach(function(k){W.overlays[k]={setMetric:function(m){W.metric=m;show();}};});"
                + "show();window.onload=function(){if(window.Android)Android.returnAndroid(JSON.stringify({layouts:"
                + "Object.keys(W.overlays).map(function(k){return {name:k};})}));};</script></body></html>";
    }

    private static byte[] readAllBytes(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new LinkedHashMap<>();
        if (query == null) return result;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            try {
                result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                result.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return result;
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) result.put((String) keyValues[i], keyValues[i + 1]);
        return result;
    }

    static String json(Object value) {
        return new Gson().toJson(value);
    }
}
