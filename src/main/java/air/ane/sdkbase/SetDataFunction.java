/*
 * Stores AIR's server and team IDs; the tests show pay's payload built from them as s1_t1,order-1.
 */
package air.ane.sdkbase;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetDataFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try{
			SDKData.serverID = args[0].getAsString();
			SDKData.teamID = args[1].getAsString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
