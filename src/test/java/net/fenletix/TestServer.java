/*
 * Runs a local HTTP server for tests that records each request and replies with a status, headers
 * and body the test sets beforehand. One handler on "/" serves every path: it reads the request
 * body, keeps the request headers, appends a summary line and then writes the current answer. The
 * fields are volatile or concurrent because the handler runs on the server's thread while the test
 * thread reads and changes them.
 */
package net.fenletix;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on 127.0.0.1 that records each request and gives the answer set beforehand. */
public final class TestServer implements AutoCloseable {
    /** "METHOD /path body" for each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, String> answerHeaders = new ConcurrentHashMap<>();
    public volatile Headers lastHeaders;
    public volatile int status = 200;
    public volatile byte[] answer = new byte[0];
    private final HttpServer server;

    public TestServer(String answer) throws IOException {
        this.answer = answer.getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which port() and url() then report.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            lastHeaders = exchange.getRequestHeaders();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            answerHeaders.forEach(exchange.getResponseHeaders()::add);
            // The answer is read once, so the declared length and the bytes written always match,
            // even if the test replaces the answer mid-request; a length of -1 tells HttpServer
            // there is no body.
            byte[] out = this.answer;
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
