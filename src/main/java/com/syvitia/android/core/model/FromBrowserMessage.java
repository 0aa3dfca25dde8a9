package com.syvitia.android.core.model;

/**
 * Posted on EventBus when the browser side changes the login or red-dot state: 1 login, 2 red dot
 * cleared.
 */
public class FromBrowserMessage {
    public final int type;

    public FromBrowserMessage(int type) {
        this.type = type;
    }
}
