// Stand-in for Google Play services (not served by our registries): the failure of a Play
// services call, named by its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
