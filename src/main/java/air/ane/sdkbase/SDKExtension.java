package air.ane.sdkbase;

import air.ane.gpbase.GPBaseContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's initializer, named in extension.xml. Every result goes back to AIR through
 * callback as the code of a status event.
 */
public class SDKExtension implements FREExtension {
	public static FREContext context;

	@Override
	public FREContext createContext(String type) {
		context = new GPBaseContext();
		return context;
	}

	public static void callback(String code) {
		context.dispatchStatusEventAsync(code, "status");
	}
}
