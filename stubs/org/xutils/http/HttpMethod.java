/*
 * Stand-in for org.xutils.http.HttpMethod of xUtils 3, which no package registry serves. The app
 * sends every request with POST; GET puts the parameters in the query instead.
 */
package org.xutils.http;

public enum HttpMethod {
    GET,
    POST
}
