/*
 * Drives both lists of MainActivity end to end: the row panel opened by the more icon, sharing,
 * delete with its confirm dialog, and the folder view with its per-folder list. Before each test,
 * MediaStoreProvider holds four videos in two directories and the app has been started through
 * Splash. The helpers re-read views from the activity and build rows through the list adapters.
 * They query both the media store and the app's play-time table, so a delete can be checked in
 * both places.
 */
package com.player.musically;

import static com.player.musically.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.player.musically.fragment.VideoFolderViewFragment;
import com.player.musically.fragment.VideoListFragment;
import com.player.musically.stubs.MediaStoreProvider;
import com.player.musically.stubs.Start;
import com.player.musically.utils.Constants;
import com.player.musically.utils.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	ContentResolver resolver;
	/**
	 * Media store ids returned by addVideo, used to find the rows in the store and in the
	 * play-time table.
	 */
	long a, b, c, d;
	MainActivity main;

	@Before
	public void startWithFourVideos() {
		resolver = Start.installMediaStore();
		// date_added values of 400, 300, 200 and 100 order the Videos tab as a, b, c, d. Movies
		// holds a, b and d; DCIM holds only c.
		a = MediaStoreProvider.addVideo(resolver, "/sdcard/Movies/a.mp4", 61000, 400, 0, 0);
		b = MediaStoreProvider.addVideo(resolver, "/sdcard/Movies/b.mp4", 62000, 300, 0, 0);
		c = MediaStoreProvider.addVideo(resolver, "/sdcard/DCIM/c.mp4", 63000, 200, 0, 0);
		d = MediaStoreProvider.addVideo(resolver, "/sdcard/Movies/d.mp4", 64000, 100, 0, 0);
		main = Start.startApp();
	}

	/**
	 * Looked up on each call, because a tab or folder switch replaces the fragment and with it the
	 * ListView.
	 */
	ListView list(int id) {
		return (ListView) main.findViewById(id);
	}

	String header() {
		return text(main.getWindow().getDecorView(), R.id.tv_video_count);
	}

	/** Opens the Folders tab and taps the folder row at position. */
	static void openFolder(MainActivity main, int position) {
		// Each click only queues a fragment transaction. Idling the main looper commits it before
		// the next view lookup.
		main.findViewById(R.id.tv_tab_folders).performClick();
		Start.idle(Duration.ZERO);
		Start.row((ListView) main.findViewById(R.id.lv_folder_list), position).performClick();
		Start.idle(Duration.ZERO);
	}

	/** Presses a button of the dialog on screen. */
	static void answer(int button) {
		// Idling lets work posted by the button's handler finish before the caller asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Start.idle(Duration.ZERO);
	}

	void delete(int position, int button) {
		// The delete entry sits in the panel that the more icon opens, so the panel is opened
		// first. Each Start.row call builds a new row view from the adapter.
		Start.row(list(R.id.lv_video_list), position).findViewById(R.id.iv_more).performClick();
		Start.row(list(R.id.lv_video_list), position).findViewById(R.id.ll_video_delete).performClick();
		answer(button);
	}

	int storeRows(long id) {
		// Counts media store rows with that _id, so 1 means present and 0 means deleted.
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_id = ?",
				new String[] { String.valueOf(id) }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	static int tableRows(long id) {
		// A separate DbHelper with the app's database name and version opens the same database the
		// app writes.
		Cursor cursor = new DbHelper(RuntimeEnvironment.getApplication(), Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION)
				.getReadableDatabase().query(Constants.VIDEO_DATA_TABLE, null, Constants.VIDEO_ID + " = ?",
						new String[] { String.valueOf(id) }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	void assertShared(String name, long id) {
		// The app starts a chooser wrapping an ACTION_SEND intent. Its stream must be the media
		// store content URI that ends in the video's id.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		assertEquals(name, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(name, send.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(Uri.parse("content://media/external/video/media/" + id), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void moreOpensTheRowPanelAndATapOnTheRowClosesItWithoutPlaying() {
		Start.row(list(R.id.lv_video_list), 1).findViewById(R.id.iv_more).performClick();
		// Only the tapped row's panel is visible; row 0 keeps its panel gone.
		assertEquals(View.VISIBLE, Start.row(list(R.id.lv_video_list), 1).findViewById(R.id.ll_edit).getVisibility());
		assertEquals(View.GONE, Start.row(list(R.id.lv_video_list), 0).findViewById(R.id.ll_edit).getVisibility());
		Start.row(list(R.id.lv_video_list), 1).performClick();
		assertEquals(View.GONE, Start.row(list(R.id.lv_video_list), 1).findViewById(R.id.ll_edit).getVisibility());
		// Tapping a row whose panel is open closes the panel and starts no player.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void shareFromBothListsSendsTheScannedContentUri() {
		Start.row(list(R.id.lv_video_list), 1).findViewById(R.id.ll_video_share).performClick();
		// Row 1 of the Videos tab is b. After DCIM is opened, its only row is c.
		assertShared("b.mp4", b);
		openFolder(main, 1);
		Start.row(list(R.id.lv_video_list), 0).findViewById(R.id.ll_video_share).performClick();
		assertShared("c.mp4", c);
	}

	@Test
	public void deleteAsksFirstAndYesRemovesTheVideoEverywhere() {
		// Cancelling closes the panel and leaves the list, the store row and the table row as they
		// were. The table row exists because starting the list adds one per video.
		delete(0, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(View.GONE, Start.row(list(R.id.lv_video_list), 0).findViewById(R.id.ll_edit).getVisibility());
		assertEquals(4, list(R.id.lv_video_list).getAdapter().getCount());
		assertEquals(1, storeRows(a));
		assertEquals(1, tableRows(a));

		delete(0, AlertDialog.BUTTON_POSITIVE);
		// Yes removes the table row and the store row. It also drops a from the list, so b moves
		// to row 0, and the header is recounted.
		assertEquals(0, tableRows(a));
		assertEquals(0, storeRows(a));
		assertEquals(3, list(R.id.lv_video_list).getAdapter().getCount());
		assertEquals("b.mp4", text(Start.row(list(R.id.lv_video_list), 0), R.id.tv_name));
		assertEquals("3 videos", header());
		assertEquals("Video deleted successfully!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void folderViewShowsARowPerDirectoryAndOpensItsList() {
		main.findViewById(R.id.tv_tab_folders).performClick();
		Start.idle(Duration.ZERO);
		ListView folders = list(R.id.lv_folder_list);
		assertEquals(2, folders.getAdapter().getCount());
		assertEquals("Movies", text(Start.row(folders, 0), R.id.tv_folder_name));
		assertEquals("3 videos", text(Start.row(folders, 0), R.id.tv_count));
		assertEquals("DCIM", text(Start.row(folders, 1), R.id.tv_folder_name));
		assertEquals("1 video", text(Start.row(folders, 1), R.id.tv_count));
		// Building the folder rows leaves no cursor managed by the activity.
		assertEquals(0, shadowOf(main).getManagedCursors().size());

		openFolder(main, 0);
		View header = main.getWindow().getDecorView();
		assertEquals("Movies", text(header, R.id.tv_folder_name));
		assertEquals("3 videos", text(header, R.id.tv_count));
		ListView videos = list(R.id.lv_video_list);
		assertEquals(3, videos.getAdapter().getCount());
		assertEquals("a.mp4", text(Start.row(videos, 0), R.id.tv_name));
		// Row 2 is d, whose 64000 ms shows as "1:04".
		assertEquals("1:04", text(Start.row(videos, 2), R.id.tv_duration));

		// Back brings the folder view back under its tag, with both rows again.
		main.findViewById(R.id.iv_back).performClick();
		Start.idle(Duration.ZERO);
		assertTrue(main.getSupportFragmentManager()
				.findFragmentByTag(Constants.VIDEO_FOLDER_VIEW_FRAGMENT) instanceof VideoFolderViewFragment);
		assertEquals(2, list(R.id.lv_folder_list).getAdapter().getCount());
	}

	@Test
	public void folderViewKeepsScanningPastAVideoWithNoDuration() {
		// This row has only _data: insert derives its name and title, but its duration stays
		// empty. The scan still goes on and gives three folders, with Music listed first.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, "/sdcard/Music/0.mp4");
		resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		main.findViewById(R.id.tv_tab_folders).performClick();
		Start.idle(Duration.ZERO);
		assertEquals(3, list(R.id.lv_folder_list).getAdapter().getCount());
		assertEquals("Music", text(Start.row(list(R.id.lv_folder_list), 0), R.id.tv_folder_name));
	}

	@Test
	public void deleteInAFolderKeepsItsCountAndTheTotalInStep() {
		openFolder(main, 0);
		// Deleting a and then b inside Movies lowers the folder header to 2 and then 1, and the
		// main header to 2 videos.
		delete(0, AlertDialog.BUTTON_POSITIVE);
		assertEquals("2 videos", text(main.getWindow().getDecorView(), R.id.tv_count));
		delete(0, AlertDialog.BUTTON_POSITIVE);
		assertEquals("1 video", text(main.getWindow().getDecorView(), R.id.tv_count));
		assertEquals("2 videos", header());
		assertEquals(1, list(R.id.lv_video_list).getAdapter().getCount());
		assertEquals("d.mp4", text(Start.row(list(R.id.lv_video_list), 0), R.id.tv_name));
		assertEquals(0, tableRows(a) + tableRows(b) + storeRows(a) + storeRows(b));
		assertEquals(1, tableRows(d));
		// VideoListFragment.al is static and outlives the Videos fragment, so the folder deletes
		// must remove a and b from it too, leaving c ahead of d.
		assertEquals(2, VideoListFragment.al.size());
		assertEquals(c, VideoListFragment.al.get(0).id);
		main.findViewById(R.id.tv_tab_videos).performClick();
		Start.idle(Duration.ZERO);
		assertEquals(2, list(R.id.lv_video_list).getAdapter().getCount());
	}
}
