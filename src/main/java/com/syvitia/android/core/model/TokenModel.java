/*
 * Answer to a token check: community page config and a head-image url.
 */
package com.syvitia.android.core.model;

public class TokenModel {
    public LoginModel.Config config;
    public String headImg;
}
