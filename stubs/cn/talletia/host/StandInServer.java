/*
 * Stand-in for the outside servers that the app calls, which can't be had here: the statistics and
 * feedback server (ZteCloundStatistic, ZteCloundFeed), the lyric server (huiting), the album-art
 * search and album pages (SosoImageSpider) and the top-ten feed. One small HTTP server on
 * 127.0.0.1 that records what it receives and computes each answer from the request and from a
 * folder of data it is given:
 *   lyrics/TRACK - ARTIST.lrc    a song's lyric
 *   albums/ALBUM - ARTIST.jpg    an album's picture
 *   topten.txt                   the feed, a line "SINGER - SONG|LINK" an entry; its pictures are
 *   topten/N.jpg                 numbered from 1, and sent streamed, without a length
 */
package cn.talletia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers each HTTP request from files in the data folder, choosing the reply by its path, and
 * keeps every request so that received can look it up later. handle reads the raw query into one
 * field map, decoded as GBK under /fcgi-bin and as UTF-8 elsewhere, then the UTF-8 body, whose
 * fields replace query fields of the same name; the path goes in under the key "path". It appends
 * the map to the shared list under the class lock, the same lock that start, serve and received
 * use. A missing file or an unknown path gets 404. answer sends an empty body with length -1, so
 * no body follows, and a streamed one with length 0, so it goes out chunked.
 */
public class StandInServer {
    private static HttpServer sServer;
    private static File sData = new File(System.getProperty("standin.data", "standin"));
    private static final List<Map<String, String>> sReceived = new ArrayList<Map<String, String>>();

    /** Starts the server on the port once; later calls keep the running one. */
    public static synchronized void start(int port) throws IOException {
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        sServer.createContext("/", StandInServer::handle);
        sServer.start();
    }

    /** The folder the answers come from. */
    public static synchronized void serve(File data) {
        sData = data;
    }

    /** The requests to this path so far, oldest first, each with its query and form fields. */
    public static synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
        for (Map<String, String> request : sReceived) {
            if (path.equals(request.get("path"))) {
                requests.add(request);
            }
        }
        return requests;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> request = new LinkedHashMap<String, String>();
        request.put("path", path);
        String query = exchange.getRequestURI().getRawQuery();
        fields(request, query, path.startsWith("/fcgi-bin") ? "GBK" : "UTF-8");
        fields(request, read(exchange.getRequestBody()), "UTF-8");
        synchronized (StandInServer.class) {
            sReceived.add(request);
        }
        System.out.println("stand-in server received " + request);

        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        File data;
        synchronized (StandInServer.class) {
            data = sData;
        }
        if (path.equals("/statistic") || path.equals("/feedback")) {
            answer(exchange, 200, "ok");
        } else if (path.equals("/zte/music/song_lyric.php")) {
            // the query is "TRACK$$$ARTIST"
            String[] song = request.getOrDefault("query", "").split("\\$\\$\\$");
            String name = song.length == 2 ? song[0] + " - " + song[1] : "";
            answer(exchange, 200, new File(data, "lyrics/" + name + ".lrc").isFile()
                    ? "{\"lrclink\":\"" + host + "/lrc/" + encode(name) + ".lrc\"}" : "{}");
        } else if (path.startsWith("/lrc/")) {
            file(exchange, new File(data, "lyrics/" + name(path, "/lrc/")), false);
        } else if (path.equals("/fcgi-bin/m.q")) {
            String wanted = request.getOrDefault("w", "");
            StringBuilder list = new StringBuilder("<ul class=\"album_list\">");
            File[] albums = new File(data, "albums").listFiles();
            for (int i = 0; albums != null && i < albums.length; i++) {
                String base = albums[i].getName().replaceFirst("\\.jpg$", "");
                String[] albumArtist = base.split(" - ", 2);
                if (albumArtist.length == 2 && !wanted.isEmpty() && albumArtist[0].contains(wanted)) {
                    list.append("<li><a href=\"http://music.soso.com/portal/albumn/").append(encode(base))
                            .append(".html\" title=\"").append(albumArtist[0]).append("\">").append(albumArtist[0])
                            .append("</a> <a title=\"").append(albumArtist[1]).append("\">").append(albumArtist[1])
                            .append("</a></li>");
                }
            }
            answer(exchange, 200, list.append("</ul>").toString());
        } else if (path.startsWith("/portal/albumn/")) {
            String base = name(path, "/portal/albumn/").replaceFirst("\\.html$", "");
            if (new File(data, "albums/" + base + ".jpg").isFile()) {
                answer(exchange, 200, "<div class=\"base_box\"><img src=\"http://music.soso.com/images/"
                        + encode(base) + ".jpg\"></div>");
            } else {
                answer(exchange, 404, "");
            }
        } else if (path.startsWith("/images/")) {
            file(exchange, new File(data, "albums/" + name(path, "/images/")), false);
        } else if (path.equals("/xmlfeed")) {
            feed(exchange, new File(data, "topten.txt"), host);
        } else if (path.startsWith("/topten/")) {
            file(exchange, new File(data, "topten/" + name(path, "/topten/")), true);
        } else {
            answer(exchange, 404, "");
        }
    }

    /** The RSS feed of the entries in the file, each with its numbered picture. */
    private static void feed(HttpExchange exchange, File entries, String host) throws IOException {
        if (!entries.isFile()) {
            answer(exchange, 404, "");
            return;
        }
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>");
        int n = 0;
        for (String line : Files.readAllLines(entries.toPath(), StandardCharsets.UTF_8)) {
            String[] entry = line.split("\\|", 2);
            if (entry.length == 2) {
                n++;
                rss.append("<item><title>").append(escape(entry[0])).append("</title><link>")
                        .append(escape(entry[1])).append("</link><media:thumbnail width=\"100\" url=\"")
                        .append(host).append("/topten/").append(n).append(".jpg\"/></item>");
            }
        }
        answer(exchange, 200, rss.append("</channel></rss>").toString());
    }

    private static void fields(Map<String, String> into, String text, String charset) throws IOException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
    }

    private static String name(String path, String prefix) throws IOException {
        return URLDecoder.decode(path.substring(prefix.length()), "UTF-8");
    }

    private static String encode(String name) throws IOException {
        return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Streamed, the answer carries no length. */
    private static void file(HttpExchange exchange, File file, boolean streamed) throws IOException {
        if (file.isFile()) {
            answer(exchange, 200, Files.readAllBytes(file.toPath()), streamed);
        } else {
            answer(exchange, 404, "");
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        answer(exchange, status, body.getBytes(StandardCharsets.UTF_8), false);
    }

    private static void answer(HttpExchange exchange, int status, byte[] body, boolean streamed) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : streamed ? 0 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
