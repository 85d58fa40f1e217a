package com.sunmi.externalprinterlibrary.api;

/**
 * Reports the result of a transaction submitted by commitTransBuffer.
 */
public interface TransCallback {
    /**
     * The committed transaction was written to the printer
     */
    void onSuccess();

    /**
     * The transaction was not written
     *
     * @param message the reason
     */
    void onFailure(String message);
}
