/*
 * A plain JUnit test of hostname checking in BTSNISocketFactory. It uses keytool to create a
 * self-signed certificate for other.example, makes that keystore the JVM trust store, and serves
 * TLS with it on a loopback port. Wrapping a plain socket for api.host.example with the factory
 * must then throw SSLPeerUnverifiedException, even though the certificate itself is trusted.
 */
package com.dw.edu.maths.baselibrary.engine.net;

import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Test;

public class BTSNISocketFactoryTest {

    @Test
    public void afterAnSslErrorATrustedCertificateOfAnotherHostFailsTheConnection() throws Exception {
        // a certificate for other.example, which the platform trusts here
        File store = new File(System.getProperty("java.io.tmpdir"), "sni-other-" + System.nanoTime() + ".p12");
        // waitFor blocks until keytool has written the store, which is read right after.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "other",
                "-keyalg", "RSA", "-dname", "CN=other.example", "-storetype", "PKCS12", "-keystore",
                store.getPath(), "-storepass", "secret", "-keypass", "secret").start().waitFor();
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try (FileInputStream in = new FileInputStream(store)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "secret".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "secret".toCharArray());
            SSLContext serverContext = SSLContext.getInstance("TLS");
            // Null trust managers and a null random source make the server context fall back to
            // the platform defaults.
            serverContext.init(kmf.getKeyManagers(), null, null);
            SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory()
                    .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
            // The server thread accepts one connection, completes its side of the handshake and
            // blocks on read. Exceptions are ignored because the client side is expected to abort.
            new Thread(() -> {
                try (SSLSocket peer = (SSLSocket) server.accept()) {
                    peer.startHandshake();
                    peer.getInputStream().read();
                } catch (Exception ignored) {
                }
            }).start();

            BTSNISocketFactory factory = new BTSNISocketFactory(null, true);
            // A connected plain TCP socket is what the factory layers TLS over, with the host name
            // given separately.
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
            assertThrows(SSLPeerUnverifiedException.class,
                    () -> factory.createSocket(plain, "api.host.example", server.getLocalPort(), true));
            server.close();
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            store.delete();
        }
    }
}
