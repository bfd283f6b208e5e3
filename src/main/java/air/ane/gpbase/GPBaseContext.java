/*
 * Serves as the one context AIR gets: getFunctions maps six ActionScript names to their function
 * objects, and the constructor registers the context with the AndroidActivityWrapper so buy-screen
 * results reach it. Those results become paySuccess or payFail calls on the static gpService,
 * which PayFunction also uses to start a purchase. dispose disconnects that service and
 * unregisters the listener.
 */
package air.ane.gpbase;

import air.ane.galasports.google.GPService;
import air.ane.galasports.google.GPServiceFunction;
import air.ane.galasports.google.GetProductInfoFunction;
import air.ane.sdkbase.SetDataFunction;

import android.app.Activity;
import android.content.Intent;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The context AIR calls the functions on. It takes the AIR activity's results, where the buy
 * screen answers under GPService.PAY_REQUEST_CODE.
 */
public class GPBaseContext extends FREContext implements AndroidActivityWrapper.ActivityResultCallback {
	/**
	 * Static and null until set; dispose skips the disconnect while it is null.
	 */
	public static GPService gpService;

	public GPBaseContext() {
		AndroidActivityWrapper.GetAndroidActivityWrapper().addActivityResultListener(this);
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("login", new LoginFunction());
		functions.put("logout", new LogoutFunction());
		functions.put("setData", new SetDataFunction());
		functions.put("gpService", new GPServiceFunction());
		functions.put("pay", new PayFunction());
		functions.put("getProductInfo", new GetProductInfoFunction());
		return functions;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes belong to other listeners.
		if (requestCode != GPService.PAY_REQUEST_CODE) {
			return;
		}
		// The order of the checks matters: a cancelled screen can pass null data, which is then
		// never read. A missing RESPONSE_CODE extra reads as 0, so only RESULT_OK decides such a
		// result.
		if (resultCode == Activity.RESULT_OK && data.getIntExtra("RESPONSE_CODE", 0) == 0) {
			gpService.paySuccess(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		} else {
			gpService.payFail();
		}
	}

	@Override
	public void dispose() {
		if (gpService != null) {
			gpService.disconnect();
		}
		// Without this, a disposed context would still get later results.
		AndroidActivityWrapper.GetAndroidActivityWrapper().removeActivityResultListener(this);
	}
}
