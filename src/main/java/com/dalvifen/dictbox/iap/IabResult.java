package com.dalvifen.dictbox.iap;

/**
 * The outcome of an in-app billing operation: the store's response code and a message.
 */
public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
