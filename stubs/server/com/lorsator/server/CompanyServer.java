/*
 * Stand-in for the company's web server (server_url, list_server_url, update_url), which cannot be
 * had here. It serves the files under stubs/web on localhost: a directory answers with its
 * index.html, a file without a known ending is sent as JSON.
 */
package com.lorsator.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class CompanyServer {

    public static final int PORT = 18080;

    private final HttpServer mServer;

    /**
     * Starts serving pRoot on localhost:PORT.
     */
    public CompanyServer(final File pRoot) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", (HttpExchange pExchange) -> {
            File file = new File(pRoot, pExchange.getRequestURI().getPath());
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }
            if (!file.getCanonicalPath().startsWith(pRoot.getCanonicalPath()) || !file.isFile()) {
                pExchange.sendResponseHeaders(404, -1);
                pExchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            pExchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "application/json");
            pExchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = pExchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] pArgs) throws IOException {
        new CompanyServer(new File(pArgs.length > 0 ? pArgs[0] : "stubs/web"));
        System.out.println("Serving on http://localhost:" + PORT);
    }
}
