package com.dalvifen.dictbox.model;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Process-wide holder for one Dropbox client; every member is static and nothing here is
 * synchronized.
 */
public abstract class DropboxClientHolder {

    /**
     * Internal reference to our client instance.
     */
    private static DbxClientV2 client = null;

    /**
     * Initializes this object with the given access token if not yet initialized. This
     * static method should be called before any calls to {@link #getClient}.
     */
    public static void init(String accessToken) {
        // A later call with a different token is ignored while a client exists; call reset first
        // to switch accounts.
        if (client == null) {
            // Every request made by this client uses OkHttp3 as its HTTP transport.
            DbxRequestConfig config = DbxRequestConfig.newBuilder("Dict-Box")
                    .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                    .build();
            client = new DbxClientV2(config, accessToken);
        }
    }

    /**
     * Returns whether the client has been initialized.
     */
    public static boolean isInitialized() {
        return client != null;
    }

    /**
     * Returns an initialized Dropbox API V2 client. Before calling this method, callers should
     * check whether client has been initialized by calling {@link #isInitialized()}.
     */
    public static DbxClientV2 getClient() {
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    /**
     * Resets this client holder. This does not affect the client itself,
     * only our reference to the client.
     */
    public static void reset() {
        // After this, getClient throws until init is called again.
        client = null;
    }
}
