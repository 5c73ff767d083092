// Stand-in for the Naver login SDK's OAuthLoginHandler: told on its thread whether a login succeeded.
package com.nhn.android.naverlogin;

import android.os.Handler;

public abstract class OAuthLoginHandler extends Handler {
    public abstract void run(boolean success);
}
