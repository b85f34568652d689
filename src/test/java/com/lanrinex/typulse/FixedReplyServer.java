/*
 * Runs an in-process JDK HTTP server on a free loopback port and points the static
 * HttpUtil.baseUrl at it. App code under test then talks to it until the field is set again, which
 * holds even after stop is called.
 */
package com.lanrinex.typulse;

import com.lanrinex.typulse.tyusbsdk.pulse.net.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A report server whose result polls (every GET) get one given reply; every POST (session, save)
 * succeeds. Takes HttpUtil.baseUrl; the OSS storage stays where it was.
 */
public class FixedReplyServer {
    /**
     * Counts GET requests; the server's handler thread increments it while the test thread reads
     * it, hence the atomic.
     */
    public final AtomicInteger polls = new AtomicInteger();
    private final HttpServer server;

    public FixedReplyServer(String pollReply) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean poll = "GET".equals(exchange.getRequestMethod());
            if (poll) {
                polls.incrementAndGet();
            }
            // Every non-GET request gets the fixed {"code":"200",...,"data":"s-1"} reply; the
            // length sent in the headers must equal the body's byte count.
            byte[] body = (poll ? pollReply : "{\"code\":\"200\",\"message\":\"ok\",\"data\":\"s-1\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        HttpUtil.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }
}
