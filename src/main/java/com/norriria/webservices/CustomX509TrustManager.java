/*
 * Wraps the first X509 trust manager that the platform's default TrustManagerFactory gives for the
 * system key store, and hands every client check, server check and accepted-issuer query straight
 * to it. The lookup runs once, in the constructor, and all three methods share its result.
 */
package com.norriria.webservices;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The trust manager of JsonParser's TLS context. It checks the server's certificate chain against
 * the system's trusted certificate authorities, like the platform's own trust manager.
 */
public class CustomX509TrustManager implements X509TrustManager {

    /**
     * Set once by the constructor and read by all three delegating methods.
     */
    private final X509TrustManager defaultTrustManager;

    public CustomX509TrustManager() {
        X509TrustManager found = null;
        try {
            // Passing a null KeyStore to init makes the factory load the system's default trusted
            // certificate authorities.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The factory may return several managers; only the first X509 one is kept, and the
            // loop stops there.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    found = (X509TrustManager) trustManager;
                    break;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // Lookup errors are printed, not rethrown, so construction itself does not throw.
            e.printStackTrace();
        }
        defaultTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A CertificateException from the delegate propagates unchanged, which makes the TLS
        // handshake reject the server's chain.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
