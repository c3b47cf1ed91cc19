/*
 * Buys through the native-facing purchase functions and reads the result code: 1 for a granted
 * purchase, -2 for an unpaid one and -1 for a failure. Reading a result clears it to 0.
 * BillingClient.owned holds the purchases the store still has unconsumed, so each test can check
 * what a purchase left behind.
 */
package com.calrivan.Vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import io.lorrerel.stub.LorreRelServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private NativeLibLoader main;
	
	@Before
	public void setUp() throws Exception {
		VisionHost.reset();
		main = VisionHost.start();
	}
	
	/**
	 * Starts a purchase, idles, then reads the result; the read also clears it, as the second read
	 * in paidPurchaseIsGrantedAndConsumed shows.
	 */
	private int buy(String productId)
	{
		LorreRelPurchaseImpl.ShowLorreRelPurchaseImpl(main, productId);
		VisionHost.idle();
		return LorreRelPurchaseImpl.GetLorreRelPurchaseResult(main);
	}
	
	@Test
	public void productListReachesTheEngine() {
		String printed = VisionHost.printed(new Runnable() {
			@Override
			public void run() {
				LorreRelPurchaseImpl.GetLorreRelSkuDetails(main);
			}
		});
		// The product list reaches the engine as one printed callback per product, in order, with
		// id and price.
		assertEquals("onSkuDetailListed(gem_100, 0.99)\nonSkuDetailListed(gem_500, 4.99)\n", printed);
	}
	
	@Test
	public void paidPurchaseIsGrantedAndConsumed() {
		// Marks the next purchase as paid; without this a purchase ends in -2, as in
		// unpaidOrUnknownPurchasesEnd.
		BillingClient.payNextPurchase();
		assertEquals(1, buy("gem_100"));
		assertEquals(0, LorreRelPurchaseImpl.GetLorreRelPurchaseResult(main));
		// A granted purchase is consumed, so the store holds nothing afterwards.
		assertTrue(BillingClient.owned.isEmpty());
	}
	
	@Test
	public void unpaidOrUnknownPurchasesEnd() {
		assertEquals(-2, buy("gem_500"));
		// A product id outside the product list fails with -1.
		assertEquals(-1, buy("gem_999"));
	}
	
	@Test
	public void purchaseBeforeTheStoreAnswersFails() {
		// A fresh activity built without VisionHost.start, so the purchase runs before the store
		// has answered the billing setup.
		main = Robolectric.buildActivity(NativeLibLoader.class).create().get();
		assertEquals(-1, buy("gem_100"));
	}
	
	@Test
	public void ownedPurchaseIsGrantedAtTheNextPurchase() {
		// With gem_500 missing from the server's items, the paid purchase cannot be granted: it
		// ends in -1 and stays owned.
		LorreRelServer.googleItems.remove("gem_500");
		BillingClient.payNextPurchase();
		assertEquals(-1, buy("gem_500"));
		assertEquals(1, BillingClient.owned.size());
		
		LorreRelServer.googleItems.add("gem_500");
		// Once the item is back, the next purchase grants and consumes the owned one as well.
		assertEquals(1, buy("gem_500"));
		assertTrue(BillingClient.owned.isEmpty());
	}
	
	@Test
	public void purchaseGrantedBeforeEndsIn405AndIsConsumed() throws Exception {
		// The purchase is built from order JSON and an empty signature.
		Purchase purchase = new Purchase("{\"orderId\":\"order-405\",\"productId\":\"gem_100\",\"purchaseToken\":\"token-405\"}", "");
		BillingClient.owned.add(purchase);
		assertEquals(1, buy("gem_100"));
		BillingClient.owned.add(purchase);
		// The same order granted a second time ends in -1 but is still consumed, leaving nothing
		// owned.
		assertEquals(-1, buy("gem_100"));
		assertTrue(BillingClient.owned.isEmpty());
	}
}
