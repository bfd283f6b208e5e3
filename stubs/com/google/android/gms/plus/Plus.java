// Stand-in for Google Play services' Plus API: the account a GoogleApiClient connected with.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Plus {
	public static final Object API = new Object();
	public static final Accounts AccountApi = new Accounts();

	public static class Accounts {
		public String getAccountName(GoogleApiClient client) {
			return client.accountName;
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			client.accountName = null;
		}
	}
}
