// Stand-in for Facebook's AppEventsLogger: logs the app events it would send.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	/**
	 * Only writes to the Android log; the real logger uploads events to Facebook.
	 */
	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		Log.i("Facebook", eventName + " " + valueToSum + " " + parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Log.i("Facebook", "purchase " + purchaseAmount + " " + currency);
	}
}
