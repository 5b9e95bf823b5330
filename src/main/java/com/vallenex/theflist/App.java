/*
 * Keeps the running Application in a static field from onCreate on, so code without a Context can
 * reach one through context(), and writes debug log lines.
 */
package com.vallenex.theflist;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context context() {
        // Returns null if called before onCreate has stored the instance.
        return instance;
    }

    // Debug log. Not all callers strip passwords and tokens.
    public static void print(Object object) {
        Log.d("theflist", String.valueOf(object));
    }
}
