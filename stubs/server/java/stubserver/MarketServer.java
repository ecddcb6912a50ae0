// Stand-in for the real market server: HTTPS API listener plus plain HTTP listener for APKs and images, on 127.0.0.1.
package stubserver;

import com.evredex.yukusoft.assist.proto.msg.client.Common;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The market server stand-in. The API (POST /api/{cmd}) answers on both listeners; /apk/, /img/ and
 * /down.do too, while the URLs in messages point at the plain HTTP listener.
 */
public final class MarketServer {

    public static final String KEYSTORE_PASSWORD = "changeit";
    /** System property naming the PKCS12 key store; default: classpath /server.p12, else stubs/server/server.p12 found from the working directory up. */
    public static final String KEYSTORE_PROPERTY = "stubserver.keystore";
    private static final String HOST = "127.0.0.1";

    private final Catalogue catalogue;
    private final Users users;
    private final Apks apks;
    private final ApkRequests apkRequests = new ApkRequests();
    private final Map<Integer, ApiHandler> handlers = new ConcurrentHashMap<>();
    private final List<Common.PhoneCaptureReq> reports = new ArrayList<>();
    private final List<ApiCall> calls = new ArrayList<>();
    private final ExecutorService executor;
    private final HttpsServer https;
    private final HttpServer http;
    private final Msgs msgs;
    private final FlowCommands flow;

    private MarketServer(Path dataDir, int httpsPort, int httpPort) throws IOException, GeneralSecurityException {
        catalogue = Catalogue.load(dataDir);
        users = Users.load(dataDir);
        apks = new Apks(catalogue);

        InetAddress host = InetAddress.getByName(HOST);
        https = HttpsServer.create(new InetSocketAddress(host, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        try {
            http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        } catch (IOException e) {
            https.stop(0);
            throw e;
        }
        msgs = new Msgs(httpBase(), apks);

        new CoreCommands(this).register();
        new HomeCommands(this).register();
        new ManagerCommands(this).register();
        new AccountCommands(this).register();
        (flow = new FlowCommands(this)).register();
        new GiftCommands(this, dataDir).register();
        new SearchCommands(this).register();
        new BrowseCommands(this, dataDir).register();
        new DetailCommands(this, dataDir).register();
        new CommentCommands(this).register();
        new ScanCommands(this).register();

        FileHandlers files = new FileHandlers(this);
        addRoute("/api/", new ApiDispatcher(this, handlers));
        addRoute("/apk/", files::apk);
        addRoute("/img/", files::image);
        addRoute("/down.do", files::downDo);

        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "market-stub");
            t.setDaemon(true);
            return t;
        });
        https.setExecutor(executor);
        http.setExecutor(executor);
        https.start();
        http.start();
    }

    /** Both listeners on free ports, data from the classpath (or stubs/server/data found from the working directory). */
    public static MarketServer start() throws IOException, GeneralSecurityException {
        return start(null, 0, 0);
    }

    /** Port 0 = any free port. */
    public static MarketServer start(int httpsPort, int httpPort) throws IOException, GeneralSecurityException {
        return start(null, httpsPort, httpPort);
    }

    /** dataDir holds the data files (catalogue, users, details, gifts, cities .tsv); null = classpath root, else stubs/server/data found from the working directory. */
    public static MarketServer start(Path dataDir, int httpsPort, int httpPort) throws IOException, GeneralSecurityException {
        if (dataDir == null && Tsv.class.getResource("/" + Catalogue.FILE) == null) {
            dataDir = find("stubs/server/data");
        }
        return new MarketServer(dataDir, httpsPort, httpPort);
    }

    /** Adds (or, for later steps, replaces) the handler of one command. */
    public void register(int cmd, ApiHandler handler) {
        handlers.put(cmd, handler);
    }

    /** Mounts a handler on both listeners. */
    public void addRoute(String pathPrefix, HttpHandler handler) {
        https.createContext(pathPrefix, handler);
        http.createContext(pathPrefix, handler);
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** "https://127.0.0.1:PORT/". */
    public String httpsBase() {
        return "https://" + HOST + ":" + httpsPort() + "/";
    }

    /** "http://127.0.0.1:PORT/". */
    public String httpBase() {
        return "http://" + HOST + ":" + httpPort() + "/";
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
        executor.shutdownNow();
    }

    public Catalogue catalogue() {
        return catalogue;
    }

    public Users users() {
        return users;
    }

    public Apks apks() {
        return apks;
    }

    /** The check-in commands' state: the SMS codes sent, the exchange stock. */
    public FlowCommands flow() {
        return flow;
    }

    public ApkRequests apkRequests() {
        return apkRequests;
    }

    public Msgs msgs() {
        return msgs;
    }

    /** LOG_DATA reports in arrival order (a copy). */
    public List<Common.PhoneCaptureReq> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /** Every POST /api/{number} received, known command or not, in arrival order (a copy). */
    public List<ApiCall> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    void addReport(Common.PhoneCaptureReq req) {
        synchronized (reports) {
            reports.add(req);
        }
    }

    void addCall(ApiCall call) {
        synchronized (calls) {
            calls.add(call);
        }
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] password = KEYSTORE_PASSWORD.toCharArray();
        try (InputStream in = openKeyStore()) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static InputStream openKeyStore() throws IOException {
        String prop = System.getProperty(KEYSTORE_PROPERTY);
        if (prop != null && !prop.isEmpty()) {
            return Files.newInputStream(Paths.get(prop));
        }
        InputStream in = MarketServer.class.getResourceAsStream("/server.p12");
        if (in != null) {
            return in;
        }
        return Files.newInputStream(find("stubs/server/server.p12"));
    }

    /** Looks for relative from the working directory and from where these classes were loaded, walking up. */
    private static Path find(String relative) throws FileNotFoundException {
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(MarketServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | RuntimeException e) {
            // no code source: the working directory only
        }
        for (Path start : starts) {
            for (Path dir = start; dir != null; dir = dir.getParent()) {
                Path p = dir.resolve(relative);
                if (Files.exists(p)) {
                    return p;
                }
            }
        }
        throw new FileNotFoundException(relative + " (searched up from " + starts + ")");
    }

    /** Arguments: [httpsPort [httpPort [dataDir]]]; prints the HTTPS and the HTTP base URL, one a line, then serves until killed. */
    public static void main(String[] args) throws Exception {
        int httpsPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        Path dataDir = args.length > 2 ? Paths.get(args[2]) : null;
        MarketServer server = start(dataDir, httpsPort, httpPort);
        CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            done.countDown();
        }));
        System.out.println(server.httpsBase());
        System.out.println(server.httpBase());
        System.out.flush();
        done.await();
    }
}
