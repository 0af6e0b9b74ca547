// Stand-in for the podcast API (api.podcastapp.example, api.galtetro.com), the news feeds and the
// media host, none of which can be had here. A JDK HttpServer on 127.0.0.1 that the JVM uses as
// its HTTP proxy (http.proxyHost / http.proxyPort), so the app's own URLs reach it unchanged.
// It answers from api-data.json beside it and keeps comments and likes in memory while it runs.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * handle routes each request: the media host's paths go to media, a request with a feed parameter
 * gets the RSS built from news, and one with function waits LATENCY_MILLIS and gets api's JSON, or
 * a 400 for an unknown name; anything else gets a 404, and a RuntimeException a 500. The query and
 * any POST body merge into one parameter map, with the body winning on duplicate keys. api is
 * synchronized, so comment and like writes to mData and mLikes run one at a time. select writes
 * derived fields into the stored audio objects themselves, and page cuts lists by pageSize, with
 * pages counted from 1.
 */
public class ApiServer implements HttpHandler {

    private static final String MEDIA_HOST = "media.podcastapp.example";
    /**
     * A remote API answers after a network round trip, never at once.
     */
    private static final long LATENCY_MILLIS = 100;

    private final HttpServer mServer;
    private final JsonObject mData;
    private final int mPageSize;
    private final Set<String> mLikes = new HashSet<String>();

    private ApiServer(int port) throws IOException {
        mData = new JsonParser().parse(new InputStreamReader(resource("api-data.json"), "UTF-8")).getAsJsonObject();
        mPageSize = mData.get("pageSize").getAsInt();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    /**
     * Starts the stand-in on a free port and points the JVM's HTTP proxy at it.
     */
    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.mServer.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return server;
    }

    /**
     * Stops answering; the proxy setting stays, so the app's requests then fail to connect.
     */
    public void stop() {
        mServer.stop(0);
    }

    /**
     * The data the stand-in answers from; changes show in the next answers.
     */
    public JsonObject data() {
        return mData;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            Map<String, String> params = parse(uri.getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
            }
            if (MEDIA_HOST.equals(host)) {
                media(exchange, uri.getPath(), params);
            } else if (params.containsKey("feed")) {
                send(exchange, 200, "application/rss+xml", rss().getBytes("UTF-8"));
            } else if (params.containsKey("function")) {
                Thread.sleep(LATENCY_MILLIS);
                JsonElement answer = api(params.get("function"), params);
                if (answer == null) {
                    send(exchange, 400, "text/plain", "unknown function".getBytes("UTF-8"));
                } else {
                    send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes("UTF-8"));
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private synchronized JsonElement api(String function, Map<String, String> params) {
        if ("getPodcastsByWordsAndFilters".equals(function)) {
            List<JsonObject> podcasts = select("podcasts", "channelid", params.get("idChannel"));
            for (JsonObject podcast : podcasts) {
                podcast.addProperty("numaudios", select("audios", "podcastid", podcast.get("id").getAsString()).size());
            }
            return page(podcasts, params);
        } else if ("getAudiosByPodcast".equals(function)) {
            List<JsonObject> audios = select("audios", "podcastid", params.get("idPodcast"));
            Collections.sort(audios, descending("uplodateTimestamp"));
            return page(audios, params);
        } else if ("getFeaturedAudios".equals(function)) {
            return page(select("audios", "featured", "true"), params);
        } else if ("getComments".equals(function)) {
            List<JsonObject> comments = select("comments", "audioid", params.get("idAudio"));
            Collections.sort(comments, descending("timestamp"));
            return page(comments, params);
        } else if ("getCommentPermission".equals(function)) {
            JsonObject codes = mData.getAsJsonObject("commentPermission");
            String audioId = params.get("idAudio");
            JsonObject answer = new JsonObject();
            answer.add("code", codes.has(audioId) ? codes.get(audioId) : codes.get("default"));
            return answer;
        } else if ("commentAudio".equals(function)) {
            return comment(params);
        } else if ("addToLike".equals(function)) {
            return like(params);
        }
        return null;
    }

    private JsonObject comment(Map<String, String> params) {
        JsonObject audio = find("audios", params.get("idAudio"));
        String text = params.get("text");
        if (audio == null || text == null || text.trim().isEmpty()) {
            return stat("error", null);
        }
        JsonArray comments = mData.getAsJsonArray("comments");
        long now = System.currentTimeMillis() / 1000;
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextId(comments));
        comment.addProperty("audioid", audio.get("id").getAsLong());
        comment.addProperty("text", text);
        comment.addProperty("datepost", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(now * 1000)));
        comment.addProperty("timestamp", Math.max(now, latest(comments) + 1));
        comment.addProperty("userid", Long.parseLong(params.get("session")));
        // A session's user has no name nor avatar here: the API's avatar address then names no file.
        comment.addProperty("userimage", "http://" + MEDIA_HOST + "/avatars/.jpg");
        comments.add(comment);
        return stat("ok", null);
    }

