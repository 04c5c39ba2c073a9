// Stand-in for the media SDK's licence check: keeps the token it is given, but there is no licence
// server, so the check always refuses.
package com.ksyun.media.shortvideo.utils;

public class AuthInfoManager {
    private static final AuthInfoManager INSTANCE = new AuthInfoManager();
    private String mAuthInfo;
    private boolean mAuthState;

    public static AuthInfoManager getInstance() {
        return INSTANCE;
    }

    public void setAuthInfo(String authInfo) {
        mAuthInfo = authInfo;
    }

    /** Refuses every token. */
    public void checkAuth() {
        mAuthState = false;
    }

    public boolean getAuthState() {
        return mAuthState;
    }
}
