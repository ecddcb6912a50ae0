package com.evredex.swappmarket.ui.lanscan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A text, a status and a file sent to a peer over a loopback socket arrive intact. */
public class SocketTransferTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServerSocket server;
    private final ExecutorService peer = Executors.newSingleThreadExecutor();
    private final SocketTransfer transfer = SocketTransfer.getInstance();

    @Before
    public void listen() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    @After
    public void close() throws Exception {
        peer.shutdownNow();
        server.close();
    }

    private Socket connect() throws Exception {
        return new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
    }

    @Test
    public void textAndStatusReachThePeer() throws Exception {
        Future<String> text = peer.submit(() -> transfer.receiveText(server.accept()));
        transfer.sendText("你好 peer\nsecond line", connect());
        assertEquals("你好 peer\nsecond line\n", text.get(10, TimeUnit.SECONDS));

        Future<String> status = peer.submit(() -> transfer.receiveText(server.accept()));
        transfer.sendStatus(SocketTransfer.STATUS_OK, connect());
        assertEquals(SocketTransfer.STATUS_OK + "\n", status.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void fileReachesThePeerWithItsBytes() throws Exception {
        byte[] data = new byte[12345];
        new Random(7).nextBytes(data);
        File source = tmp.newFile("app.apk");
        Files.write(source.toPath(), data);
        File dir = tmp.newFolder("in");

        Future<?> received = peer.submit(() -> {
            transfer.receiveFile(dir.getPath() + File.separator, server.accept());
            return null;
        });
        transfer.sendFile(source.getPath(), connect());
        received.get(10, TimeUnit.SECONDS);

        assertArrayEquals(data, Files.readAllBytes(new File(dir, "clientapp.apk").toPath()));
    }

    @Test
    public void fileCutShortByThePeerIsNotKept() throws Exception {
        File dir = tmp.newFolder("in");
        Future<?> received = peer.submit(() -> {
            transfer.receiveFile(dir.getPath() + File.separator, server.accept());
            return null;
        });
        try (Socket s = connect(); DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            out.writeUTF("app.apk");
            out.writeLong(12345);
            out.write(new byte[100]);
        }
        received.get(10, TimeUnit.SECONDS);

        assertFalse("a file the sender broke off is not kept", new File(dir, "clientapp.apk").exists());
    }
}
