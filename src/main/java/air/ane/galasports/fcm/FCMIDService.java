/*
 * Listens for Firebase registration token refreshes and forwards each new token to the SDK
 * extension callback.
 */
package air.ane.galasports.fcm;

import air.ane.sdkbase.SDKExtension;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The payload is the event name, a {|} separator, then the token.
        SDKExtension.callback("get_deviceid_success" + "{|}" + refreshedToken);
        Log.e("MOS", "Refreshed token received");
    }
}
