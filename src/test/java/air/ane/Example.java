/*
 * Runs the whole flow once as a sample, not a check: sign-in with a prepared account, logout, the
 * product list, a cancelled purchase and the FCM token. Each print waits for the next status
 * event, so one print follows each step that reports.
 */
package air.ane;

import air.ane.galasports.fcm.FCMIDService;
import air.ane.galasports.google.LoginActivity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: AIR's part and the device's, calling each function by its name and printing each status event. */
@RunWith(RobolectricTestRunner.class)
public class Example {
	private AirHost host;

	private void print() throws InterruptedException {
		System.out.println("status event: " + host.nextEvent());
	}

	@Test
	public void run() throws Exception {
		host = new AirHost();
		// The scope ends in the client ID that login passes, so sign-in finds this token.
		host.addGoogleAccount("player@example.com", "audience:server:client_id:example-client", "example-id-token");
		host.call("login", "example-client");
		host.launch(LoginActivity.class, host.nextScreen());
		print();
		host.call("logout");

		host.call("setData", "server1", "team1");
		host.startBilling();
		System.out.println("getProductInfo: " + host.call("getProductInfo").getAsString());
		host.call("pay", "gem_60", "order-1");
		host.nextScreen();
		// Cancelled, so the next event printed is pay_fail{|}order-1.
		host.answer(host.activity, Activity.RESULT_CANCELED, null);
		print();

		Robolectric.buildService(FCMIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
		print();
		host.context.dispose();
	}
}
