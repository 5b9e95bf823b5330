// Stand-in for Google Sign-In's entry point (not served by any registry): only the members this app calls.
// The account comes back as the extras "email" and "id" of the sign-in activity's result.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("email") || !data.hasExtra("id")) {
            return new Task<>(false, null);
        }
        return new Task<>(true, new GoogleSignInAccount(data.getStringExtra("email"), data.getStringExtra("id")));
    }
}
