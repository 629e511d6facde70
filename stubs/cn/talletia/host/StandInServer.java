/*
 * Stand-in for the outside servers that the app calls, which can't be had here: the statistics and
 * feedback server (ZteCloundStatistic, ZteCloundFeed). One small HTTP server on 127.0.0.1 that
 * answers each request from what it is given and records what it receives.
 */
package cn.talletia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    private static HttpServer sServer;
    private static final List<Map<String, String>> sReceived = new ArrayList<Map<String, String>>();

    /** Starts the server on the port once; later calls keep the running one. */
    public static synchronized void start(int port) throws IOException {
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        sServer.createContext("/statistic", StandInServer::record);
        sServer.createContext("/feedback", StandInServer::record);
        sServer.start();
    }

    /** The forms posted to this path so far, oldest first. */
    public static synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> forms = new ArrayList<Map<String, String>>();
        for (Map<String, String> form : sReceived) {
            if (path.equals(form.get("path"))) {
                forms.add(form);
            }
        }
        return forms;
    }

    private static void record(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("path", exchange.getRequestURI().getPath());
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        synchronized (StandInServer.class) {
            sReceived.add(form);
        }
        System.out.println("stand-in server received " + form);
        answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
