package com.evredex.swappmarket.network;

import b.ab;
import b.ad;
import b.d;
import b.v;
import b.y;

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

    public static y client;
    public static y clientWithTimeout;

    public static y getClient() {
        if (client == null) {
            client = createClient(10, client);
        }
        return client;
    }

    public static y getClientWithTimeout(int timeoutSecond) {
        if (clientWithTimeout == null) {
            clientWithTimeout = createClient(timeoutSecond, clientWithTimeout);
        }
        return clientWithTimeout;
    }

    private static y createClient(int timeoutSecond, y curClient) {

        b.b.a_2 loggingInterceptor = new b.b.a_2();
        loggingInterceptor.a(b.b.a_2.a_3.NONE);

        if (curClient == null) {
            synchronized (HttpClientFactory.class) {
                if (curClient == null) {
                    //http cache (not attached to the client)
                    File cacheDirectory = new File(SWApplication.getAppContext().getExternalCacheDir(), "HttpCache");
                    int cacheSize = 100 * 1024 * 1024;
                    b.c_2 cache = new b.c_2(cacheDirectory, cacheSize);

                    y.a_2 builder = new y.a_2()
                            .a(timeoutSecond, TimeUnit.SECONDS)
                            .a(loggingInterceptor)
                            .a(new AcceptAllHostnameVerifier())
                            .a(createSslSocketFactory())
                            .c(true)
                            .a(new v() {
                                        @Override
                                        public ad a(v.a_2 chain) throws IOException {
                                            ab origin = chain.a();
                                            ab request = origin.f()
                                                    .b("Content-Type", "application/x-protobuf")
                                                    .b("Accept", "application/x-protobuf")
                                                    .b("X-YK-TOKEN", AppRuntime.getUserName())
                                                    .d();

                                            return chain.a(request);
                                        }
                                    }
                            );

                    if (timeoutSecond == 90) {
                        //同时设置另外两项超时
                        builder.c(timeoutSecond, TimeUnit.SECONDS)
                                .b(timeoutSecond, TimeUnit.SECONDS);
                    }

                    curClient = builder.c();

                }
            }
        }
        return curClient;
    }

    private static v cacheInterceptor = new v() {
        @Override
        public ad a(v.a_2 chain) throws IOException {
            ab request = chain.a();
            if (!NetworkUtils.isNetworkAvailable(SWApplication.getAppContext())) {
                request = request.f()
                        .a( d.b_4)
                        .d();
            }

            ad response = chain.a(request);
            ad result;
            if (NetworkUtils.isNetworkAvailable(SWApplication.getAppContext())) {
                String cacheControl = request.g().toString();
                result = response.i()
                        .a("Cache-Control", cacheControl)
                        .b("Pragma")
                        .a();
            } else {
                result = response.i()
                        .a("Cache-Control", "public, only-if-cached, max-stale=" + 60)
                        .b("Pragma")
                        .a();
            }
            return result;
        }
    };

    public static final int CACHE_STALE_SECONDS = 60 * 60 * 24 * 7; //7 days in seconds

    public static final String CACHE_CONTROL_MAX_AGE_PREFIX = "Cache-Control: public, max-age=";

    public static final String CACHE_CONTROL_ONLY_IF_CACHED = "only-if-cached, max-stale=" + CACHE_STALE_SECONDS;

    public static final String CACHE_CONTROL_MAX_AGE_ZERO = "max-age=" + 0;//表示强制刷新


    //以下为https配置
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
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            //在 SSLContext 对象中，使用 TrustManager创建一个 SSLContext 对象，并用那个 SSLContext 对象创建一个 SSLSocketFactory
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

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
