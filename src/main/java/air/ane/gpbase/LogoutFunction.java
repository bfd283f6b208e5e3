/*
 * Logs the user out of Google, Facebook and Helpshift when called from ActionScript, and returns
 * null. The Google account is cleared and the client disconnected only when the static client
 * exists and is connected. WebView cookies are removed only when a Twitter session is held in
 * LoginFunction.twitter.
 */
package air.ane.gpbase;

import air.ane.galasports.google.LoginActivity;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.login.LoginManager;
import com.google.android.gms.plus.Plus;
import com.helpshift.Core;

public class LogoutFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		if (LoginActivity.googleApiClient != null && LoginActivity.googleApiClient.isConnected()) {		
				Plus.AccountApi.clearDefaultAccount(LoginActivity.googleApiClient);
				LoginActivity.googleApiClient.disconnect();		
		}
						
		LoginManager.getInstance().logOut();

		if(LoginFunction.twitter != null){
			removeCookie( context.getActivity() );
		}
		Core.logout();
		return null;				
	}
	
	private void removeCookie( Context context ){
		// createInstance must run before CookieSyncManager.getInstance; sync then writes the
		// cookie removal to storage.
		CookieSyncManager.createInstance(context);           
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

}
