package air.ane;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.PlayStore;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Does AIR's part and the device's on Robolectric, for the example and the tests: the AIR activity,
 * the Play Store with mos_config.xml's products, Google accounts, and the extension loaded through
 * extension.xml.
 */
public class AirHost {
	/** AIR's own activity hands each result it receives to the AndroidActivityWrapper. */
	public static class AirActivity extends Activity {
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(requestCode, resultCode, data);
		}
	}

	public final Activity activity;
	public final PlayStore store;
	public final FREContext context;
	private final Map<String, FREFunction> functions;
	private int eventsRead;

	public AirHost() throws Exception {
		activity = Robolectric.buildActivity(AirActivity.class).setup().get();
		AndroidActivityWrapper.start(activity);
		store = new PlayStore(activity);
		store.addProduct("gem_60", "$0.99", "gem60");
		store.addProduct("gem_300", "$4.99", "gem300");
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", "PlayStore"), store);
		String initializer = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("extension.xml"))
				.getElementsByTagName("initializer").item(0).getTextContent().trim();
		context = ((FREExtension) Class.forName(initializer).getDeclaredConstructor().newInstance()).createContext(null);
		functions = context.getFunctions();
	}

	/** Calls a function of the context by its name, as AIR does. */
	public FREObject call(String name, String... args) {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = FREObject.newObject(args[i]);
		}
		return functions.get(name).call(context, objects);
	}

	/** Calls gpService() and waits until the product list has loaded. */
	public void startBilling() throws InterruptedException {
		call("gpService");
		waitFor(() -> ShadowLog.getLogsForTag("MOS").stream().anyMatch(log -> log.msg.startsWith("GPData productInfo->")));
	}

	/** Puts a Google account on the device, with an auth token for the scope. */
	public void addGoogleAccount(String name, String scope, String token) {
		Account account = new Account(name, "com.google");
		shadowOf(AccountManager.get(activity)).addAccount(account);
		AccountManager.get(activity).setAuthToken(account, scope, token);
	}

	/** Waits for the next status event and returns its code, or null when none comes. */
	public String nextEvent() throws InterruptedException {
		if (!waitFor(() -> ShadowLog.getLogsForTag("AIR").size() > eventsRead)) {
			return null;
		}
		return ShadowLog.getLogsForTag("AIR").get(eventsRead++).msg.substring("status ".length());
	}

	/** Waits for the next screen that was started and returns its intent. */
	public Intent nextScreen() throws InterruptedException {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates a started screen's activity, as Android does. */
	public <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Answers the screen that the activity started last for a result. */
	public void answer(Activity owner, int resultCode, Intent data) {
		shadowOf(owner).callOnActivityResult(shadowOf(owner).getLastIntentSenderRequest().requestCode, resultCode, data);
	}

	/** Runs the main looper and lets the background work go on until the condition holds, for 5 s at most. */
	public boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

}
