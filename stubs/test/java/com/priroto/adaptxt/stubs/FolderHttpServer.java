package com.priroto.adaptxt.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the outside servers the app talks to (the add-on store, Facebook's Graph API,
 * Twitter's API): a small HTTP server on 127.0.0.1 that serves the files of one folder. GET and
 * HEAD answer with Content-Length, Last-Modified and a quoted MD5 ETag, as a store does; a byte
 * range gets 206. A path with no file is served from the file of that path plus ".json" (the
 * Graph's "me" from me.json, "me/posts" from me/posts.json), so a test or run lays out the JSON
 * answers as files. A missing file gets 404. A POST's body is appended as a line to the file of
 * its path plus ".posted" (read back with getPosts); the answer is the path's file when there is
 * one (Twitter's OAuth tokens), else the made object: the posted fields, "id" (the count of posts
 * to that path) and "text" (a tweet's "status").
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

    /** The bodies posted to path (e.g. "/me/feed"), form-encoded, oldest first. */
    public List<String> getPosts(String path) throws IOException {
        File posted = new File(mRoot, path + ".posted");
        return posted.isFile() ? Files.readAllLines(posted.toPath()) : new ArrayList<String>();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(mRoot, path).getCanonicalFile();
            if (!file.isFile()) {
                file = new File(mRoot, path + ".json").getCanonicalFile();
            }
            String method = exchange.getRequestMethod();
            if (!file.getPath().startsWith(mRoot.getPath() + File.separator)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if ("POST".equals(method)) {
                File posted = new File(mRoot, path + ".posted");
                posted.getParentFile().mkdirs();
                byte[] post = exchange.getRequestBody().readAllBytes();
                Files.write(posted.toPath(), Arrays.asList(new String(post, "UTF-8")), StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND);
                if (!file.isFile()) {
                    // The made object: the form's fields and an id; a tweet's status is also its text.
                    JSONObject made = new JSONObject().put("id", String.valueOf(getPosts(path).size()));
                    for (String field : new String(post, "UTF-8").split("&")) {
                        String[] pair = field.split("=", 2);
                        if (pair.length == 2) {
                            made.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
                        }
                    }
                    if (made.has("status")) {
                        made.put("text", made.get("status"));
                    }
                    byte[] answer = made.toString().getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, answer.length);
                    exchange.getResponseBody().write(answer);
                    exchange.getResponseBody().close();
                    return;
                }
                method = "GET";
            }
            if (!file.isFile() || !("GET".equals(method) || "HEAD".equals(method))) {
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
