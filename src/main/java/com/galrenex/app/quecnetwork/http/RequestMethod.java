/*
 * Lists the HTTP verbs that the services pass to their request calls, such as GET for the user
 * info lookup.
 */
package com.galrenex.app.quecnetwork.http;

/**
 * HTTP methods the SDK services send.
 */
public enum RequestMethod {
    GET, POST, PUT, PATCH, DELETE
}
