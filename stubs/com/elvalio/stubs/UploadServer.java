package com.elvalio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the switch's picture and file server (HTTP on a loopback port; GroupsAndPresence
 * names it in X-Picture-Url and gives the picture hashes). Keeps what is uploaded in memory.
 *   POST /picture?username=&password= (the JPEG) -> 200, the user's picture; its hash is the MD5 (hex),
 *     which GroupsAndPresence then NOTIFYs to the user's watchers.
 *   GET /picture/NUMBER -> the picture, or 404.
 *   POST /file?username=&password=&name=FILENAME -> 200, body the file's URL /file/ID/FILENAME.
 *   GET /file/ID/FILENAME -> the file, or 404. Uploads by unknown users or with a wrong password: 403.
 */
final class UploadServer {
    final SwitchServer switchServer;
    final GroupsAndPresence presence;
    final Map<String, byte[]> stored = new HashMap<String, byte[]>();
    private final HttpServer http;

    UploadServer(GroupsAndPresence presence) {
        this.presence = presence;
        switchServer = presence.server;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", this::handle);
        http.start();
    }

    String url(String path) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/" + path;
    }

    synchronized String hash(String number) throws Exception {
        byte[] picture = stored.get("/picture/" + number);
        return picture == null ? "" : String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(picture)));
    }

    void close() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply = new byte[0];
        int status = 404;
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&"))
            query.put(pair.split("=", 2)[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        SwitchServer.User user;
        synchronized (switchServer) {
            user = switchServer.users.get(query.get("username"));
        }
        synchronized (this) {
            if (exchange.getRequestMethod().equals("GET")) {
                if (stored.containsKey(path)) {
                    reply = stored.get(path);
                    status = 200;
                }
            } else {
                status = 403;
                if (user != null && user.password.equals(query.get("password"))) {
                    String key = path.equals("/picture") ? "/picture/" + query.get("username")
                            : "/file/" + Long.toHexString(System.nanoTime()) + "/" + query.get("name");
                    stored.put(key, read(exchange.getRequestBody()));
                    reply = url(key.substring(1)).getBytes("UTF-8");
                    status = 200;
                }
            }
        }
        if (status == 200 && path.equals("/picture")) {
            synchronized (switchServer) {
                presence.pictureChanged(query.get("username"));
            }
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
