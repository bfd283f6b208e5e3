/*
 * Covers Google sign-in through LoginActivity, using accounts placed in AccountManager. A token
 * for the right scope gives login_success, while a wrong client ID or a cancelled chooser gives
 * login_fail. With no account, the chooser opens and sign-in is retried. Logout clears Google and
 * logs out of Facebook and Helpshift.
 */
package air.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ane.galasports.google.LoginActivity;

import android.app.Activity;

import com.google.android.gms.plus.Plus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The scope ends in the client ID, so only a login with server-client finds the token.
	 */
	private static final String SCOPE = "audience:server:client_id:server-client";
	/**
	 * userID is the fixed GoogleUser; sessionID is the device token.
	 */
	private static final String SUCCESS = "login_success{|}{\"userID\":\"GoogleUser\",\"sessionID\":\"id-token\"}";

	/**
	 * Opens the screen as AIR would: login starts LoginActivity, and launching its intent runs
	 * sign-in.
	 */
	private LoginActivity login(AirHost host, String clientId) throws Exception {
		host.call("login", clientId);
		return host.launch(LoginActivity.class, host.nextScreen());
	}

	@Test
	public void signInSendsTheDeviceTokenAndFinishes() throws Exception {
		AirHost host = new AirHost();
		host.addGoogleAccount("player@example.com", SCOPE, "id-token");
		LoginActivity activity = login(host, "server-client");
		assertEquals(SUCCESS, host.nextEvent());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void signInWithoutTokenForTheClientIdFails() throws Exception {
		AirHost host = new AirHost();
		host.addGoogleAccount("player@example.com", SCOPE, "id-token");
		// No token is stored for other-client's scope, so AIR gets login_fail.
		LoginActivity activity = login(host, "other-client");
		assertEquals("login_fail", host.nextEvent());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void signInWithoutAccountRetriesAfterTheChooser() throws Exception {
		AirHost host = new AirHost();
		LoginActivity activity = login(host, "server-client");
		// With no account, connecting fails and the chooser starts for a result under RC_SIGN_IN.
		assertTrue(host.waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null));
		assertEquals(LoginActivity.RC_SIGN_IN, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// The account is added before the answer, so the retried connect finds it.
		host.addGoogleAccount("player@example.com", SCOPE, "id-token");
		host.answer(activity, Activity.RESULT_OK, null);
		assertEquals(SUCCESS, host.nextEvent());
	}

	@Test
	public void cancelledChooserFailsAndFinishes() throws Exception {
		AirHost host = new AirHost();
		LoginActivity activity = login(host, "server-client");
		assertTrue(host.waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null));
		host.answer(activity, Activity.RESULT_CANCELED, null);
		assertEquals("login_fail", host.nextEvent());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void logoutClearsGoogleAndLogsOutOfFacebookAndHelpshift() throws Exception {
		AirHost host = new AirHost();
		host.addGoogleAccount("player@example.com", SCOPE, "id-token");
		login(host, "server-client");
		assertEquals(SUCCESS, host.nextEvent());
		host.call("logout");
		// Logout must disconnect the shared client and clear its account name.
		assertFalse(LoginActivity.googleApiClient.isConnected());
		assertNull(Plus.AccountApi.getAccountName(LoginActivity.googleApiClient));
		assertEquals("logOut", ShadowLog.getLogsForTag("Facebook").get(0).msg);
		assertEquals("logout", ShadowLog.getLogsForTag("Helpshift").get(0).msg);
	}
}
