/*
 * Runs a loopback HTTP server on a port the system picks, so tests can send real requests and read
 * what arrived. Each body is decoded as UTF-8 and queued in arrival order. The reply text is "got
 * " plus the body's byte count, sent under whatever status is set when the request is handled.
 */
package com.megvii.sdk;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A local HTTP receiver on 127.0.0.1 that keeps each request body and answers with a status. */
public class LocalReceiver {
    public final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    public final HttpServer server;
    /**
     * Volatile because tests change it while the server's handler thread reads it.
     */
    public volatile int status = 200;

    public LocalReceiver() throws Exception {
        // Port 0 takes any free port; url() reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[4096];
            // Reads until read returns -1 (or 0), and only then queues the whole body.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            bodies.add(body.toString("UTF-8"));
            byte[] answer = ("got " + body.size()).getBytes();
            // The declared length is the reply's byte count, which must be sent before the body is
            // written.
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
