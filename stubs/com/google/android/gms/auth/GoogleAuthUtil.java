// Stand-in for Google Play services' GoogleAuthUtil: the device's auth token for a Google account and
// scope, from AccountManager.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope) throws IOException {
		String token = AccountManager.get(context).peekAuthToken(new Account(accountName, "com.google"), scope);
		if (token == null) {
			throw new IOException("No auth token for " + scope);
		}
		return token;
	}
}
