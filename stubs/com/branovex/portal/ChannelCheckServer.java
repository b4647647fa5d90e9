package com.branovex.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the portal's channel check (a server, not rebuilt): answers
 * /api/v1/user/channel/check.json?channel_code=N from its list of channels, on 127.0.0.1. Starting
 * it points the JVM's HTTP proxy at it, so the app's URL stays as it is.
 */
public final class ChannelCheckServer implements HttpHandler {
    public static final int UNKNOWN_CHANNEL = 404;
    private final Map<String, Boolean> channels = new HashMap<String, Boolean>();
    private HttpServer server;

    public void addChannel(String channelCode, boolean thirdParty) {
        channels.put(channelCode, thirdParty);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/user/channel/check.json", this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String channel = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String param : query.split("&")) {
                if (param.startsWith("channel_code=")) {
                    channel = param.substring("channel_code=".length());
                }
            }
        }
        Boolean thirdParty = channels.get(channel);
        String body = thirdParty == null
                ? "{\"code\":" + UNKNOWN_CHANNEL + ",\"msg\":\"unknown channel\"}"
                : "{\"code\":0,\"ext\":{\"is_third\":" + thirdParty + "}}";
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
