/* Stand-in for Google sign-in, a part of Google Play services that no machine here has: only what google-api-client-android calls. */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
