package com.player.musically.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.player.musically.MainActivity;
import com.player.musically.R;
import com.player.musically.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The start, standing in for the device's launcher and its user: runs the app under Robolectric
 * with the media store stand-in holding the videos of -Dvideos ("path,ms[,WxH];..." where WxH adds
 * a thumbnail row; the later a video is given, the newer it is), launches Splash, answers the
 * storage request with Allow, lets the splash's 1 s pass and prints what MainActivity shows: the
 * count, the rows of the Videos tab, then those of the Folders tab.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		ContentResolver resolver = installMediaStore();
		String[] videos = System.getProperty("videos", "").split(";");
		for (int i = 0; i < videos.length; i++) {
			String[] fields = videos[i].split(",");
			if (fields.length < 2) {
				continue;
			}
			String[] size = (fields.length > 2 ? fields[2] : "0x0").split("x");
			MediaStoreProvider.addVideo(resolver, fields[0].trim(), Long.parseLong(fields[1].trim()), 1700000000L + i,
					Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim()));
		}
		MainActivity main = startApp();
		System.out.println(((TextView) main.findViewById(R.id.tv_video_count)).getText());
		System.out.println("Videos:");
		printRows((ListView) main.findViewById(R.id.lv_video_list), R.id.tv_name, R.id.tv_duration);
		main.findViewById(R.id.tv_tab_folders).performClick();
		idle(Duration.ZERO);
		System.out.println("Folders:");
		printRows((ListView) main.findViewById(R.id.lv_folder_list), R.id.tv_folder_name, R.id.tv_count);
	}

	/** Registers the media store stand-in under the authority "media". */
	public static ContentResolver installMediaStore() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Launches Splash, allows its storage request, lets 1 s pass and starts what it opens. */
	public static MainActivity startApp() {
		Splash splash = Robolectric.buildActivity(Splash.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		shadowOf(splash).getNextStartedActivity(); // the system's permission dialog, answered here
		shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		idle(Duration.ofSeconds(1));
		Intent opened = shadowOf(splash).getNextStartedActivity();
		if (opened == null || !MainActivity.class.getName().equals(opened.getComponent().getClassName())) {
			throw new IllegalStateException("Splash did not open MainActivity");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
		idle(Duration.ZERO);
		return main;
	}

	public static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** The row at position as the list's own adapter shows it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static void printRows(ListView list, int first, int second) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			System.out.println("  " + ((TextView) row.findViewById(first)).getText() + "  "
					+ ((TextView) row.findViewById(second)).getText());
		}
	}
}
