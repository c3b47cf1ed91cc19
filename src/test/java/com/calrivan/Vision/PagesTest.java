/*
 * Checks that each page function loads the right URL, that the notice page routes links correctly
 * and that push settings reach the server. Each check reads the last URL loaded by the WebView
 * that VisionHost.page returns.
 */
package com.calrivan.Vision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelNoticeDialog;
import io.lorrerel.stub.LorreRelServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	private NativeLibLoader main;
	
	@Before
	public void setUp() throws Exception {
		VisionHost.reset();
		main = VisionHost.start();
	}
	
	@Test
	public void eachFunctionOpensItsPage() {
		LorreRelUtil.LorreRelShowCSWebView(main);
		// Each URL is the web URL resource with the page name appended.
		assertEquals("http://localhost:8080/cs", shadowOf(VisionHost.page()).getLastLoadedUrl());
		LorreRelUtil.LorreRelShowNotice(main);
		assertEquals("http://localhost:8080/notice", shadowOf(VisionHost.page()).getLastLoadedUrl());
		LorreRelUtil.LorreRelShowTerms(main);
		assertEquals("http://localhost:8080/terms", shadowOf(VisionHost.page()).getLastLoadedUrl());
		LorreRelUtil.LorreRelShowPrivacy(main);
		assertEquals("http://localhost:8080/privacy", shadowOf(VisionHost.page()).getLastLoadedUrl());
	}
	
	@Test
	public void noticeHandsOtherSchemesToItsListener() {
		final List<String> received = new ArrayList<>();
		LorreRel.getInstance().showNotice(main, new LorreRelNoticeDialog.onSchemeListener() {
			@Override
			public void onReceive(String strScheme) {
				received.add(strScheme);
			}
		});
		WebView page = VisionHost.page();
		// A game-scheme link goes to the listener and is not loaded, so the last loaded URL is
		// still the notice page.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "game://gift");
		assertEquals("http://localhost:8080/notice", shadowOf(page).getLastLoadedUrl());
		// An https link loads in the same view even though a listener is set.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://localhost:8080/event");
		assertEquals("https://localhost:8080/event", shadowOf(page).getLastLoadedUrl());
		// The listener receives the whole link, not just its scheme.
		assertEquals(List.of("game://gift"), received);
	}
	
	@Test
	public void pushIsTurnedOnForTheLoggedInMember() {
		LorreRelServer.pushFlags.clear();
		LorreRelUtil.LorreRelSetPushEnable(main);
		// Before any login, nothing reaches the server's push flags.
		assertTrue(LorreRelServer.pushFlags.isEmpty());
		
		VisionHost.login(main, "GUEST");
		LorreRelUtil.LorreRelSetPushEnable(main);
		// After a guest login, the flags are stored under the member id with push, night and ad
		// all on.
		assertArrayEquals(new boolean[]{true, true, true}, LorreRelServer.pushFlags.get(LorreRelLoginActivity.GetLorreRelLoginMemberID(main)));
	}
}
