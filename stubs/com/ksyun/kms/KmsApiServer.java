// Stand-in for the KMS API server (the licence server that hands out the keys the short-video kit
// signs its calls with). It runs on 127.0.0.1 and refuses every action: each request, whatever its
// X-KMS-Action, gets HTTP 403 and an Error named AccessDenied, never data. Point the kit at it with
// the system property ksvs.api.url set to getUrl().
package com.ksyun.kms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class KmsApiServer {
    private final HttpServer server;
    private final AtomicInteger requestCount = new AtomicInteger();

    private KmsApiServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts a server on a free port of 127.0.0.1.
     */
    public static KmsApiServer start() throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final KmsApiServer kms = new KmsApiServer(httpServer);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                kms.refuse(exchange);
            }
        });
        httpServer.start();
        return kms;
    }

    private void refuse(HttpExchange exchange) throws IOException {
        int requestId = requestCount.incrementAndGet();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) {
            // the body is read and dropped: no action is carried out
        }
        String action = exchange.getRequestHeaders().getFirst("X-KMS-Action");
        action = action == null ? "the request" : action.replaceAll("[^A-Za-z0-9]", "");
        String body = "{\"RequestId\":\"" + requestId + "\",\"Error\":{\"Code\":\"AccessDenied\","
                + "\"Message\":\"The licence server refuses " + action + "\"}}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(403, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * The base URL, e.g. "http://127.0.0.1:41234/".
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * How many requests have been answered (and refused) so far.
     */
    public int getRequestCount() {
        return requestCount.get();
    }

    public void stop() {
        server.stop(0);
    }
}
