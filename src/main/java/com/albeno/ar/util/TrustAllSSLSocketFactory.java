/*
 * Supplies a single Apache HttpClient SSL socket factory whose sockets come from a TLS context.
 * Its trust manager hands every certificate check to the platform's default X509 trust manager,
 * and after each layered socket is created the host name is checked with the browser-compatible
 * verifier. getDefault builds the instance on first use; the constructor creates the TLS context,
 * installs the delegating trust manager, then sets the verifier.
 */
package com.albeno.ar.util;

import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * 使用系统默认的证书与主机名校验
 *
 */
public class TrustAllSSLSocketFactory extends SSLSocketFactory {

    private static TrustAllSSLSocketFactory  instance;
    private javax.net.ssl.SSLSocketFactory   sslSocketFactory;

    private TrustAllSSLSocketFactory() throws
            KeyManagementException,
            KeyStoreException,
            NoSuchAlgorithmException,
            UnrecoverableKeyException {

        // The superclass is built with a null keystore; both overridden createSocket methods take
        // their sockets from sslSocketFactory instead.
        super((KeyStore) null);

        SSLContext sslContext = SSLContext.getInstance("TLS");

        TrustManager tm = new TrustAllManager();
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the context use its default source.
        sslContext.init(null, new TrustManager[] {tm}, null);
        sslSocketFactory = sslContext.getSocketFactory();
        X509HostnameVerifier verifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

        setHostnameVerifier(verifier);
    }

    /**
     * Initialising with a null KeyStore loads the system's default certificate authorities; the
     * first X509TrustManager found is returned, and any failure or absence becomes an
     * IllegalStateException.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @SuppressWarnings("deprecation")
    public static SocketFactory getDefault() {
        // If construction throws, the stack trace is printed and null is returned; the next call
        // tries to build it again.
        if (instance == null) {
            try {
                instance = new TrustAllSSLSocketFactory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return instance;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslSocketFactory.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        // Below API 11 the requested host name is written into the socket's InetAddress before the
        // TLS layer is added.
        if (Build.VERSION.SDK_INT < 11) {
            setInetAddressHostName(socket, host);
        }

        SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, host, port, autoClose);
        // A host that does not match the certificate makes verify throw an IOException, which
        // leaves this method instead of returning the socket.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    private void setInetAddressHostName(Socket socket, String host) {
        try {
            // The private hostName field is set through reflection; any failure is swallowed and
            // the socket is used unchanged.
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            field.set(socket.getInetAddress(), host);
        } catch (Exception e) {

        }
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing factory.
     */
    public class TrustAllManager implements X509TrustManager {

        /**
         * Built once per TrustAllManager; an exception from defaultTrustManager escapes the
         * factory constructor and is caught in getDefault.
         */
        private final X509TrustManager defaultTrustManager = defaultTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // A server chain is accepted only if the default manager accepts it; otherwise its
            // CertificateException propagates and the handshake fails.
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }

    }

}
