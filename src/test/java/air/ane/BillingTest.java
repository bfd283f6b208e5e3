/*
 * Drives billing through AirHost: each test builds a fresh host whose in-memory store sells gem_60
 * and gem_300, calls the extension's functions by name and reads the status events AIR would get.
 * The purchases are made on the store or answered on the buy screen, and they show how the payload
 * ties a purchase to its owner: server_team from setData, then the order.
 */
package air.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.ane.galasports.google.GPData;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/**
	 * The expected success code: purchase data and signature joined by the extension's separators.
	 */
	private static String paySuccess(Intent result) {
		return "pay_success{|}" + result.getStringExtra("INAPP_PURCHASE_DATA") + "{||}" + result.getStringExtra("INAPP_DATA_SIGNATURE");
	}

	/**
	 * Reads the store directly, past the extension, to see what is still owned.
	 */
	private static List<String> owned(AirHost host) {
		return host.store.getPurchases(3, host.activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	@Test
	public void startReportsOnlyTheOwnedPurchaseOfThisServerAndTeam() throws Exception {
		AirHost host = new AirHost();
		// Prefix s1_t2 differs from setData's s1_t1, so this purchase must not be reported.
		host.store.purchase("gem_60", "s1_t2,order-1");
		Intent mine = host.store.purchase("gem_300", "s1_t1,order-2");
		host.call("setData", "s1", "t1");
		host.call("gpService");
		assertEquals(paySuccess(mine), host.nextEvent());
	}

	@Test
	public void productListJoinsConfigAndStore() throws Exception {
		AirHost host = new AirHost();
		host.startBilling();
		// Currency is empty because the store's details carry none.
		assertEquals("[{\"productID\":\"gem_60\",\"price\":\"$0.99\",\"currency\":\"\",\"gem\":\"60\"},"
				+ "{\"productID\":\"gem_300\",\"price\":\"$4.99\",\"currency\":\"\",\"gem\":\"300\"}]",
				host.call("getProductInfo").getAsString());
	}

	@Test
	public void productWithShortDescriptionIsLeftOutAndPrefixSkuMatchesOnlyItself() throws Exception {
		ArrayList<String> details = new ArrayList<String>();
		// gem_6 is a prefix of gem_60 and has a two-character description, so it is dropped and
		// must not take gem_60's entry.
		details.add("{\"productId\":\"gem_6\",\"price\":\"$0.10\",\"description\":\"ab\"}");
		details.add("{\"productId\":\"gem_60\",\"price\":\"$0.99\",\"description\":\"gem60\"}");
		ArrayList<String> skus = new ArrayList<String>();
		skus.add("gem_6");
		skus.add("gem_60");
		GPData.handleResponse(details, skus);
		assertEquals("[{\"productID\":\"gem_60\",\"price\":\"$0.99\",\"currency\":\"\",\"gem\":\"60\"}]", GPData.getProductInfo());
	}

	@Test
	public void buyScreenResultReachesAir() throws Exception {
		AirHost host = new AirHost();
		host.call("setData", "s1", "t1");
		host.startBilling();
		host.call("pay", "gem_60", "order-1");
		// The buy intent carries s1_t1,order-1, built from setData and pay's arguments.
		assertEquals("s1_t1,order-1", host.nextScreen().getStringExtra("developerPayload"));
		// A cancelled screen returns no data and gives pay_fail with the order that PayFunction
		// kept.
		host.answer(host.activity, Activity.RESULT_CANCELED, null);
		assertEquals("pay_fail{|}order-1", host.nextEvent());

		host.call("pay", "gem_300", "order-2");
		// The store's buy screen never pays, so the test pays with the same payload and feeds the
		// result back.
		Intent paid = host.store.purchase("gem_300", host.nextScreen().getStringExtra("developerPayload"));
		host.answer(host.activity, Activity.RESULT_OK, paid);
		assertEquals(paySuccess(paid), host.nextEvent());
	}

	@Test
	public void unknownProductIsCancelled() throws Exception {
		AirHost host = new AirHost();
		host.startBilling();
		// gem_999 is not in the catalogue, so the store returns no buy intent and AIR gets
		// pay_cancel.
		host.call("pay", "gem_999", "order-3");
		assertEquals("pay_cancel{|}order-3", host.nextEvent());
	}

	@Test
	public void consumeRemovesOwnedPurchaseAndIgnoresUnownedToken() throws Exception {
		AirHost host = new AirHost();
		String token = new JSONObject(host.store.purchase("gem_60", "s1_t2,order-1").getStringExtra("INAPP_PURCHASE_DATA"))
				.getString("purchaseToken");
		host.startBilling();
		host.call("gpService", token);
		assertTrue(host.waitFor(() -> owned(host).isEmpty()));

		// The second consume fails in the store: the extension only shows a toast and sends AIR no
		// event.
		host.call("gpService", token);
		assertTrue(host.waitFor(() -> "Failure to consume since item is not owned".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(ShadowLog.getLogsForTag("AIR").isEmpty());
	}
}
