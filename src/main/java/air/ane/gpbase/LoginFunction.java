/*
 * Starts Google sign-in: keeps the client ID from AIR in SDKData, then opens LoginActivity, which
 * reports the result as a status event.
 */
package air.ane.gpbase;

import air.ane.galasports.google.LoginActivity;
import air.ane.sdkbase.SDKData;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class LoginFunction implements FREFunction {
	/** Read by LogoutFunction; no Twitter login sets it in this extension. */
	public static Object twitter;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try{
			// Set before the screen starts, so LoginActivity reads this call's ID; a missing
			// argument throws, and nothing starts.
			SDKData.GOOGLE_CLIENT_ID = args[0].getAsString();
			context.getActivity().startActivity(new Intent(context.getActivity(), LoginActivity.class));
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
