// Stand-in for the real market server: small helpers for writing HTTP answers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Sets Content-Length explicitly (also on HEAD, where the JDK server leaves it out). */
final class Http {

    private Http() {
    }

    static boolean isHead(HttpExchange ex) {
        return "HEAD".equals(ex.getRequestMethod());
    }

    /** Sends data (or only its length on HEAD); the caller closes the exchange. */
    static void send(HttpExchange ex, int code, byte[] data) throws IOException {
        send(ex, code, data, 0, data.length);
    }

    static void send(HttpExchange ex, int code, byte[] data, int offset, int length) throws IOException {
        if (isHead(ex)) {
            ex.getResponseHeaders().set("Content-Length", Integer.toString(length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        // length 0 would mean chunked to the JDK server; -1 means no body
        ex.sendResponseHeaders(code, length == 0 ? -1 : length);
        if (length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data, offset, length);
            os.close();
        }
    }

    static void empty(HttpExchange ex, int code) throws IOException {
        if (isHead(ex)) {
            ex.getResponseHeaders().set("Content-Length", "0");
        }
        ex.sendResponseHeaders(code, -1);
    }

    static void text(HttpExchange ex, int code, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Decoded query parameters; the first value wins. */
    static Map<String, String> query(HttpExchange ex) {
        return params(ex.getRequestURI().getRawQuery());
    }

    /** The url-encoded request body, decoded; the first value wins. */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        return params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.putIfAbsent(decode(k), decode(v));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
