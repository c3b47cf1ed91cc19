/*
 * Drives login and logout through the native-facing functions in a Robolectric run and checks the
 * result codes read back from LorreRelLoginActivity and LorreRelLogoutActivity. The codes seen
 * here are 1 after a login, 0 when no result is waiting, -2 for a cancelled Google sign-in and -1
 * for a logout with no one logged in. Each test begins with VisionHost.reset and VisionHost.start.
 */
package com.calrivan.Vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;

import io.lorrerel.stub.LorreRelServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private NativeLibLoader main;
	
	@Before
	public void setUp() throws Exception {
		VisionHost.reset();
		main = VisionHost.start();
	}
	
	@Test
	public void guestLoginKeepsItsMemberId() {
		VisionHost.login(main, "GUEST");
		// Reading the result clears it: the first read gives 1 and the next gives 0.
		assertEquals(1, LorreRelLoginActivity.GetLorreRelLoginResult(main));
		assertEquals(0, LorreRelLoginActivity.GetLorreRelLoginResult(main));
		String memberId = LorreRelLoginActivity.GetLorreRelLoginMemberID(main);
		String token = LorreRelLoginActivity.GetLorreRelLoginToken(main);
		assertNotNull(memberId);
		assertNotNull(token);
		assertEquals("GUEST", LorreRelLoginActivity.GetLorreRelLastLoginType(main));
		
		// A second guest login on the same device reuses the stored guest id, so the member id
		// stays the same and only the token changes.
		VisionHost.login(main, "GUEST");
		assertEquals(1, LorreRelLoginActivity.GetLorreRelLoginResult(main));
		assertEquals(memberId, LorreRelLoginActivity.GetLorreRelLoginMemberID(main));
		assertNotEquals(token, LorreRelLoginActivity.GetLorreRelLoginToken(main));
	}
	
	@Test
	public void googleLoginUsesTheDevicesAccount() {
		// The Google path signs in with the account on the device; its name becomes both the login
		// name and the user id.
		shadowOf(AccountManager.get(main)).addAccount(new Account("player@example.com", "com.google"));
		// Any type other than GUEST, even an empty string, is taken as Google.
		VisionHost.login(main, "");
		assertEquals(1, LorreRelLoginActivity.GetLorreRelLoginResult(main));
		assertEquals("player@example.com", LorreRelLoginActivity.GetLorreRelLoginName(main));
		assertEquals("player@example.com", LorreRelLoginActivity.GetLorreRelLoginUserID(main));
		assertEquals("GOOGLE", LorreRelLoginActivity.GetLorreRelLastLoginType(main));
	}
	
	@Test
	public void googleLoginWithoutAccountIsCancelled() {
		VisionHost.login(main, "GOOGLE");
		// With no account on the device the sign-in does not return OK, so the login is cancelled
		// with -2 and no login type is saved.
		assertEquals(-2, LorreRelLoginActivity.GetLorreRelLoginResult(main));
		assertEquals("NONE", LorreRelLoginActivity.GetLorreRelLastLoginType(main));
	}
	
	@Test
	public void updateNeededCarriesOnWithNext() {
		// For this test the server answers logins with the update status and this message.
		LorreRelServer.appStatus = LorreRelServer.UPDATE;
		LorreRelServer.appStatusMessage = "Version 2 is out";
		VisionHost.login(main, "GUEST");
		// While the popup is showing, no result is waiting.
		assertEquals(0, LorreRelLoginActivity.GetLorreRelLoginResult(main));
		assertEquals("Version 2 is out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		
		// The next button passes the status's user info on, which completes the login with the
		// server's session as member id.
		VisionHost.pressPopup(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, LorreRelLoginActivity.GetLorreRelLoginResult(main));
		assertEquals(LorreRelServer.session, LorreRelLoginActivity.GetLorreRelLoginMemberID(main));
	}
	
	@Test
	public void exitButtonsExitTheClient() {
		// Each pair is a server status and the popup button to press: close under update, and
		// either button under maintenance.
		int[][] cases = {{LorreRelServer.UPDATE, AlertDialog.BUTTON_NEGATIVE},
				{LorreRelServer.MAINTENANCE, AlertDialog.BUTTON_NEGATIVE}, {LorreRelServer.MAINTENANCE, AlertDialog.BUTTON_POSITIVE}};
		for (final int[] c : cases) {
			LorreRelServer.appStatus = c[0];
			final LorreRelLoginActivity login = VisionHost.login(main, "GUEST");
			String printed = VisionHost.printed(new Runnable() {
				@Override
				public void run() {
					VisionHost.pressPopup(c[1]);
				}
			});
			// The exit reaches the engine as one printed OnLorreRelExitClient call, and the login
			// activity finishes without leaving a result.
			assertEquals("OnLorreRelExitClient()\n", printed);
			assertTrue(login.isFinishing());
			assertEquals(0, LorreRelLoginActivity.GetLorreRelLoginResult(main));
		}
	}
	
	@Test
	public void logoutNeedsALogin() {
		VisionHost.login(main, "GUEST");
		VisionHost.logout(main);
		assertEquals(1, LorreRelLogoutActivity.GetLorreRelLogoutResult(main));
		assertEquals("NONE", LorreRelLoginActivity.GetLorreRelLastLoginType(main));
		
		// A second logout with no one logged in fails with -1.
		VisionHost.logout(main);
		assertEquals(-1, LorreRelLogoutActivity.GetLorreRelLogoutResult(main));
	}
}
