/*
 * Checks the extension's wiring to the AIR host: the class named in extension.xml loads, the six
 * function names are mapped, dispose releases billing and results, and the FCM token reaches AIR.
 */
package air.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ane.galasports.fcm.FCMIDService;
import air.ane.galasports.google.GPService;
import air.ane.gpbase.GPBaseContext;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {

	@Test
	public void loadsThroughExtensionXmlAndMapsEveryFunction() throws Exception {
		AirHost host = new AirHost();
		assertTrue(host.context instanceof GPBaseContext);
		// This must equal the exact key set, so a function that is added or renamed has to be
		// listed here too.
		assertEquals(Set.of("login", "logout", "setData", "gpService", "pay", "getProductInfo"),
				host.context.getFunctions().keySet());
	}

	@Test
	public void disposeUnbindsBillingAndStopsTakingResults() throws Exception {
		AirHost host = new AirHost();
		host.startBilling();
		host.context.dispose();
		// The one unbound connection is the billing binding that gpService made.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		// A pay result after dispose must give no event, since the context removed its listener.
		shadowOf(host.activity).callOnActivityResult(GPService.PAY_REQUEST_CODE, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowLog.getLogsForTag("AIR").isEmpty());
	}

	@Test
	public void pushTokenReachesAir() throws Exception {
		AirHost host = new AirHost();
		Robolectric.buildService(FCMIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
		// The event is get_deviceid_success followed by the token that Firebase reports.
		assertEquals("get_deviceid_success{|}" + FirebaseInstanceId.getInstance().getToken(), host.nextEvent());
	}
}
