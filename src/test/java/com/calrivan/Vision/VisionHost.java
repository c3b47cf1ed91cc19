/*
 * Runs the app's screens under Robolectric, which only records started intents, so login and
 * logout build each activity from the intent the caller started and then drain the main looper,
 * where the stub store posts its answers. reset() belongs before each test because the stub server
 * and store keep their data in statics.
 */
package com.calrivan.Vision;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import io.lorrerel.stub.GoogleSignInActivity;
import io.lorrerel.stub.LorreRelServer;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Plays Android's part for the tests and the example: starts NativeLibLoader and each activity
 * that the Vision functions ask for, and presses the app-status popup's buttons.
 */
class VisionHost {
	/** The app statics outlive a test: a normal server and store that both know gem_100 and gem_500. */
	static void reset() throws JSONException
	{
		LorreRelServer.appStatus = LorreRelServer.NORMAL;
		LorreRelServer.session = null;
		LorreRelServer.googleItems.clear();
		LorreRelServer.googleItems.add("gem_100");
		LorreRelServer.googleItems.add("gem_500");
		BillingClient.products.clear();
		BillingClient.owned.clear();
		BillingClient.addProduct("gem_100", "0.99");
		BillingClient.addProduct("gem_500", "4.99");
	}
	
	static NativeLibLoader start()
	{
		return Robolectric.buildActivity(NativeLibLoader.class).setup().get();
	}
	
	/** Logs in as the engine does, running the sign-in screen when a Google login asks for it. */
	static LorreRelLoginActivity login(NativeLibLoader main, String type)
	{
		LorreRelLoginActivity.ShowLorreRelLoginActivity(main, type);
		// Taking main's next started intent off Robolectric's queue leaves a later login or logout
		// to find its own.
		LorreRelLoginActivity login = Robolectric.buildActivity(LorreRelLoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Null when the login activity started nothing for a result, so no sign-in screen runs.
		ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
		if (signIn != null) {
			GoogleSignInActivity screen = Robolectric.buildActivity(GoogleSignInActivity.class, signIn.intent).setup().get();
			// The sign-in stub sets its result and finishes in onCreate, so setup() alone is
			// enough before its code and intent are handed back.
			shadowOf(login).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		}
		idle();
		return login;
	}
	
	static void logout(NativeLibLoader main)
	{
		LorreRelLogoutActivity.ShowLorreRelLogoutActivity(main);
		Robolectric.buildActivity(LorreRelLogoutActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}
	
	/** Presses a button (AlertDialog.BUTTON_POSITIVE for next, BUTTON_NEGATIVE for close) of the popup shown. */
	static void pressPopup(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}
	
	/** The WebView of the page last shown. */
	static WebView page()
	{
		// The WebView must be the first child of the latest dialog's content view; otherwise the
		// cast throws ClassCastException.
		return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}
	
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** What the native library prints while the job runs. */
	static String printed(Runnable job)
	{
		// The finally puts System.out back even if the job throws; idle runs inside the swap so
		// output from callbacks the job posted is caught too.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			job.run();
			idle();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}
}
