package com.velrovio.hexa.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the outside servers that the app talks to, which can't be had here: the public-IP
 * lookup (GET /ip), the IP-location lookup (GET /iplocation), the event-reporting server (POST
 * /events), the feedback server (POST /feedback) and the search-suggestion server (GET /suggest?q=).
 * One handler per endpoint.
 * What is posted is kept, printed, and listed again by a GET on the same path.
 * Start: java stubs/com/velrovio/hexa/stubserver/StubServer.java [port]   (default 8787); then
 * point the app's setting pref_server_url at http://this-machine:port.
 */
public class StubServer {

    private final HttpServer mServer;
    /** What each storing endpoint received, by path, oldest first. */
    private final Map<String, List<String>> mReceived = new ConcurrentHashMap<>();

    public StubServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(port), 0);
        mServer.createContext("/ip", new IpHandler());
        mServer.createContext("/iplocation", new IpLocationHandler());
        mServer.createContext("/events", new StoreHandler());
        mServer.createContext("/feedback", new StoreHandler());
        mServer.createContext("/suggest", new SuggestHandler());
        mServer.start();
    }

    public String getUrl() {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    /** The bodies posted to path so far. */
    public List<String> received(String path) {
        List<String> bodies = mReceived.get(path);
        return bodies == null ? new ArrayList<String>() : new ArrayList<>(bodies);
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("Stub server at " + server.getUrl());
    }

    static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /** GET /ip: the caller's address, as this server sees it. */
    static class IpHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            answer(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress());
        }
    }

    /**
     * GET /iplocation: "latitude,longitude" of the caller's address, from a small table of address
     * prefixes of its own, the longest prefix winning; 404 when none fits.
     */
    static class IpLocationHandler implements HttpHandler {

        /** Address prefix, latitude, longitude. */
        private static final String[][] PLACES = {
                {"127.", "51.5074", "-0.1278"},
                {"10.", "48.8566", "2.3522"},
                {"192.168.", "52.5200", "13.4050"},
                {"0:0:0:0:0:0:0:1", "51.5074", "-0.1278"},
                {"203.0.113.", "-33.8688", "151.2093"},
        };

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            String[] best = null;
            for (String[] place : PLACES) {
                if (ip.startsWith(place[0]) && (best == null || place[0].length() > best[0].length())) {
                    best = place;
                }
            }
            if (best == null) {
                answer(exchange, 404, "");
            } else {
                answer(exchange, 200, best[1] + "," + best[2]);
            }
        }
    }

    /** GET /suggest?q=text: the words of its own list that start with the text, one a line. */
    static class SuggestHandler implements HttpHandler {
        private static final String[] WORDS = {"weather", "weather tomorrow", "weather radar",
                "news", "news today", "maps", "music", "movies near me", "translate", "recipes",
                "restaurants near me", "football scores", "flights", "hotels", "time zones"};

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String query = exchange.getRequestURI().getRawQuery();
            String text = query != null && query.startsWith("q=")
                    ? URLDecoder.decode(query.substring(2), "UTF-8").toLowerCase(Locale.ROOT) : "";
            StringBuilder answer = new StringBuilder();
            for (String word : WORDS) {
                if (word.startsWith(text)) {
                    answer.append(word).append('\n');
                }
            }
            answer(exchange, 200, answer.toString());
        }
    }

    /** POST keeps the body (one event, one feedback) under the path; GET lists them, one a line. */
    class StoreHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getHttpContext().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = body(exchange);
                mReceived.computeIfAbsent(path, k -> new CopyOnWriteArrayList<String>()).add(body);
                System.out.println(path + " " + body);
                answer(exchange, 200, "");
            } else {
                StringBuilder list = new StringBuilder();
                for (String body : received(path)) {
                    list.append(body).append('\n');
                }
                answer(exchange, 200, list.toString());
            }
        }
    }
}
