package air.ane.galasports.google;

import air.ane.gpbase.GPBaseContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * With no arguments it creates and binds the shared GPService; with a purchase token it consumes
 * that purchase immediately.
 */
public class GPServiceFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try{
			if(args.length == 0){
				GPBaseContext.gpService = new GPService(context.getActivity());
			}else{ 
				String purchaseToken = args[0].getAsString();
				GPBaseContext.gpService.finishPayment(purchaseToken,-1);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
