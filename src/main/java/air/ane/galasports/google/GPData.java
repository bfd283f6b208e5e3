package air.ane.galasports.google;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPData {
	private static JSONArray list;
	/**
	 * Rebuilds the list on every call. A product that fails, such as one with a description
	 * shorter than three characters, is left out.
	 */
	public static void handleResponse(ArrayList<String> responseList, ArrayList<String> skuList){
		list = new JSONArray();
		for (int i = 0 ; i < skuList.size() ; i++){
			String pid = skuList.get(i);
			for (String thisResponse : responseList) {
				if(thisResponse.indexOf(pid)!=-1 ){
					try {
						JSONObject object = new JSONObject(thisResponse);
						String sku = object.getString("productId");
						if (!sku.equals(pid)) continue;
						String price = object.getString("price");
						String gem = object.getString("description");
						// Drops the first three characters, so description "xyz120" gives gem
						// "120".
						gem = gem.substring(3);
						JSONObject obj = new JSONObject();
						obj.put("productID", sku);
						obj.put("price", price);
						obj.put("currency","");
						obj.put("gem",gem);
						list.put(obj);
					} catch (Exception e) {
						Log.e("MOS","GPData handleResponse->"+e.toString());
					}
					
				}
			}
		}
		Log.i("MOS", "GPData productInfo->"+getProductInfo());
	}
	
	/** 
	 * 获取所有的产品信息 
	 * @return JSON 字符串, 没有数据时为空字符串 
	 */
	public static String getProductInfo(){
		return (list != null && list.length() != 0) ? list.toString() : "";
	}
	
}
