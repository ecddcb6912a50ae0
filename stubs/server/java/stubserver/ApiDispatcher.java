// Stand-in for the real market server: POST /api/{cmd} dispatch to the registered command handlers.
package stubserver;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Answers 200 application/x-protobuf; 404 unknown command, 405 not POST, 400 unreadable request, 500 handler failure. */
final class ApiDispatcher implements HttpHandler {

    static final String TOKEN_HEADER = "X-YK-TOKEN";
    private static final Pattern PATH = Pattern.compile("/api/(\\d{1,9})");

    private final MarketServer server;
    private final Map<Integer, ApiHandler> handlers;

    ApiDispatcher(MarketServer server, Map<Integer, ApiHandler> handlers) {
        this.server = server;
        this.handlers = handlers;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Matcher m = PATH.matcher(ex.getRequestURI().getPath());
            if (!m.matches()) {
                Http.empty(ex, 404);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", "POST");
                Http.empty(ex, 405);
                return;
            }
            int cmd = Integer.parseInt(m.group(1));
            byte[] body = ex.getRequestBody().readAllBytes();
            String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
            if (token == null) {
                token = "";
            }
            server.addCall(new ApiCall(cmd, token, body));
            ApiHandler handler = handlers.get(cmd);
            if (handler == null) {
                Http.empty(ex, 404);
                return;
            }
            MessageLite res;
            try {
                res = handler.handle(body, token);
            } catch (InvalidProtocolBufferException e) {
                Http.text(ex, 400, "bad request message: " + e.getMessage());
                return;
            } catch (Exception e) {
                Http.text(ex, 500, String.valueOf(e));
                return;
            }
            byte[] out = res == null ? new byte[0] : res.toByteArray();
            ex.getResponseHeaders().set("Content-Type", "application/x-protobuf");
            Http.send(ex, 200, out);
        } finally {
            ex.close();
        }
    }
}
