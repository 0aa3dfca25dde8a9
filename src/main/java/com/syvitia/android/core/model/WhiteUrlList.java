/*
 * One entry of the url list that the whiteurl call returns as a JSON array.
 */
package com.syvitia.android.core.model;

public class WhiteUrlList {
    public String url;
}
