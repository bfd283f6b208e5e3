/*
 * Drives Google Play in-app billing for the app through a bound billing service and reports
 * outcomes to the host via SDKExtension.callback strings. Binding triggers a scan of owned
 * purchases and a product-price query built from the mos_config.xml asset. Billing calls run on
 * new threads and post their results back through a Handler, which routes codes to paySuccess,
 * re-checks, consume retries or handleRespone. The purchaseData, signature and purchaseToken
 * fields carry state between those threads and the handler, and moneyMap, filled by the product
 * query, feeds the Facebook events.
 */
package air.ane.galasports.google;

import air.ane.gpbase.PayFunction;
import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.SDKExtension;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GPService {
	private IInAppBillingService mService;
	private Activity context;
	public boolean isConnected = false;
	/**
	 * Request code passed with the buy intent so the activity can recognise the purchase result.
	 */
	public static final int PAY_REQUEST_CODE = 9888777;
	private String signature;
	private String purchaseData;
	/**
	 * Kept so retryCosume can resubmit the same token after a RemoteException.
	 */
	private String purchaseToken; //支付唯一标识
	/**
	 * Splits the developer payload into the serverID_teamID key and the order serial.
	 */
	private String separator = ",";
	/**
	 * Maps product id to the amount logged to Facebook, which is the configured gem count divided
	 * by ten.
	 */
	private HashMap<String,Integer> moneyMap;
	protected static final int CHECK_PAY = 0;
	protected static final int CHECK_OWNED = 8880;
	protected static final int RETRY_COSUME = 123698;
	
	/**
	 * Consume retries left after a RemoteException; reset to 5 on a successful consume or when it
	 * reaches zero.
	 */
	private int retryNum = 5;
	public GPService(Activity con){
		context = con;
		// Binding is asynchronous, so mService stays null until onServiceConnected runs.
		connect();
	}
	/** 
	 * 连接服务 
	 */
	public void connect() {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");  
		serviceIntent.setPackage("com.android.vending");
		context.bindService(serviceIntent, gpServiceConn, Context.BIND_AUTO_CREATE); 
	}
	/** 
	 * 断开连接 
	 */
	public void disconnect(){
		// Unbinds only while connected, so calling this before the bind completes does nothing.
		if (mService != null && isConnected) {
			context.unbindService(gpServiceConn);
		}
	}
	
	/** 
	 * google play 服务连接 
	 */
	private ServiceConnection gpServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			isConnected = false;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Owned purchases are checked first so a purchase left unconsumed is reported before
			// any new one.
			mService = IInAppBillingService.Stub.asInterface(service);
			isConnected = true;
			checkOwned();
			Log.i("MOS", "GOOGLE ServiceConnection ON!!!");
			getProductList();
		}
	};
	
	/** 
	 * 获取支付商品列表 
	 */
	private void getProductList() {                  
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Expects a single pay element whose product_id and gem children hold
					// comma-separated lists paired by index.
					InputStream is = context.getAssets().open("mos_config.xml");           
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(is);
					Element rootElement = doc.getDocumentElement();
					NodeList items = rootElement.getElementsByTagName("pay");
					NodeList nodes = items.item(0).getChildNodes();
					String productInfo=null,gemInfo=null;
					for (int i = 0; i < nodes.getLength(); i++) { 
						if(nodes.item(i).getNodeName().equals("product_id")){
							productInfo = nodes.item(i).getTextContent().trim();
						}else if(nodes.item(i).getNodeName().equals("gem")){
							gemInfo = nodes.item(i).getTextContent().trim();
						}
					}
					is.close();
					String[] productIDs = productInfo.split(",");
					String[] gemList = gemInfo.split(",");
					ArrayList<String> skuList = new ArrayList<String> ();
					moneyMap = new HashMap<String, Integer>();
					// For product_id "a,b" and gem "600,1200", skuList becomes [a, b] and moneyMap
					// maps a to 60 and b to 120, since the division is integer.
					for (int i = 0,length=productIDs.length ; i < length ; i++){
						skuList.add(productIDs[i]);
						moneyMap.put(productIDs[i], Integer.parseInt(gemList[i])/10);
					}
					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
					// Version 3 of the billing API, querying consumable inapp products.
					Bundle skuDetails = mService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);
					if(skuDetails == null){
						Log.w("MOS", "get google product info error!!!");
						return;
					}else{
						int response = skuDetails.getInt("RESPONSE_CODE");
	                    if (response == 0) {
	                    	ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
	                    	// Only a zero RESPONSE_CODE is passed on; other codes are ignored
	                    	// here.
	                    	GPData.handleResponse(responseList,skuList);
	                    }
					}
				}catch (RemoteException e) {
					Log.e("ANE", "getProductList1->"+e.toString());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}
	
	public void checkOwned(){
		checkOwned(null);
	}
	
	/** 
	 * 检查已拥有的支付商品 
	 * @param continuationToken 分页续取标识, 首次为 null 
	 */
	private void checkOwned(final String continuationToken){
		// When not bound, this only rebinds, and onServiceConnected then repeats the check.
		if (!isConnected) { //连接失败尝试重连
			connect();
		}else{
			Log.i("MOS", "START CHECK GOOGLE PAYMENT");
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					 try {
						 Bundle ownedItems = mService.getPurchases(3, context.getPackageName(), "inapp", continuationToken);
						 int response = ownedItems.getInt("RESPONSE_CODE");
						 if (response == 0) {
							 ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
							 ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
							 String continueInfo = null;
							 boolean isExit = false;
							 for (int i = 0; i < purchaseDataList.size(); ++i) {
								 purchaseData = purchaseDataList.get(i);
								 signature = signatureList.get(i);
								 try {
									// The payload prefix before the first comma is the
									// serverID_teamID set in startGooglePayment, so only purchases
									// for the current server and team match.
									String developerPayload = new JSONObject(purchaseData).getString("developerPayload");
									String key = developerPayload.split(separator)[0];
									if(key.equals(SDKData.serverID+"_"+SDKData.teamID)){
										// Stops at the first match; purchaseData and signature
										// then hold that purchase for paySuccess on the handler.
										sendMsg(CHECK_PAY);
										isExit = true;
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							 }
							 if(!isExit){
								 // With no match on this page, the next page is fetched with the
								 // continuation token on a new thread.
								 continueInfo = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
								 if (continueInfo != null) {
									 checkOwned(continueInfo);
									 Log.e("MOS", "*********checkOwned("+continueInfo+")*********");
								 }
							 }
						 }else{
							 Log.w("MOS", "checkOwned-----response--> "+response);
							 // Nonzero codes from 1 to 8 reach handleRespone through the handler.
							 sendMsg(response); //返回code, 交给handleRespone处理
						 }
					} catch (RemoteException e) {
						Log.e("ANE", "checkOwned-RemoteException->"+e.toString());
					}
				}
			};
			new Thread(runnable).start();
		}
	}
	
	/** 
	 * 购买商品 
	 */ 
	public void startGooglePayment(final String productID,final String serial) {   
		Runnable runnable = new Runnable() { 
			@Override
			public void run() {
				try {
					Bundle buyIntentBundle = mService.getBuyIntent(3, context.getPackageName(), productID,
							"inapp",SDKData.serverID+"_"+SDKData.teamID+separator+serial);
					int response = buyIntentBundle.getInt("RESPONSE_CODE");
					if(response == 0){
						 PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");  
						 try {
							context.startIntentSenderForResult(pendingIntent.getIntentSender(),PAY_REQUEST_CODE,
									  new Intent(),0,0,0);
						} catch (IntentSender.SendIntentException e) {
							Log.e("ANE", "payDefault-SendIntentException->"+e.toString());
						}
					}else{
						sendMsg(response);
						Log.e("ANE", "startGooglePayment->response:"+response);
					}
				} catch (RemoteException e) {
					Log.e("ANE", "payDefault-RemoteException->"+e.toString());
				}  
			}  
		};  
		new Thread(runnable).start(); 
		
		// Logs an add-to-cart event as soon as the purchase thread starts, before the purchase
		// outcome is known.
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		// The amount is the moneyMap value filled by getProductList.
		long money = moneyMap.get(productID);
		Log.e("ANE", "AppEventsLogger EVENT_NAME_ADDED_TO_CART-> "+money);
    	Bundle parameters = new Bundle();
    	parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,"CNY");
    	parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,"GEM");
    	parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,productID);
    	logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,money,parameters);
	}   
	
	private void paySuccess(){
		JSONObject json = new JSONObject();
		try {
			json.put("purchaseData", purchaseData);
			json.put("signature", signature);
		} catch (JSONException e) {
			Log.e("ANE", e.toString());
		}
		
		// Callback format is pay_success{|}purchaseData{||}signature.
		String str = purchaseData+"{||}"+signature;
		Log.w("MOS", str);
		SDKExtension.callback("pay_success"+"{|}"+str);
	}
	
	/**
	 * Stores the purchase so a later re-send through CHECK_PAY reports the same data.
	 */
	public void paySuccess(String purchaseData,String signature){
		this.purchaseData = purchaseData;
		this.signature = signature;
		paySuccess();
	}
	
	/** 
	 * 支付结束操作 
	 * @param purchaseToken 
	 * @param delayTime 延迟毫秒数, 不大于0时立即执行 
	 */
	public void finishPayment(final String purchaseToken, final int delayTime){
		// Saved for retryCosume, which resubmits it with a five-second delay.
		this.purchaseToken = purchaseToken;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if(delayTime > 0){
					try {
						Thread.sleep(delayTime);
					} catch (InterruptedException e) {
						Log.e("ANE", "InterruptedException++++++++"+e.toString());
					}
				}
				
				try {
					// A nonzero result goes to handleRespone through the handler, where 8 triggers
					// a re-check of owned items.
					int response = mService.consumePurchase(3,  context.getPackageName(), purchaseToken);
					if(response != 0){
						sendMsg(response);
					}else{
						// After a successful consume, the retry budget is restored and owned items
						// are scanned again for further pending purchases.
						retryNum = 5;
						/** 真正完成支付操作 */
						sendMsg(CHECK_OWNED);
						
						// The product id for the purchase event is read by parsing purchaseToken
						// as JSON; if that fails, the JSONException is only logged.
						String productID = new JSONObject(purchaseToken).getString("productId");
						AppEventsLogger logger = AppEventsLogger.newLogger(context);
						long money = moneyMap.get(productID);
						Log.e("ANE", "AppEventsLogger logPurchase productID:"+productID+" money:"+money);
						logger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance("CNY"));
					}
				} catch (RemoteException e) {
					// Each RemoteException schedules another delayed consume while retries remain.
					sendMsg(RETRY_COSUME); //RemoteException调用retryCosume
				} catch (JSONException e) {
					Log.e("ANE", "AppEventsLogger "+e.toString());
				}
				
			}
		};
		new Thread(runnable).start();
	}
	
	/** 
	 * 消耗手动重试
	 */
	private void retryCosume(){
		// Starting at 5, up to five delayed retries run; when the count reaches zero the next
		// failure resets it to 5 without retrying.
		retryNum--;
		finishPayment(purchaseToken, 5000);
		Log.e("MOS", "---------+++++++++retryCosume retryNum:"+retryNum);
	}
	
	private void sendMsg(int flag){
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes 1 to 8 are billing response codes; CHECK_PAY, CHECK_OWNED and RETRY_COSUME lie
			// outside that range so they cannot collide.
			if(!Thread.currentThread().isInterrupted()){
				if(msg.what >= 1 && msg.what <= 8){ //response
					handleRespone(msg.what);
				}else{
					switch (msg.what) {
						case CHECK_PAY:  //成功
							paySuccess();
							break;
						case CHECK_OWNED:
							checkOwned();
							break;
						case RETRY_COSUME:
							if(retryNum > 0){
								retryCosume();
							}else{
								retryNum = 5;
							}
							break;
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	
	//支付失败
	public void payFail(){
		SDKExtension.callback("pay_fail"+"{|}"+PayFunction.orderSerial);
	}

	/**
	 * Every code except 8 ends with a pay_cancel callback for the current order serial; 7 and 8
	 * also rescan owned purchases.
	 */
	public void handleRespone(int msg) {
		switch (msg) {
			case 2: 
				Toast.makeText(context, "ERROR_CODE:" + msg + "  Network connection is down", Toast.LENGTH_LONG).show();
				break;
			case 3:
				SDKExtension.callback("pay_cancel"+"{|}"+PayFunction.orderSerial);
				Toast.makeText(context, "ERROR_CODE:" + msg + "  Billing API version is not supported for the type requested", Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(context, "ERROR_CODE:" + msg + "  Requested product is not available for purchase", Toast.LENGTH_LONG).show();
				break;
			case 5: 
				Toast.makeText(context, "ERROR_CODE:" + msg + "  Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest", Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(context, "ERROR_CODE:" + msg + "  Fatal error during the API action", Toast.LENGTH_LONG).show();
				break;
			case 7:
				Toast.makeText(context, "Failure to purchase since item is already owned", Toast.LENGTH_LONG).show();
				checkOwned();
				break;
			case 8:
				Toast.makeText(context, "Failure to consume since item is not owned", Toast.LENGTH_LONG).show();
				checkOwned();
				// Returns before the pay_cancel callback below, leaving the outcome to the
				// owned-purchase scan.
				return;
			default:
				break;
		}
		SDKExtension.callback("pay_cancel"+"{|}"+PayFunction.orderSerial);
	}
	
}
