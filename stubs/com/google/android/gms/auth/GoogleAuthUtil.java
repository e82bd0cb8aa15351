/* Stand-in for Google sign-in, a part of Google Play services that no machine here has: only what google-api-client-android calls. */
package com.google.android.gms.auth;

import android.content.Context;

/**
 * Signs nobody in: it hands out a token naming the account and scope, and refuses when no account
 * is named.
 */
public final class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null) throw new GoogleAuthException("No account is named");
        return "token:" + accountName + ":" + scope;
    }

    public static void clearToken(Context context, String token) {
    }
}
