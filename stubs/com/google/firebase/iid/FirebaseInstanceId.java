// Stand-in for Firebase's FirebaseInstanceId: a token made once and kept, logged where Firebase would
// register it.
package com.google.firebase.iid;

import android.util.Log;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();
	private String token;

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public synchronized String getToken() {
		if (token == null) {
			token = UUID.randomUUID().toString();
			Log.i("Firebase", "register token " + token);
		}
		return token;
	}
}
