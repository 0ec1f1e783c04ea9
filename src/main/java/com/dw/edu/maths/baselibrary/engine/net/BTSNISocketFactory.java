/*
 * Creates TLS sockets for Apache HttpClient, choosing one of three routes in the layered
 * createSocket. With the constructor flag set, every socket goes through sslContext, whose trust
 * manager hands each check to the platform's default X509 trust manager. Otherwise, hosts without
 * "cdn.example" get a fresh SSLCertificateSocketFactory socket to the same address. Its SNI and
 * hostname check use the domain that CloudCommandUtils stored in CloudCommand.httpDnsHostCache for
 * an HttpDNS IP. Hosts containing it are layered over the existing socket, split by platform
 * version.
 */
package com.dw.edu.maths.baselibrary.engine.net;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.text.TextUtils;

import com.dw.core.utils.GzipUtils;
import com.dw.edu.maths.baselibrary.engine.CloudCommand;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class BTSNISocketFactory extends SSLSocketFactory {
    /**
     * Built by the field initializer before the constructor body calls init on it. Its socket
     * factory serves both the flag branch and the pre-M shared-certificate branch.
     */
    SSLContext                  sslContext = SSLContext.getInstance("TLS");
    private X509TrustManager    mTm;
    private boolean             mIsSslException;

    public BTSNISocketFactory(KeyStore truststore, boolean isSsl) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        // When this is true, every layered socket goes through sslContext with the platform's
        // hostname check, and the SNI and HttpDNS steps below are skipped.
        mIsSslException = isSsl;
        final X509TrustManager platformTm = getPlatformTrustManager();
        // Wrapper that forwards every call to the platform trust manager. It is also what
        // getTrustManager returns.
        mTm = new X509TrustManager() {

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return platformTm.getAcceptedIssuers();
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                platformTm.checkServerTrusted(chain, authType);
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                platformTm.checkClientTrusted(chain, authType);
            }
        };

        // No key managers and the default random source are given, so this context presents no
        // client certificate.
        sslContext.init(null, new TrustManager[] { mTm }, null);
    }

    /**
     * Initializing the factory with a null KeyStore loads the system default trust store. The
     * first X509TrustManager among its managers is returned, and an exception is thrown if there
     * is none.
     */
    private static X509TrustManager getPlatformTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new NoSuchAlgorithmException("No X509TrustManager available");
    }

    public X509TrustManager getTrustManager(){
        return mTm;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Unlayered socket: below M it comes from the inherited factory built with the
        // constructor's truststore, and from M on from the library's default SSLSocketFactory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return super.createSocket();
        } else {
            SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
            return factory.createSocket();
        }
    }

    @Override
    public Socket createSocket(Socket socket, String hostname, int port, boolean autoClose) throws IOException {
        if (mIsSslException) {
            javax.net.ssl.SSLSocketFactory factory = sslContext.getSocketFactory();
            SSLSocket ssl = (SSLSocket) factory.createSocket(socket, hostname, port, autoClose);
            // The check uses HttpsURLConnection's default verifier, not getHostnameVerifier(). It
            // runs after the handshake that getSession triggers, and on a mismatch the socket is
            // closed before throwing.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, ssl.getSession())) {
                ssl.close();
                throw new SSLPeerUnverifiedException("Cannot verify hostname: " + hostname);
            }
            return ssl;
        }
        //该域名证书是统一域名，走一般ssl连接
        if (TextUtils.isEmpty(hostname) || !hostname.contains("cdn.example")) {
            // The address is read before the socket may be closed. The old socket is not layered
            // over, and when autoClose is false it stays open for the caller.
            InetAddress address = socket.getInetAddress();
            if (autoClose) {
                socket.close();
            }
            SSLCertificateSocketFactory factory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
            //设置TLS版本
            SSLSocket ssl = (SSLSocket)factory.createSocket(address, port);
            ssl.setEnabledProtocols(ssl.getSupportedProtocols());

            //定义域名
            if (getHostnameVerifier() != null && CloudCommand.httpDnsHostCache != null){
                Map<String, String> cacheHost = CloudCommand.httpDnsHostCache;
                String realHostname = cacheHost.get(hostname);
                if (realHostname != null) {
                    hostname = realHostname;
                }
            }
            // The hostname must be set before getSession below, which runs the handshake that
            // carries SNI. Below API 17 the same setter is called by reflection, and any exception
            // there is dropped, so the handshake goes on without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                factory.setHostname(ssl, hostname);
            } else{
                try {
                    Method setHostnameMethod = ssl.getClass().getMethod("setHostname", String.class);
                    setHostnameMethod.invoke(ssl, hostname);
                } catch (Exception e) {
                }
            }

            //hostname校验
            SSLSession s = ssl.getSession();
            // A null verifier skips the check. On a mismatch the socket is closed first. If the
            // peer sent certificates, the first one's text is gzip-compressed and added to the
            // message; it is left empty if compression throws.
            if (getHostnameVerifier() != null && !getHostnameVerifier().verify(hostname, s)) {
                Certificate[] certificates = s.getPeerCertificates();
                ssl.close();
                if (certificates != null && certificates.length > 0) {
                    String certificate = "";
                    try {
                        certificate = GzipUtils.compressGzip(certificates[0].toString());
                    } catch (Exception e) {
                    }
                    throw new SSLPeerUnverifiedException("Cannot verify hostname: " + hostname + "\n certificate:" + certificate);
                }else{
                    throw new SSLPeerUnverifiedException("Cannot verify hostname: " + hostname );
                }
            }
            return ssl;
        }else{
            // Hosts containing "cdn.example" share one certificate. They are layered over the
            // existing socket; below M this class checks the hostname itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                javax.net.ssl.SSLSocketFactory factory = sslContext.getSocketFactory();
                SSLSocket ssl = (SSLSocket) factory.createSocket(socket, hostname, port, autoClose);
                if (getHostnameVerifier() != null && !getHostnameVerifier().verify(hostname, ssl.getSession())) {
                    ssl.close();
                    throw new SSLPeerUnverifiedException("Cannot verify hostname: " + hostname);
                }
                return ssl;
            } else {
                // From M on, no extra check is made here and the default Apache factory layers the
                // socket itself.
                SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
                return factory.createSocket(socket, hostname, port, autoClose);
            }
        }
    }
}
