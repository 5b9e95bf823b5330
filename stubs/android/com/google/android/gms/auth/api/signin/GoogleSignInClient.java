// Stand-in for Google Sign-In's client (not served by any registry): only the members this app calls.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }

    public Task<Void> signOut() {
        return new Task<>(true, null);
    }

    public Task<Void> revokeAccess() {
        return new Task<>(true, null);
    }
}
