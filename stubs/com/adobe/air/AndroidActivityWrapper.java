// Stand-in for the AIR runtime's AndroidActivityWrapper. The host starts it with the AIR activity and
// hands it each result that activity receives, as AIR's own activity does.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper {
	public interface ActivityResultCallback {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	private static AndroidActivityWrapper wrapper;
	private final Activity activity;
	private final List<ActivityResultCallback> listeners = new ArrayList<ActivityResultCallback>();

	private AndroidActivityWrapper(Activity activity) {
		this.activity = activity;
	}

	public static void start(Activity activity) {
		wrapper = new AndroidActivityWrapper(activity);
	}

	public static AndroidActivityWrapper GetAndroidActivityWrapper() {
		return wrapper;
	}

	public Activity getActivity() {
		return activity;
	}

	public void addActivityResultListener(ActivityResultCallback listener) {
		listeners.add(listener);
	}

	public void removeActivityResultListener(ActivityResultCallback listener) {
		listeners.remove(listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ActivityResultCallback listener : new ArrayList<ActivityResultCallback>(listeners)) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
