// Stand-in for Facebook's LoginManager: logs the log-out it would send.
package com.facebook.login;

import android.util.Log;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void logOut() {
		Log.i("Facebook", "logOut");
	}
}
