// Stand-in for Google Sign-In's sign-in screen (not served by any registry): it shows nothing and answers
// RESULT_CANCELED; the host supplies the real result (extras "email", "id").
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
