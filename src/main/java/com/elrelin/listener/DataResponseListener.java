/*
 * One success path carries the body text; failures come either as a message alone or with the
 * exception that caused them.
 */
package com.elrelin.listener;

/**
 * Receives the raw body of a WebInterface request, or why it failed.
 */
public interface DataResponseListener {
    void onResponse(String data);

    void onFailure(String errorMsg);

    void onFailure(String errorMsg, Exception e);
}
