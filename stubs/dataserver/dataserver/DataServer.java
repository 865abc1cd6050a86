// Stand-in for the app's data server, which can't be had here: a small HTTP server on the JDK's
// com.sun.net.httpserver, on a free loopback port. It reads its races from races.json beside it
// and computes every answer from that data and the request. The app keeps its own host names:
// runs point the JVM's http.proxyHost and http.proxyPort at this server (useAsProxy), and it
// answers by the request's path.
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class DataServer {
    private static final String DEFAULT_DATE = "2000-01-01";

    private final JSONObject data;
    private final List<JSONObject> races = new ArrayList<>();
    private final Map<String, byte[]> databases = new HashMap<>();
    private HttpServer server;
    /** How long the speed-test image's body comes after its headers. */
    public volatile int imageDelayMillis;

    public DataServer() throws IOException, JSONException {
        try (InputStream in = DataServer.class.getResourceAsStream("races.json")) {
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        JSONArray list = data.getJSONArray("races");
        for (int i = 0; i < list.length(); i++) {
            races.add(list.getJSONObject(i));
        }
    }

    /** Starts on a free loopback port and points the JVM's HTTP proxy at it. */
    public DataServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a race in the data file's form, or replaces the one with the same key. */
    public synchronized void put(JSONObject race) throws JSONException {
        for (int i = 0; i < races.size(); i++) {
            if (key(races.get(i)).equals(key(race))) {
                races.set(i, race);
                return;
            }
        }
        races.add(race);
    }

    /** The SQLite file that the next updates of that year send whole, Base64 encoded. */
    public synchronized void putDatabase(int year, byte[] file) {
        databases.put(String.valueOf(year), file);
    }

    private static String key(JSONObject race) throws JSONException {
        return race.getString("track") + "/" + race.getString("date") + "/" + race.getInt("number") + "/"
                + race.getString("dayEvening");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/Data.cfm/Yearbook/Updates/")) {
                String year = path.substring(path.lastIndexOf('/') + 1);
                JSONObject deltas = changes(year, query.get("dt"));
                byte[] database = databases.remove(year);
                JSONObject body = new JSONObject()
                        .put("database", database == null ? "" : Base64.getEncoder().encodeToString(database))
                        .put("deltas", deltas);
                send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/Data.cfm/Yearbook/Races")) {
                send(exchange, 200, "application/json",
                        changes(null, query.get("dt")).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/Data.cfm/Yearbook/")) {
                JSONObject race = find(query);
                if (race == null) {
                    send(exchange, 404, "text/plain", "No such race".getBytes(StandardCharsets.UTF_8));
                } else if (path.endsWith("/Results/Race")) {
                    send(exchange, 200, "application/json", expand(race).toString().getBytes(StandardCharsets.UTF_8));
                } else if (path.endsWith("/Results/Chart")) {
                    send(exchange, 200, "application/pdf", chart(expand(race)));
                } else if (path.endsWith("/Video/Replay/Progressive")) {
                    send(exchange, 200, "application/json", replay(race).toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            } else if (path.equals("/mobile/speedtest.jpg")) {
                send(exchange, 200, "image/jpeg", new byte[59917], imageDelayMillis);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    /** Races of the year (all years when null) changed after since, with the newest change date. */
    private JSONObject changes(String year, String since) throws JSONException {
        String from = since == null ? DEFAULT_DATE : since;
        String newest = from;
        JSONArray list = new JSONArray();
        for (JSONObject race : races) {
            if (year != null && !race.getString("date").startsWith(year + "-")) {
                continue;
            }
            String changed = race.getString("changed");
            if (changed.compareTo(newest) > 0) {
                newest = changed;
            }
            if (changed.compareTo(from) > 0) {
                list.put(expand(race));
            }
        }
        return new JSONObject().put("date", newest).put("races", list);
    }

    /** The race that tk, cy, rd, rn and de name, or null. */
    private JSONObject find(Map<String, String> query) throws JSONException {
        for (JSONObject race : races) {
            JSONObject track = data.getJSONObject("tracks").getJSONObject(race.getString("track"));
            if (track.getString("identity").equals(query.get("tk")) && track.getString("country").equals(query.get("cy"))
                    && race.getString("date").equals(query.get("rd"))
                    && String.valueOf(race.getInt("number")).equals(query.get("rn"))
                    && race.getString("dayEvening").equals(query.get("de")) && !race.getBoolean("delete")) {
                return race;
            }
        }
        return null;
    }

    /** The race as the app reads it: keys resolved to whole tracks, horses and people. */
    private JSONObject expand(JSONObject race) throws JSONException {
        String[] date = race.getString("date").split("-");
        JSONObject out = new JSONObject()
                .put("delete", race.getBoolean("delete"))
                .put("number", race.getInt("number"))
                .put("dayEvening", race.getString("dayEvening"))
                .put("name", race.getString("name"))
                .put("sortName", race.getString("sortName"))
                .put("purse", race.getDouble("purse"))
                .put("grade", race.getString("grade"))
                .put("nonbetting", race.getBoolean("nonbetting"))
                .put("date", new JSONObject().put("year", Integer.parseInt(date[0]))
                        .put("month", Integer.parseInt(date[1])).put("day", Integer.parseInt(date[2])))
                .put("track", data.getJSONObject("tracks").getJSONObject(race.getString("track")))
                .put("exoticPayoffs", race.getJSONArray("exoticPayoffs"));
        JSONObject video = race.optJSONObject("video");
        if (video != null) {
            out.put("video", video);
        }
        JSONArray starters = new JSONArray();
        JSONArray given = race.getJSONArray("starters");
        for (int i = 0; i < given.length(); i++) {
            JSONObject s = given.getJSONObject(i);
            int finish = s.getInt("finish");
            starters.put(new JSONObject()
                    .put("horse", data.getJSONObject("horses").getJSONObject(s.getString("horse")))
                    .put("jockey", person(s.getString("jockey")))
                    .put("trainer", person(s.getString("trainer")))
                    .put("owner", person(s.getString("owner")))
                    .put("programNumber", s.getString("programNumber"))
                    .put("finishPosition", finish).put("officialPosition", finish).put("mutuelPosition", finish)
                    .put("disqualified", false)
                    .put("winPayoff", s.optDouble("win", 0)).put("placePayoff", s.optDouble("place", 0))
                    .put("showPayoff", s.optDouble("show", 0)));
        }
        out.put("starters", starters);
        JSONArray scratches = new JSONArray();
        given = race.getJSONArray("scratches");
        for (int i = 0; i < given.length(); i++) {
            JSONObject s = given.getJSONObject(i);
            scratches.put(new JSONObject()
                    .put("horse", data.getJSONObject("horses").getJSONObject(s.getString("horse")))
                    .put("scratchReason", s.getString("scratchReason")));
        }
        return out.put("scratches", scratches);
    }

    private JSONObject person(String key) throws JSONException {
        return data.getJSONObject("people").getJSONObject(key);
    }

    /** Provider "R" streams from the replay host; other providers are pages of their own. */
    private static JSONObject replay(JSONObject race) throws JSONException {
        JSONObject video = race.optJSONObject("video");
        if (video == null) {
            return new JSONObject().put("available", false).put("provider", "").put("providerName", "").put("url", "");
        }
        String name = race.getString("track") + "-" + race.getString("date") + "-" + race.getInt("number");
        String url = "R".equals(video.getString("provider"))
                ? "http://replay.yearbook.example/progressive/" + name + ".mp4"
                : "http://video.provider.example/watch?race=" + name;
        return new JSONObject().put("available", true).put("provider", video.getString("provider"))
                .put("providerName", video.getString("providerName")).put("url", url);
    }

    /** A one-page PDF listing the race and its order of finish. */
    private static byte[] chart(JSONObject race) throws JSONException {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 40 800 Td 16 TL ");
        text.append(line(race.getString("name") + " - " + race.getJSONObject("track").getString("name")));
        JSONArray starters = race.getJSONArray("starters");
        for (int i = 0; i < starters.length(); i++) {
            JSONObject s = starters.getJSONObject(i);
            text.append(line(s.getInt("finishPosition") + ". " + s.getJSONObject("horse").getString("name")));
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String line(String s) {
        return "(" + s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") ' ";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        send(exchange, status, type, body, 0);
    }

    /** Sends the headers, then the body delayMillis later. */
    private static void send(HttpExchange exchange, int status, String type, byte[] body, int delayMillis)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            Thread.sleep(delayMillis);
            out.write(body);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
