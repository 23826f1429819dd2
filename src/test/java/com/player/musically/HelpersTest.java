/*
 * Checks small helpers under Robolectric, so Parcel and the fragment manager behave as they do on
 * a device: time formatting, the folder path split, a VideoData parcel round trip, and onDelete on
 * an opened folder list.
 */
package com.player.musically;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.player.musically.data.VideoData;
import com.player.musically.fragment.VideoFolderViewFragment;
import com.player.musically.fragment.VideoListWithinFolderFrag;
import com.player.musically.stubs.MediaStoreProvider;
import com.player.musically.stubs.Start;
import com.player.musically.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void formatTimeMillisGivesMinutesBelowAnHourAndHoursFromThere() {
		assertEquals("0:00", Utilities.formatTimeMillis(0));
		// 3599999 ms is 59 min 59.999 s and shows as "59:59", so leftover milliseconds are
		// dropped. An hour field appears only from 3600000 on, and 3725000 is 1 h 2 min 5 s.
		assertEquals("59:59", Utilities.formatTimeMillis(3599999));
		assertEquals("1:00:00", Utilities.formatTimeMillis(3600000));
		assertEquals("1:02:05", Utilities.formatTimeMillis(3725000));
	}

	@Test
	public void folderPathHelpersGiveTheDirectoryAndItsName() {
		// getFileUrlString keeps the path up to and including its last slash. getFileNameString
		// gives the last segment of such a directory path.
		assertEquals("/sdcard/Movies/", VideoFolderViewFragment.getFileUrlString("/sdcard/Movies/a.mp4"));
		assertEquals("Movies", VideoFolderViewFragment.getFileNameString("/sdcard/Movies/"));
		assertEquals("DCIM", VideoFolderViewFragment.getFileNameString(VideoFolderViewFragment.getFileUrlString("/DCIM/b.mp4")));
	}

	@Test
	public void videoDataSurvivesAParcelRoundTrip() {
		// The constructor takes a Parcel, so an empty one is passed and the fields under test are
		// set by hand.
		VideoData vd = new VideoData(Parcel.obtain());
		vd.id = 42;
		vd.video_uri = "/sdcard/Movies/a.mp4";
		vd.name = "a.mp4";
		vd.video_thumb = "no_thumb";
		vd.video_added_date = "today";
		vd.duration = 65000L;
		vd.is_selected = true;
		vd.orientation = 2;
		Parcel parcel = Parcel.obtain();
		vd.writeToParcel(parcel, 0);
		// Writing leaves the position at the end, so it must be rewound or CREATOR would read
		// nothing.
		parcel.setDataPosition(0);
		VideoData back = VideoData.CREATOR.createFromParcel(parcel);
		assertEquals(42, back.id);
		assertEquals("/sdcard/Movies/a.mp4", back.video_uri);
		assertEquals("a.mp4", back.name);
		assertEquals("no_thumb", back.video_thumb);
		assertEquals("today", back.video_added_date);
		assertEquals(Long.valueOf(65000), back.duration);
		assertTrue(back.is_selected);
		assertNull(back.thumbnail);
		assertEquals(2, back.orientation);
	}

	@Test
	public void onDeleteRemovesTheFolderList() {
		// With zero width and height no thumbnail row is added. Movies is the only folder, so it
		// is row 0.
		MediaStoreProvider.addVideo(Start.installMediaStore(), "/sdcard/Movies/a.mp4", 61000, 100, 0, 0);
		MainActivity main = Start.startApp();
		ListsTest.openFolder(main, 0);
		VideoListWithinFolderFrag folder = (VideoListWithinFolderFrag) main.getSupportFragmentManager()
				.findFragmentByTag(Constants.VIDEO_LIST_WITHIN_FRAG);
		folder.onDelete();
		// Idling lets any fragment transaction posted by onDelete commit before the checks.
		Start.idle(Duration.ZERO);
		assertNull(main.getSupportFragmentManager().findFragmentByTag(Constants.VIDEO_LIST_WITHIN_FRAG));
		assertNull(main.findViewById(R.id.lv_video_list));
	}
}
