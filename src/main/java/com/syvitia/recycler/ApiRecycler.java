/*
 * Tracks CallbackHolder instances from registration in wrap until release.
 */
package com.syvitia.recycler;

public interface ApiRecycler {
    void register(CallbackHolder callbackHolder);

    void unregister(CallbackHolder callbackHolder);
}
