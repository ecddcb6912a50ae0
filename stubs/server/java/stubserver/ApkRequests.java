// Stand-in for the real market server: a record of the APK requests it served and an optional throttle.
package stubserver;

import java.util.ArrayList;
import java.util.List;

/** What GET /apk/ was asked (app id and Range header) and how slowly it answers. */
public final class ApkRequests {

    /** One GET of an APK: the app id and its Range header (null without one). */
    public static final class Request {
        public final int appId;
        public final String range;

        Request(int appId, String range) {
            this.appId = appId;
            this.range = range;
        }
    }

    static final int CHUNK = 4096;

    private final List<Request> requests = new ArrayList<>();
    private volatile long pauseMillis;

    synchronized void add(int appId, String range) {
        requests.add(new Request(appId, range));
    }

    public synchronized List<Request> of(int appId) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) {
            if (r.appId == appId) {
                out.add(r);
            }
        }
        return out;
    }

    /** Pause after every 4 KiB of APK body; 0 (the default) serves at full speed. */
    public void throttle(long millisPerChunk) {
        pauseMillis = millisPerChunk;
    }

    long pauseMillis() {
        return pauseMillis;
    }
}
