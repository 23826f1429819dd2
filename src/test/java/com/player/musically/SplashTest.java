/*
 * Checks the launch screen: the progress bar, the status bar colour, the storage permission
 * request, and what Allow and Deny lead to.
 */
package com.player.musically;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.player.musically.stubs.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own started Splash.
	 */
	private Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

	private void answer(int result) {
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		// Clearing this intent leaves getNextStartedActivity to report only what Splash opens
		// itself.
		shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
		// Calls the result callback directly, as if the user had answered the request.
		splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { result });
	}

	@Test
	public void allowOpensMainActivityAfterOneSecondAndFinishes() {
		assertEquals(View.VISIBLE, splash.findViewById(R.id.pb1).getVisibility());
		assertEquals(splash.getColor(R.color.statusBarColorSplash), splash.getWindow().getStatusBarColor());
		answer(PackageManager.PERMISSION_GRANTED);
		// At 999 ms nothing has opened. One more millisecond opens MainActivity, and Splash
		// finishes.
		Start.idle(Duration.ofMillis(999));
		assertNull(shadowOf(splash).getNextStartedActivity());
		Start.idle(Duration.ofMillis(1));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void denyShowsTheToastAndStays() {
		answer(PackageManager.PERMISSION_DENIED);
		// After a denial, even 2 s bring no activity; Splash shows the denial toast and stays
		// open.
		Start.idle(Duration.ofSeconds(2));
		assertEquals(splash.getString(R.string.external_storage_permission_denial_msg), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}
}
