// Stand-in for the Facebook SDK's HttpMethod (not served by any registry): only the members this app calls.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