    private JsonObject like(Map<String, String> params) {
        JsonObject audio = find("audios", params.get("audiolist"));
        if (audio == null) {
            return stat("error", "unknown_audio");
        }
        if (!mLikes.add(params.get("session") + ":" + params.get("audiolist"))) {
            return stat("error", "already_liked");
        }
        audio.addProperty("numrecommends", audio.get("numrecommends").getAsInt() + 1);
        return stat("ok", null);
    }

    private static JsonObject stat(String stat, String errorcode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("stat", stat);
        if (errorcode != null) {
            answer.addProperty("errorcode", errorcode);
        }
        return answer;
    }

    /**
     * Audio files: a download link answers a redirect to the plain file, which answers its bytes.
     * A playlist names the stream of the same name.
     */
    private void media(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if ("APP_DOWNLOAD".equals(params.get("source"))) {
            exchange.getResponseHeaders().add("Location", "http://" + MEDIA_HOST + path);
            send(exchange, 302, "text/plain", new byte[0]);
        } else if (path.endsWith(".m3u")) {
            String stream = "http://" + MEDIA_HOST + path.substring(0, path.length() - 4) + ".mp3";
            send(exchange, 200, "audio/x-mpegurl", ("#EXTM3U\n#EXTINF:-1,Radio\n" + stream + "\n").getBytes("UTF-8"));
        } else if (path.endsWith(".mp3")) {
            send(exchange, 200, "audio/mpeg", readAll(resource("sample.mp3")));
        } else if (path.endsWith(".png")) {
            send(exchange, 200, "image/png", readAll(resource("image.png")));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private String rss() {
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(escape(mData.get("feedTitle").getAsString())).append("</title>");
        for (JsonElement element : mData.getAsJsonArray("news")) {
            JsonObject item = element.getAsJsonObject();
            xml.append("<item><title>").append(escape(item.get("title").getAsString()))
                    .append("</title><link>").append(escape(item.get("link").getAsString()))
                    .append("</link><description>").append(escape(item.get("description").getAsString()))
                    .append("</description><pubDate>").append(item.has("timestamp") ? rfc822.format(new Date(item.get("timestamp").getAsLong() * 1000)) : "")
                    .append("</pubDate></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private List<JsonObject> select(String list, String field, String value) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonElement element : mData.getAsJsonArray(list)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(field) && item.get(field).getAsString().equals(value)) {
                result.add(withDerivedFields(list, item));
            }
        }
        return result;
    }

    /**
     * Audios carry their podcast's and channel's names, their comment count and their links;
     * the data holds each once.
     */
    private JsonObject withDerivedFields(String list, JsonObject item) {
        if ("audios".equals(list)) {
            String id = item.get("id").getAsString();
            JsonObject podcast = find("podcasts", item.get("podcastid").getAsString());
            item.addProperty("podcasttitle", podcast.get("name").getAsString());
            item.addProperty("channeltitle", podcast.get("channelname").getAsString());
            item.addProperty("numcomments", select("comments", "audioid", id).size());
            item.addProperty("file", "http://" + MEDIA_HOST + "/audio/" + id + ".mp3");
            item.addProperty("image", "http://" + MEDIA_HOST + "/images/audio" + id + ".png");
            item.addProperty("thumbnail", "http://" + MEDIA_HOST + "/images/audio" + id + "_small.png");
            item.addProperty("shareurl", "http://www.podcastapp.example/audio/" + id);
        }
        return item;
    }

    private JsonObject find(String list, String id) {
        for (JsonElement element : mData.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray page(List<JsonObject> items, Map<String, String> params) {
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
        JsonArray answer = new JsonArray();
        for (int i = (page - 1) * mPageSize; i >= 0 && i < items.size() && i < page * mPageSize; i++) {
            answer.add(items.get(i));
        }
        return answer;
    }

    private static Comparator<JsonObject> descending(final String field) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get(field).getAsLong(), a.get(field).getAsLong());
            }
        };
    }

    private static long nextId(JsonArray items) {
        long max = 0;
        for (JsonElement element : items) {
            max = Math.max(max, element.getAsJsonObject().get("id").getAsLong());
        }
        return max + 1;
    }

    private static long latest(JsonArray comments) {
        long max = 0;
        for (JsonElement element : comments) {
            max = Math.max(max, element.getAsJsonObject().get("timestamp").getAsLong());
        }
        return max;
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static InputStream resource(String name) {
        return ApiServer.class.getResourceAsStream(name);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
