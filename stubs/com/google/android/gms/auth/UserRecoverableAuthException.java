// Stand-in for Play services auth's UserRecoverableAuthException (com.google.android.gms:play-services-auth, not served:
// the Google sign-in service). Carries the intent that lets the user grant access.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
