/*
 * Looks for peers on the local network by opening a TCP connection to port 4567 on every address
 * that shares the first three dotted parts of the device's site-local address, with each attempt
 * on its own thread. A successful connect starts a ReceiveThread that passes incoming text to the
 * MessageListener, stores the socket under its IP and starts a PingTask. If one ping to that host
 * exits with status 0, sendAndReceive writes a "scan" line naming the host and device model, reads
 * one reply line, then closes and drops that socket. The fields socket, receiveThread,
 * inputStream, running and connected are shared by all connect threads and hold whichever host was
 * handled last; stop closes those and every socket still in the map.
 */
package com.evredex.swappmarket.ui.lanscan;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LanScanner {

    private final int port = 4567;
    private MessageListener listener;
    private Socket socket = null;
    private boolean connected = false;
    private boolean logEnabled = true;
    private boolean running = false;
    private ReceiveThread receiveThread = null;
    private Process pingProcess = null;
    private Runtime runtime = Runtime.getRuntime();
    /**
     * Maps each connected host IP to its socket. It is concurrent because every ConnectTask and
     * PingTask runs on its own thread. An entry lives from a successful connect until
     * sendAndReceive removes it.
     */
    private final Map<String, Socket> sockets = new ConcurrentHashMap<>();

    public final String tag = this.getClass().getSimpleName();

    public LanScanner() {
    }

    /**
     * Only the most recent receive thread is flagged and interrupted; a read blocked on a socket
     * wakes when that socket is closed below, not from the interrupt. Each close failure is
     * printed and the remaining closes still run.
     */
    public void stop() {
        if (receiveThread != null) {
            running = false;
            receiveThread.interrupt();
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        for (Socket s : sockets.values()) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void scanSubnet() {
        String localAddress = getLocalAddress();
        String subnet = localAddress.substring(0, localAddress.lastIndexOf(".") + 1);
        for (int i = 1; i < 255; i++) {
            String ip = subnet + i;
            new Thread(new ConnectTask(ip)).start();
        }

    }

    private class ConnectTask implements Runnable {

        public String ip;

        public ConnectTask(String ip) {
            this.ip = ip;
        }

        @Override
        public void run() {
            try {
                Socket su = new Socket();
                su.setReuseAddress(true);
                // No timeout is passed, so this blocks until the connect succeeds or the system
                // gives up; a failure only logs in the catch below.
                su.connect(new InetSocketAddress(ip, port));
                connected = true;
                running = true;
                receiveThread = new ReceiveThread(su);
                receiveThread.start();
                if (logEnabled) {
                    Log.e(tag, "----connected success----");
                }
                // sendAndReceive looks this host's socket up by ip, so it must be stored before
                // PingTask starts.
                socket = su;
                sockets.put(ip, su);
                new Thread(new PingTask(ip)).start();
            } catch (Exception e) {
                if (logEnabled) {
                    Log.e(tag, "----connected failure----" + e.toString());
                }
            }
        }
    }

    private class PingTask implements Runnable {

        public String ip;

        public PingTask(String ip) {
            this.ip = ip;
        }

        @Override
        public void run() {

            // One echo request (-c 1) with a half-second deadline (-w 0.5), so unreachable hosts
            // fail fast.
            String curRtt = "ping -c 1 -w 0.5 " + ip;
            String ip = this.ip;
            String content =  "scan"+"" + ip + " ( " + Build.MODEL + " ) ";
            Process pingProcess = null;
            try {
                pingProcess =
                    runtime.exec(curRtt);
                int ret = pingProcess.waitFor();
                // the message is only sent when ping exits with status 0
                if (ret == 0) {
                    if(logEnabled){
                        Log.e(tag, "----send success----"+content);
                    }
                    String ss = sendAndReceive(ip,content);
                    // A reply is only logged when it contains "OK"; other replies are dropped and
                    // the listener is not called.
                    if(ss!=null){
                        if(ss!=null&&ss.contains("OK")&&logEnabled){
                            Log.e(tag, ss);
                        }
                    }
                }
            } catch (Exception e) {
                if (logEnabled) {
                    Log.e(tag, "----send failure----" + e.toString());
                }
            }finally {
                if (pingProcess != null) {
                    // Destroying the process in finally ends it even when waitFor is interrupted
                    // or throws.
                    pingProcess.destroy();
                }
            }
        }
    }

    /**
     * Sends content as one line and returns the first reply line, or null on failure or end of
     * stream. The socket of that host is closed afterwards either way.
     */
    private String  sendAndReceive(String ip,String content) {
        String ss=null;
        // With no entry for this ip, socket is null, getOutputStream throws inside the try, and
        // the method returns null.
        Socket socket = sockets.get(ip);
        try {
            PrintWriter outSocket = new PrintWriter(socket.getOutputStream());
            outSocket.println(content);
            outSocket.flush();
            InputStreamReader inputStreamReader = new InputStreamReader(socket.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
             // Blocks until a newline or end of stream, since no read timeout is set on the
             // socket.
             ss = bufferedReader.readLine();
        } catch (Exception e) {
            if (logEnabled) {
                Log.e(tag, "----send failure----" + e.toString());
            }
        }finally {
            try {
                if (socket != null) {
                    // The two-argument remove drops the entry only while it still maps to this
                    // exact socket.
                    sockets.remove(ip, socket);
                    socket.close();
                }
            } catch (Exception e) {
                if (logEnabled) {
                    Log.e(tag, "----send failure----" + e.toString());
                }
            }
        }
        return ss;
    }


    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Called on the ReceiveThread, not on the thread that set the listener.
     */
    public interface MessageListener {
        void onMessage(String msg);
    }

    /**
     * The stream most recently opened by any ReceiveThread, kept so stop can close it.
     */
    private InputStream inputStream = null;

    private class ReceiveThread extends Thread {

        private byte[] buffer;
        private InputStream in;

        ReceiveThread(Socket socket) {
            try {
                // If getInputStream throws, in stays null and run exits without reading.
                inputStream = in = socket.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            String readStr = null;
            while (in != null) {
                // A fresh zero-filled buffer matters because the whole 1024 bytes are decoded, not
                // just the count read; for a 5-byte read of "hello", the 1019 trailing zero bytes
                // become NUL characters that trim strips, leaving "hello".
                buffer = new byte[1024];
                try {
                    if (in.read(buffer) == -1) {
                        break;
                    }
                    readStr = (new String(buffer, "UTF-8")).trim();
                    // A "close" message ends the loop without reaching the listener.
                    if ("close".equals(readStr)) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                if (listener != null) {
                    listener.onMessage(readStr);
                }
            }
        }
    }

    /**
     * Returns the first non-loopback site-local address found, in interface enumeration order, or
     * null when none exists or the interfaces cannot be listed.
     */
    public String getLocalAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress.isSiteLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

}
