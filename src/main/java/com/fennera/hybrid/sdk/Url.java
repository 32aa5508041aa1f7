package com.fennera.hybrid.sdk;

/**
 * Ad server addresses. Callers append the unit and the action, as in API_SERVLET + unit + "/AD".
 */
public class Url {
    public static final String DOMAIN_PROTOCOL = "http://";
    public static final String API_SERVLET = DOMAIN_PROTOCOL + "www.adserver.example/servlet/";
}
