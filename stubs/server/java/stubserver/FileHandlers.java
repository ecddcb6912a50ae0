// Stand-in for the real market server: APK downloads (HEAD, byte ranges), the down.do redirect and images.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Handlers of the plain HTTP listener (also mounted on the HTTPS one). */
final class FileHandlers {

    private static final Pattern APK_PATH = Pattern.compile("/apk/(\\d{1,9})\\.apk");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)", Pattern.CASE_INSENSITIVE);

    private final MarketServer server;

    FileHandlers(MarketServer server) {
        this.server = server;
    }

    private static boolean getOrHead(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        if ("GET".equals(method) || "HEAD".equals(method)) {
            return true;
        }
        ex.getResponseHeaders().set("Allow", "GET, HEAD");
        Http.empty(ex, 405);
        return false;
    }

    /** GET|HEAD /apk/{id}.apk with single byte ranges. */
    void apk(HttpExchange ex) throws IOException {
        try {
            Matcher m = APK_PATH.matcher(ex.getRequestURI().getPath());
            byte[] data = m.matches() ? server.apks().bytes(Integer.parseInt(m.group(1))) : null;
            if (data == null) {
                Http.empty(ex, 404);
                return;
            }
            if (!getOrHead(ex)) {
                return;
            }
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            String rangeHeader = ex.getRequestHeaders().getFirst("Range");
            if (!Http.isHead(ex)) {
                server.apkRequests().add(Integer.parseInt(m.group(1)), rangeHeader);
            }
            long[] range = parseRange(rangeHeader, data.length);
            if (range == null) {
                send(ex, 200, data, 0, data.length);
            } else if (range.length == 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                Http.empty(ex, 416);
            } else {
                int start = (int) range[0];
                int end = (int) range[1];
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
                send(ex, 206, data, start, end - start + 1);
            }
        } finally {
            ex.close();
        }
    }

    /** Http.send, or the body in 4 KiB chunks with the throttle's pause after each. */
    private void send(HttpExchange ex, int code, byte[] data, int offset, int length) throws IOException {
        long pause = server.apkRequests().pauseMillis();
        if (pause <= 0 || Http.isHead(ex)) {
            Http.send(ex, code, data, offset, length);
            return;
        }
        ex.sendResponseHeaders(code, length);
        try (OutputStream os = ex.getResponseBody()) {
            for (int at = offset; at < offset + length; at += ApkRequests.CHUNK) {
                os.write(data, at, Math.min(ApkRequests.CHUNK, offset + length - at));
                os.flush();
                try {
                    Thread.sleep(pause);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Range header of one range: null = serve everything (no header, other units, several ranges
     * or bad syntax); empty = unsatisfiable (start past the end, start after end, or "-0");
     * else {start, end} inclusive, end clamped to the last byte.
     */
    static long[] parseRange(String header, long length) {
        if (header == null) {
            return null;
        }
        Matcher m = RANGE.matcher(header.trim());
        if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            return null;
        }
        long start;
        long end;
        try {
            if (m.group(1).isEmpty()) {
                long suffix = Long.parseLong(m.group(2));
                if (suffix == 0 || length == 0) {
                    return new long[0];
                }
                start = Math.max(0, length - suffix);
                end = length - 1;
            } else {
                start = Long.parseLong(m.group(1));
                end = m.group(2).isEmpty() ? length - 1 : Long.parseLong(m.group(2));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        if (start >= length || start > end) {
            return new long[0];
        }
        return new long[] {start, Math.min(end, length - 1)};
    }

    /** GET|HEAD /down.do?to={apk path or URL}&...: 302 to the APK URL. */
    void downDo(HttpExchange ex) throws IOException {
        try {
            if (!"/down.do".equals(ex.getRequestURI().getPath())) {
                Http.empty(ex, 404);
                return;
            }
            if (!getOrHead(ex)) {
                return;
            }
            String to = Http.query(ex).get("to");
            if (to == null || to.isEmpty()) {
                Http.empty(ex, 404);
                return;
            }
            String location = to.startsWith("http://") || to.startsWith("https://")
                    ? to
                    : server.httpBase() + (to.startsWith("/") ? to.substring(1) : to);
            ex.getResponseHeaders().set("Location", location);
            Http.empty(ex, 302);
        } finally {
            ex.close();
        }
    }

    /** GET|HEAD /img/{anything}.png: a small PNG of one colour chosen from the path. */
    void image(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/img/") || !path.endsWith(".png") || path.length() <= "/img/.png".length()) {
                Http.empty(ex, 404);
                return;
            }
            if (!getOrHead(ex)) {
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "image/png");
            Http.send(ex, 200, Png.forKey(path, 64, 64));
        } finally {
            ex.close();
        }
    }
}
