package com.priroto.adaptxt.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the outside servers the app downloads from (the add-on store): a small HTTP
 * server on 127.0.0.1 that serves the files of one folder. GET and HEAD answer with
 * Content-Length, Last-Modified and a quoted MD5 ETag, as a store does; a byte range gets 206.
 * A missing file gets 404.
 */
public class FolderHttpServer {

    private final HttpServer mServer;
    private final File mRoot;

    public FolderHttpServer(File root) throws IOException {
        mRoot = root.getCanonicalFile();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The base address, e.g. http://127.0.0.1:41234 */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            File file = new File(mRoot, exchange.getRequestURI().getPath()).getCanonicalFile();
            String method = exchange.getRequestMethod();
            if (!file.getPath().startsWith(mRoot.getPath() + File.separator) || !file.isFile()
                    || !("GET".equals(method) || "HEAD".equals(method))) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            int from = 0;
            int to = body.length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                String[] parts = range.substring(6).split("-", 2);
                from = Integer.parseInt(parts[0]);
                if (parts.length > 1 && !parts[1].isEmpty()) {
                    to = Math.min(to, Integer.parseInt(parts[1]));
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
            SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                md5.append(String.format("%02x", b));
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(file.lastModified())));
            exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            int length = to - from + 1;
            int status = range != null ? 206 : 200;
            if ("HEAD".equals(method)) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
                exchange.sendResponseHeaders(status, -1);
            } else {
                exchange.sendResponseHeaders(status, length);
                OutputStream out = exchange.getResponseBody();
                out.write(body, from, length);
                out.close();
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }
}
