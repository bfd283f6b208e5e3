// Stand-in for Helpshift's Core: logs the log-out it would send.
package com.helpshift;

import android.util.Log;

public class Core {
	public static void logout() {
		Log.i("Helpshift", "logout");
	}
}
