// Stand-in for Play services auth's GoogleAuthUtil (com.google.android.gms:play-services-auth, not served: the Google
// sign-in service that hands out OAuth tokens). Without a server, it hands out a token of its own for the account and
// scope asked for, the same one until it is cleared.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final Map<String, String> tokens = new HashMap<>();

    private GoogleAuthUtil() {
    }

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("BadUsername");
        }
        String key = accountName + " " + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = "standin." + UUID.randomUUID();
            tokens.put(key, token);
        }
        return token;
    }

    public static synchronized void clearToken(Context context, String token)
            throws GoogleAuthException, IOException {
        tokens.values().remove(token);
    }
}
