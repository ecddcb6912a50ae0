package com.evredex.swappmarket.testing;

import android.net.LocalSocketAddress;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * A stand-in for what the free-traffic VPN talks to on a phone, which Robolectric lacks: its local
 * sockets create no socket ("socket not created") and its VpnService.Builder has no VPN system
 * service. The peer at the far end of the USB cable is a device; here it is a named in-memory peer
 * that the app's LocalSocket joins, and the VPN interface is a FIFO, so what goes into it comes out
 * of it again (a loopback interface). Tests install the two shadows with @Config(shadows = ...).
 */
public final class UsbTether {

    private static final Map<String, Peer> PEERS = new ConcurrentHashMap<>();

    private UsbTether() {
    }

    /** Listens on the local socket name, like a LocalServerSocket; the app's LocalSocket joins it. */
    public static Peer listen(String name) throws IOException {
        Peer peer = new Peer();
        PEERS.put(name, peer);
        return peer;
    }

    /** The far end of the socket: what the app writes arrives in {@link #in}; {@link #out} reaches the app. */
    public static final class Peer {
        private final Pipe toApp;
        private final Pipe fromApp;
        public final InputStream in;
        public final OutputStream out;

        Peer() throws IOException {
            toApp = Pipe.open();
            fromApp = Pipe.open();
            in = Channels.newInputStream(fromApp.source());
            out = Channels.newOutputStream(toApp.sink());
        }
    }

    @Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
    public static class ShadowLocalSocketImpl {
        private InputStream in;
        private OutputStream out;

        @Implementation
        public void create(int sockType) {
        }

        @Implementation
        protected void connect(LocalSocketAddress address, int timeout) throws IOException {
            Peer peer = PEERS.remove(address.getName());
            if (peer == null) {
                throw new IOException("Connection refused");
            }
            in = Channels.newInputStream(peer.toApp.source());
            out = Channels.newOutputStream(peer.fromApp.sink());
        }

        @Implementation
        protected InputStream getInputStream() throws IOException {
            if (in == null) {
                throw new IOException("socket not created");
            }
            return in;
        }

        @Implementation
        protected OutputStream getOutputStream() throws IOException {
            if (out == null) {
                throw new IOException("socket not created");
            }
            return out;
        }

        @Implementation
        public void close() throws IOException {
            if (in != null) {
                in.close();
                out.close();
            }
        }
    }

    @Implements(className = "android.net.VpnService$Builder")
    public static class ShadowVpnBuilder {
        @RealObject
        private VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() {
            File fifo = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("tun").toFile(),
                    UUID.randomUUID().toString());
            try {
                if (new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor() != 0) {
                    throw new IOException("mkfifo " + fifo);
                }
                return ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_WRITE);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
