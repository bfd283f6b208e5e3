/*
 * Starts a purchase through the shared gpService and keeps the order serial, so that a later
 * failure or cancel can report it.
 */
package air.ane.gpbase;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class PayFunction implements FREFunction {
	/** The order that pay_fail and pay_cancel report. */
	public static String orderSerial;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try{
			String productID = args[0].getAsString();
			orderSerial = args[1].getAsString();
			GPBaseContext.gpService.startGooglePayment(productID, orderSerial);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
