/*
 * Builds a TLS SSLContext from a keystore kept as a raw resource. It uses that one keystore both
 * as the client key material and as the trust anchors. The result is cached in static fields
 * shared by the whole process. getInstance is the entry point: the private constructor stores the
 * result of getSSLContext(Context,int) into the static field that getSSLContext() reads back.
 */
package com.zenriza.pwrd.adsdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 使用raw资源中的证书创建SSLContext
 */ 
public class HttpsHelper {
	
    private static final String CLIENT_AGREEMENT = "TLS";
    private static final String CLIENT_TRUST_MANAGER = "X509";
    private static final String CLIENT_KEY_MANAGER = "X509";
    private static final String KEYSTORE_PASSWORD = "";
    //实例
    private static HttpsHelper helper;
    //当前配置的证书id
    private static int rawId = -1;
    //当前配置的SSLContext
    private static SSLContext sslContext;
    
    /***
     *用当前证书id创建实例
     *@param context 当前上下文
     **/
    private HttpsHelper(Context context) {
        sslContext = getSSLContext(context, rawId);
    }
    
    /**
     * Example: a first call with id 5 finds rawId -1, sets it to 5 and builds a helper. A second
     * call with 5 sees the cached context and returns the same helper. A call with 7 clears and
     * rebuilds. If building fails, the context stays null, so every call retries and returns a new
     * helper whose getSSLContext() is null.
     */
    public static HttpsHelper getInstance(Context context, int resId) {
        if (rawId != resId) {
            rawId = resId;
            sslContext = null;
        }
        if (sslContext == null) {
            helper = new HttpsHelper(context);
        }
        return helper;
    }
    
    public SSLContext getSSLContext() {
        return sslContext;
    }
    
    /**
     * 从raw资源中的证书创建SSLContext
     * @param context 当前上下文
     * @param raw 证书id
     */
    public SSLContext getSSLContext(Context context, int raw) {
        // The resource must be in the platform's default keystore format and must open with
        // KEYSTORE_PASSWORD, both for loading and for key recovery. Each caught checked exception
        // prints its trace and yields null.
        try {
            InputStream inputStream = context.getResources().openRawResource(raw);//打开证书资源
            KeyStore clientKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            clientKeyStore.load(inputStream, KEYSTORE_PASSWORD.toCharArray());
            TrustManagerFactory trustFactory =
                    TrustManagerFactory.getInstance(CLIENT_TRUST_MANAGER);
            trustFactory.init(clientKeyStore);
            KeyManagerFactory keyFactory =
                    KeyManagerFactory.getInstance(CLIENT_KEY_MANAGER);
            keyFactory.init(clientKeyStore, KEYSTORE_PASSWORD.toCharArray());
            SSLContext sslContext = SSLContext.getInstance(CLIENT_AGREEMENT);
            sslContext.init(keyFactory.getKeyManagers(), trustFactory.getTrustManagers(), null);
            return sslContext;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

	
}
