// Stand-in for Facebook's AppEventsConstants: the event and parameter names GPService sends.
package com.facebook.appevents;

public class AppEventsConstants {
	public static final String EVENT_NAME_ADDED_TO_CART = "fb_mobile_add_to_cart";
	public static final String EVENT_PARAM_CURRENCY = "fb_currency";
	public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
	public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
}
