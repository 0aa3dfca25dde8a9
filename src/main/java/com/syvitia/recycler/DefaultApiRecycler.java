/*
 * Keeps registered holders in a map keyed by the holder itself, so registering the same holder
 * twice stores one entry.
 */
package com.syvitia.recycler;

import androidx.collection.ArrayMap;

public class DefaultApiRecycler implements ApiRecycler {
    private volatile ArrayMap<CallbackHolder, CallbackHolder> callbacks;

    @Override
    public synchronized void register(CallbackHolder callbackHolder) {
        if (this.callbacks == null) {
            this.callbacks = new ArrayMap<>();
        }
        synchronized (this.callbacks) {
            this.callbacks.put(callbackHolder, callbackHolder);
        }
    }

    @Override
    public void unregister(CallbackHolder callbackHolder) {
        if (this.callbacks != null) {
            synchronized (this.callbacks) {
                this.callbacks.remove(callbackHolder);
            }
        }
    }
}
