/*
 * Sets up the server and the store from system properties and starts the activity. It then walks
 * one session in the engine's order: login, an optional popup press, the login results, the
 * product list, one purchase, the four pages, push and logout, printing each value. A
 * vision.status outside the three names becomes -1, and a product entry without an equals sign
 * fails when its price is read.
 */
package com.calrivan.Vision;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import io.lorrerel.stub.LorreRelServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The start: plays the native engine and Android. It starts NativeLibLoader, calls the Vision
 * functions as the engine does and prints what each returns. Settings (-D): vision.login
 * (GUEST, or anything else for Google), vision.account (a Google account on the device),
 * vision.products (id=price,...), vision.status (none, update, maintenance), vision.message,
 * vision.button (next, close), vision.buy (the product to buy).
 */
@RunWith(RobolectricTestRunner.class)
public class VisionExample {
	
	@Test
	public void run() throws Exception {
		String status = System.getProperty("vision.status", "none");
		// The status becomes the name's index in the list, so update gives 1 and an unknown name
		// gives -1.
		LorreRelServer.appStatus = Arrays.asList("none", "update", "maintenance").indexOf(status);
		LorreRelServer.appStatusMessage = System.getProperty("vision.message", "");
		// Each id=price entry registers the id with the server's Google items and with the store,
		// so gem_100=0.99 adds product gem_100 at 0.99.
		for (String product : System.getProperty("vision.products", "gem_100=0.99,gem_500=4.99").split(",")) {
			String[] idAndPrice = product.split("=");
			LorreRelServer.googleItems.add(idAndPrice[0]);
			BillingClient.addProduct(idAndPrice[0], idAndPrice[1]);
		}
		NativeLibLoader main = VisionHost.start();
		String account = System.getProperty("vision.account", "");
		// The account is added only when one is given; with none on the device a Google login is
		// cancelled, as LoginTest shows.
		if (!account.isEmpty()) {
			shadowOf(AccountManager.get(main)).addAccount(new Account(account, "com.google"));
		}
		
		VisionHost.login(main, System.getProperty("vision.login", "GUEST"));
		// The popup is pressed only when a status was set: next goes on with the login and close
		// exits the client.
		if (!status.equals("none")) {
			boolean next = System.getProperty("vision.button", "next").equals("next");
			System.out.println("app status popup: " + LorreRelServer.appStatusMessage + " -> " + (next ? "next" : "close"));
			VisionHost.pressPopup(next ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
		}
		int login = LorreRelLoginActivity.GetLorreRelLoginResult(main);
		System.out.println("GetLorreRelLoginResult = " + login);
		// The login fields are printed only for a result of 1.
		if (login == 1) {
			System.out.println("GetLorreRelLoginMemberID = " + LorreRelLoginActivity.GetLorreRelLoginMemberID(main));
			System.out.println("GetLorreRelLoginUserID = " + LorreRelLoginActivity.GetLorreRelLoginUserID(main));
			System.out.println("GetLorreRelLoginToken = " + LorreRelLoginActivity.GetLorreRelLoginToken(main));
			System.out.println("GetLorreRelLoginName = " + LorreRelLoginActivity.GetLorreRelLoginName(main));
			System.out.println("GetLorreRelLoginProfileUrl = " + LorreRelLoginActivity.GetLorreRelLoginProfileUrl(main));
		}
		System.out.println("GetLorreRelLastLoginType = " + LorreRelLoginActivity.GetLorreRelLastLoginType(main));
		
		LorreRelPurchaseImpl.GetLorreRelSkuDetails(main);
		LorreRelPurchaseImpl.ShowLorreRelPurchaseImpl(main, System.getProperty("vision.buy", "gem_100"));
		// Idles before reading the result, as PurchaseTest's buy does.
		VisionHost.idle();
		System.out.println("GetLorreRelPurchaseResult = " + LorreRelPurchaseImpl.GetLorreRelPurchaseResult(main));
		
		LorreRelUtil.LorreRelShowCSWebView(main);
		System.out.println("LorreRelShowCSWebView: " + shadowOf(VisionHost.page()).getLastLoadedUrl());
		LorreRelUtil.LorreRelShowNotice(main);
		System.out.println("LorreRelShowNotice: " + shadowOf(VisionHost.page()).getLastLoadedUrl());
		LorreRelUtil.LorreRelShowTerms(main);
		System.out.println("LorreRelShowTerms: " + shadowOf(VisionHost.page()).getLastLoadedUrl());
		LorreRelUtil.LorreRelShowPrivacy(main);
		System.out.println("LorreRelShowPrivacy: " + shadowOf(VisionHost.page()).getLastLoadedUrl());
		
		LorreRelUtil.LorreRelSetPushEnable(main);
		// Push flags are looked up under the session as a string; null means they never reached
		// the server, for example with no login.
		boolean[] push = LorreRelServer.pushFlags.get(String.valueOf(LorreRelServer.session));
		System.out.println("push, night push, ad push at the server: " + (push == null ? "not set" : Arrays.toString(push)));
		
		// Logout comes last, so the login type printed after it shows NONE when the logout
		// succeeded.
		VisionHost.logout(main);
		System.out.println("GetLorreRelLogoutResult = " + LorreRelLogoutActivity.GetLorreRelLogoutResult(main));
		System.out.println("GetLorreRelLastLoginType = " + LorreRelLoginActivity.GetLorreRelLastLoginType(main));
	}
}
