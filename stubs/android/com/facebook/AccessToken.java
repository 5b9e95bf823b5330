// Stand-in for the Facebook SDK's AccessToken (not served by any registry): only the members this app calls.
// It also carries the account the login result named, for the Graph stand-in.
package com.facebook;

import android.os.Bundle;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    final Bundle profile;

    AccessToken(String token, String userId, Bundle profile) {
        this.token = token;
        this.userId = userId;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
