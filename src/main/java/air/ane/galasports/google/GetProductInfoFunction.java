/*
 * Hands AIR the product list that GPData builds, a JSON array in the tests; if that throws, the
 * error is printed and null returned.
 */
package air.ane.galasports.google;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetProductInfoFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try{
			return FREObject.newObject(GPData.getProductInfo());
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
