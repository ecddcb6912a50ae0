// Stand-in for the real market server: one API request as received, kept for tests.
package stubserver;

/** A received POST /api/{cmd}, in arrival order. */
public final class ApiCall {
    public final int cmd;
    public final String token;
    public final byte[] body;

    ApiCall(int cmd, String token, byte[] body) {
        this.cmd = cmd;
        this.token = token;
        this.body = body;
    }

    @Override
    public String toString() {
        return "ApiCall{cmd=" + cmd + ", token=" + token + ", " + body.length + " bytes}";
    }
}
