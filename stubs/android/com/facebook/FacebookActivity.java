// Stand-in for the Facebook SDK's login screen (not served by any registry): it shows nothing and answers
// RESULT_CANCELED; the host supplies the real result (extras "id", "email", "birthday", "gender").
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
