/*
 * Callback pair that delivers either a response string or an error.
 */
package com.example.textonlygeminiapp;

public interface ResponseCallback {
    void onResponse(String response);
    void onError(Throwable error);
}
