/*
 * Creates and caches OkHttp clients that add protobuf and token headers and trust only the server
 * certificate bundled as a raw resource. getClient keeps one 10-second client, and
 * getClientWithTimeout keeps one client for the last timeout it was asked for. Both build through
 * createClient, which calls createSslSocketFactory on every build and reads the trustManager field
 * that this call sets.
 */
package com.evredex.swappmarket.network;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.utils.NetworkUtils;
import com.evredex.swappmarket.utils.ResourceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * OkHttp客户端工厂类
 */
public class HttpClientFactory {
    public static final int DEFAULT_TIMEOUT_SECONDS = 60;

    /**
     * Built on the first getClient call and shared after that.
     */
    public static OkHttpClient client;
    /**
     * Holds only the client for the most recent timeout; asking for a different timeout replaces
     * it.
     */
    public static OkHttpClient clientWithTimeout;

    public static OkHttpClient getClient() {
        if (client == null) {
            client = createClient(10, client);
        }
        return client;
    }

    public static OkHttpClient getClientWithTimeout(int timeoutSecond) {
        // The connect timeout is stored in milliseconds, so the seconds are scaled: asking for 30
        // compares against 30000, reuses the client on a match and rebuilds it after, say, an
        // earlier call with 60.
        if (clientWithTimeout == null || clientWithTimeout.connectTimeoutMillis() != timeoutSecond * 1000) {
            clientWithTimeout = createClient(timeoutSecond, null);
        }
        return clientWithTimeout;
    }

    /**
     * Builds a new client with the given connect timeout when curClient is null, otherwise returns
     * curClient unchanged; the class lock stops two threads from running the builder body at once.
     */
    private static OkHttpClient createClient(int timeoutSecond, OkHttpClient curClient) {

        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.NONE);

        if (curClient == null) {
            synchronized (HttpClientFactory.class) {
                if (curClient == null) {
                    //http cache (not attached to the client)
                    File cacheDirectory = new File(SWApplication.getAppContext().getExternalCacheDir(), "HttpCache");
                    // 100 * 1024 * 1024 = 104857600 bytes, a 100 MiB limit for the folder under
                    // the external cache directory.
                    int cacheSize = 100 * 1024 * 1024;
                    okhttp3.Cache cache = new okhttp3.Cache(cacheDirectory, cacheSize);

                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(timeoutSecond, TimeUnit.SECONDS)
                            .addInterceptor(loggingInterceptor)
                            .hostnameVerifier(new AcceptAllHostnameVerifier())
                            .sslSocketFactory(createSslSocketFactory(), trustManager)
                            .retryOnConnectionFailure(true)
                            .addInterceptor(new Interceptor() {
                                        @Override
                                        public Response intercept(Interceptor.Chain chain) throws IOException {
                                            Request origin = chain.request();
                                            Request request = origin.newBuilder()
                                                    .addHeader("Content-Type", "application/x-protobuf")
                                                    .addHeader("Accept", "application/x-protobuf")
                                                    .addHeader("X-YK-TOKEN", AppRuntime.getUserName())
                                                    .build();

                                            return chain.proceed(request);
                                        }
                                    }
                            );

                    // Only a 90-second client also sets write and read timeouts; any other value,
                    // such as 10 or 60, changes the connect timeout alone.
                    if (timeoutSecond == 90) {
                        //同时设置另外两项超时
                        builder.writeTimeout(timeoutSecond, TimeUnit.SECONDS)
                                .readTimeout(timeoutSecond, TimeUnit.SECONDS);
                    }

                    curClient = builder.build();

                }
            }
        }
        return curClient;
    }

    private static Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            if (!NetworkUtils.isNetworkAvailable(SWApplication.getAppContext())) {
                request = request.newBuilder()
                        .cacheControl( CacheControl.FORCE_CACHE)
                        .build();
            }

            Response response = chain.proceed(request);
            Response result;
            if (NetworkUtils.isNetworkAvailable(SWApplication.getAppContext())) {
                String cacheControl = request.cacheControl().toString();
                result = response.newBuilder()
                        .header("Cache-Control", cacheControl)
                        .removeHeader("Pragma")
                        .build();
            } else {
                result = response.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + 60)
                        .removeHeader("Pragma")
                        .build();
            }
            return result;
        }
    };

    public static final int CACHE_STALE_SECONDS = 60 * 60 * 24 * 7; //7 days in seconds

    public static final String CACHE_CONTROL_MAX_AGE_PREFIX = "Cache-Control: public, max-age=";

    public static final String CACHE_CONTROL_ONLY_IF_CACHED = "only-if-cached, max-stale=" + CACHE_STALE_SECONDS;

    public static final String CACHE_CONTROL_MAX_AGE_ZERO = "max-age=" + 0;//表示强制刷新


    //以下为https配置
    private static X509TrustManager trustManager;

    /**
     * Builds a TLS socket factory whose trust store holds only the certificate read from the raw
     * resource, stored under the alias "ca". The trust managers come from that store and are
     * wrapped before the TLS context is initialised. On any caught exception it prints the trace
     * and returns null, leaving trustManager as it was.
     */
    public static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // 使用 raw 中的证书
            InputStream caInput = ResourceUtils.getResources().openRawResource(R.raw.a_yukusoft_com); //raw文件下的文件
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // Closed in finally so the resource stream is released even when parsing throws.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty key store, and a KeyStore must be loaded before
            // setCertificateEntry can be called.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            //在 SSLContext 对象中，使用 TrustManager创建一个 SSLContext 对象，并用那个 SSLContext 对象创建一个 SSLSocketFactory
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = wrapTrustManagers(tmf.getTrustManagers());
            // The cast relies on the factory's first manager being an X509TrustManager; OkHttp
            // takes this same object together with the socket factory.
            trustManager = (X509TrustManager) trustManagers[0];
            sslContext.init(null, trustManagers, null);

            ssfFactory = sslContext.getSocketFactory();
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException | IOException e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }

    /**
     * 包装第一个 TrustManager，证书校验委托给它
     */
    private static TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {
        // All three methods forward to the first manager unchanged, so the wrapper accepts and
        // rejects exactly the chains it does.
        final X509TrustManager delegate = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        delegate.checkClientTrusted(chain, authType);
                    }

                    @Override public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        delegate.checkServerTrusted(chain, authType);
                    }

                    @Override public X509Certificate[] getAcceptedIssuers() {
                        return delegate.getAcceptedIssuers();
                    }
                }
        };
    }





}
