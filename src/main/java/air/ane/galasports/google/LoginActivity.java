/*
 * Runs a Google sign-in with a GoogleApiClient using the Plus API and the "profile" scope, then
 * trades the signed-in account for an ID token and reports the result through
 * SDKExtension.callback as "login_success{|}" plus JSON, or as "login_fail". A connection failure
 * that has a resolution opens the resolution screen under RC_SIGN_IN. onActivityResult then clears
 * isResolving and connects again. The client sits in a static field so the logout function can
 * clear the account and disconnect. The activity finishes once the token step reports.
 */
package air.ane.galasports.google;

import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.SDKExtension;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{

	public static final int RC_SIGN_IN = 964656;
	/**
	 * Static so code outside this activity can reach the client; it is replaced on each onCreate.
	 */
	public static GoogleApiClient googleApiClient;

	/**
	 * True while a resolution screen started under RC_SIGN_IN is open; connection failures are
	 * ignored until onActivityResult clears it.
	 */
	public boolean isResolving;
	/**
	 * Cleared once the user backs out of a resolution, after which a connection failure is
	 * reported as a login failure.
	 */
	public boolean shouldResolve;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(Plus.API)
                .addScope(new Scope("profile"))
                .build();		
		// Set before connecting so the first failure may start a resolution.
		shouldResolve = true;
		googleApiClient.connect();		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		googleApiClient.connect();		
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed resolution clears shouldResolve, so the reconnect below sends
            // login_fail through the failure listener instead of prompting again.
            if (resultCode != RESULT_OK) {
                shouldResolve = false;                
            }

            isResolving = false;
            googleApiClient.connect();
        }        
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
		
		@Override
		public void onConnectionSuspended(int cause) {
		}
		
		@Override
		public void onConnected(Bundle connectionHint) {
			// The token fetch blocks, so GetIdTokenTask runs it off the main thread.
			new GetIdTokenTask().execute();						
		}
	};
	
	private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			if (!isResolving) {
				if (shouldResolve && result.hasResolution()) {										
					try {
						// The outcome comes back through onActivityResult with RC_SIGN_IN.
						result.startResolutionForResult(LoginActivity.this, RC_SIGN_IN);
						isResolving = true;
					} catch (IntentSender.SendIntentException e) {
						Log.e("MOS", "Could not resolve ConnectionResult.", e);
						isResolving = false;
						// shouldResolve stays true, so a failure on this retry may try a
						// resolution again.
						googleApiClient.connect();
					}
				} else {
					// An error with no resolution, or one the user backed out of, is reported as a
					// login failure and the activity closes.
					Log.e("MOS", result.toString());
					Toast.makeText(LoginActivity.this, result.toString(), Toast.LENGTH_LONG).show();
					SDKExtension.callback("login_fail");
					finish();
				}
			}
		}
	};
	
	
	// Fetches a Google ID token for the signed-in account and reports it back to the SDK.
	private class GetIdTokenTask extends AsyncTask<String, Void, String> {
		   private static final String TAG = "MOS";
		   
		    @Override
		    protected String doInBackground(String... params) {
		        String accountName = Plus.AccountApi.getAccountName(googleApiClient);
		        // This audience scope asks GoogleAuthUtil for an ID token issued for the server
		        // client id.
		        String scopes = "audience:server:client_id:" + SDKData.GOOGLE_CLIENT_ID;
		        // "error" is the marker onPostExecute checks to skip the success callback.
		        String token = "error";
		        try {
		            token =  GoogleAuthUtil.getToken(getApplicationContext(), accountName, scopes);
		        } catch (Exception e) {
		            Log.e(TAG, "Error retrieving ID token.", e);
		            SDKExtension.callback("login_fail");
		            // login_fail is sent here, and onPostExecute then receives "error" and only
		            // finishes.
		            finish();
		        }		        
		        return token;
		    }

		    @Override
		    protected void onPostExecute(String idToken) {		    	
		        	if (!idToken.equals("error")) {
		        		JSONObject obj = new JSONObject();
		        		try {
		        			obj.put("userID", "GoogleUser");
							obj.put("sessionID", idToken);
						} catch (JSONException e) {
							Log.e("ANE", e.toString());
						}		        		
		        		// Payload is "login_success{|}" then JSON with the fixed userID
		        		// "GoogleUser" and the token as sessionID.
		        		SDKExtension.callback("login_success{|}" + obj.toString());		        		
		            
		        }
		        finish();
		    }
	}
}
