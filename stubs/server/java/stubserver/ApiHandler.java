// Stand-in for the real market server: one API command, request bytes and token in, response message out.
package stubserver;

import com.google.protobuf.MessageLite;

/** Handles one command; body is the raw request message, token the X-YK-TOKEN header ("" when absent). */
@FunctionalInterface
public interface ApiHandler {
    MessageLite handle(byte[] body, String token) throws Exception;
}
