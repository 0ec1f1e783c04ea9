/*
 * Gives Apache HTTP a TLS socket factory whose sockets come from its own SSLContext, and checks
 * the server name against the certificate on layered sockets.
 */
package com.dw.edu.maths.baselibrary.engine.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Apache socket factory for old systems (before Android 6): TLS sockets from an SSLContext that
 * trusts the platform's CA set, with the usual host name check of the Apache factory.
 */
public class BTSSLSocketFactory extends SSLSocketFactory {
    /**
     * getInstance can throw NoSuchAlgorithmException here, which is why the constructor declares
     * it.
     */
    private final SSLContext mSslContext = SSLContext.getInstance("TLS");

    public BTSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted CAs, not the
        // truststore given to super.
        tmf.init((KeyStore) null);
        // No key managers, so no client certificate is offered; null picks the default random
        // source.
        mSslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // A name mismatch throws an IOException here, so the socket is not returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return mSslContext.getSocketFactory().createSocket();
    }
}
