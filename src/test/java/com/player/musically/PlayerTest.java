/*
 * Exercises the two player activities started from the lists: resume offers, saving the position
 * on pause, the on-screen controls, what happens on completion, and playback of a URI sent by
 * another app. Each test starts with two videos in Movies and MainActivity running. The helpers
 * tap a row, check which player class the started intent names, and build that player from the
 * same intent. They then read the VideoView through its Robolectric shadow and the saved times
 * straight from the app's database.
 */
package com.player.musically;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.player.musically.stubs.MediaStoreProvider;
import com.player.musically.stubs.Start;
import com.player.musically.utils.Constants;
import com.player.musically.utils.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	long a, b;
	MainActivity main;

	@Before
	public void startWithTwoVideos() {
		ContentResolver resolver = Start.installMediaStore();
		// a has the newer date_added, so it is row 0 and b is row 1, both in the Videos tab and in
		// the Movies folder.
		a = MediaStoreProvider.addVideo(resolver, "/sdcard/Movies/a.mp4", 61000, 200, 1280, 720);
		b = MediaStoreProvider.addVideo(resolver, "/sdcard/Movies/b.mp4", 62000, 100, 720, 1280);
		main = Start.startApp();
	}

	/** Taps the row at position of the list on screen and starts the player that it asks for. */
	<T extends Activity> ActivityController<T> play(Class<T> player, int position) {
		Start.row((ListView) main.findViewById(R.id.lv_video_list), position).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(player.getName(), intent.getComponent().getClassName());
		// Building the player from the captured intent gives it exactly the extras the list put
		// in.
		return Robolectric.buildActivity(player, intent).setup();
	}

	static VideoView view(Activity player) {
		return (VideoView) player.findViewById(R.id.videoView1);
	}

	static ShadowVideoView video(Activity player) {
		return shadowOf(view(player));
	}

	static String uri(long id) {
		return "content://media/external/video/media/" + id;
	}

	static void saveTime(long id, int time) {
		ContentValues cv = new ContentValues();
		cv.put(Constants.TIME, time);
		// update only changes rows the list already inserted at start. An id without a row stays
		// without one.
		new DbHelper(RuntimeEnvironment.getApplication(), Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION).getWritableDatabase()
				.update(Constants.VIDEO_DATA_TABLE, cv, Constants.VIDEO_ID + " = ?", new String[] { String.valueOf(id) });
	}

	static int savedTime(long id) {
		Cursor c = new DbHelper(RuntimeEnvironment.getApplication(), Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION)
				.getReadableDatabase().query(Constants.VIDEO_DATA_TABLE, new String[] { Constants.TIME },
						Constants.VIDEO_ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);
		// -1 tells a missing row apart from a saved 0.
		int time = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return time;
	}

	static void click(Activity player, int id) {
		player.findViewById(id).performClick();
	}

	static int icon(Activity player) {
		return shadowOf(((ImageView) player.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playsTheTappedVideoSavesItsPositionOnPauseAndOffersResume() {
		ActivityController<MyVideoView> first = play(MyVideoView.class, 1);
		assertEquals(uri(b), video(first.get()).getVideoURIString());
		assertTrue(view(first.get()).isPlaying());
		// b has a saved time of 0, so it starts at once with no resume dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SeekBar seek = (SeekBar) first.get().findViewById(R.id.seekBar1);
		// A user change of the seek bar to 42000 seeks the video to 42000 ms, and pausing stores
		// that position.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 42000, true);
		assertEquals(42000, view(first.get()).getCurrentPosition());
		first.pause();
		assertEquals(42000, savedTime(b));

		MyVideoView again = play(MyVideoView.class, 1).get();
		// With 42000 saved, the player waits and offers Resume. Choosing it seeks to that position
		// and starts playing.
		assertFalse(view(again).isPlaying());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Resume", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		ListsTest.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(42000, view(again).getCurrentPosition());
		assertTrue(view(again).isPlaying());
	}

	@Test
	public void controlsPlayPauseMoveBetweenVideosAndHideThemselves() {
		MyVideoView player = play(MyVideoView.class, 0).get();
		click(player, R.id.iv_play);
		// The play button toggles playback and swaps its icon between play1 and pause1.
		assertEquals(R.drawable.play1, icon(player));
		assertFalse(view(player).isPlaying());
		click(player, R.id.iv_play);
		assertEquals(R.drawable.pause1, icon(player));
		assertTrue(view(player).isPlaying());

		// From row 0, prev stays on a. Next goes to b, and next from the last video wraps to a.
		click(player, R.id.iv_prev);
		assertEquals(uri(a), video(player).getVideoURIString());
		click(player, R.id.iv_next);
		assertEquals(uri(b), video(player).getVideoURIString());
		click(player, R.id.iv_next);
		assertEquals(uri(a), video(player).getVideoURIString());

		View controls = player.findViewById(R.id.ll_animation_block);
		// Five idle seconds hide the controls block, and each tap on fl_parent toggles it.
		Start.idle(Duration.ofSeconds(5));
		assertEquals(View.GONE, controls.getVisibility());
		click(player, R.id.fl_parent);
		assertEquals(View.VISIBLE, controls.getVisibility());
		click(player, R.id.fl_parent);
		assertEquals(View.GONE, controls.getVisibility());
		click(player, R.id.iv_back);
		assertTrue(player.isFinishing());
	}

	@Test
	public void completionResetsTheSavedTimeAndMovesOnThenStopsOnTheFirst() {
		saveTime(a, 3000);
		MyVideoView player = play(MyVideoView.class, 0).get();
		// The saved 3000 brings up the resume dialog, which is declined here.
		ListsTest.answer(AlertDialog.BUTTON_NEGATIVE);
		// Completion resets a's saved time to 0, then loads and plays b, the next video.
		video(player).getOnCompletionListener().onCompletion(null);
		assertEquals(0, savedTime(a));
		assertEquals(uri(b), video(player).getVideoURIString());
		assertTrue(view(player).isPlaying());

		// Completion of the last video goes back to a but only shows the play icon; 500 ms later
		// it is still not playing.
		video(player).getOnCompletionListener().onCompletion(null);
		assertEquals(uri(a), video(player).getVideoURIString());
		assertEquals(R.drawable.play1, icon(player));
		Start.idle(Duration.ofMillis(500));
		assertFalse(view(player).isPlaying());
	}

	@Test
	public void playsAVideoFromAnotherAppWithoutTableWork() {
		// A video content URI from outside resolves to MyVideoView and plays at once.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/external/video/media/77"), "video/*");
		assertEquals(MyVideoView.class.getName(),
				main.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		ActivityController<MyVideoView> outside = Robolectric.buildActivity(MyVideoView.class, view).setup();
		assertEquals(uri(77), video(outside.get()).getVideoURIString());
		assertTrue(view(outside.get()).isPlaying());
		view(outside.get()).seekTo(5000);
		// Pausing after a seek writes no saved time: a and b keep 0, and id 77 gets no row.
		outside.pause();
		assertEquals(0, savedTime(a));
		assertEquals(0, savedTime(b));
		assertEquals(-1, savedTime(77));
	}

	@Test
	public void folderPlayerResumesAndMovesOverTheFolderList() {
		// The saved 7000 for b makes the folder player offer Resume. Next then moves over the
		// folder's own list, wrapping from b to a.
		saveTime(b, 7000);
		ListsTest.openFolder(main, 0);
		VideoViewForFolderVideos player = play(VideoViewForFolderVideos.class, 1).get();
		assertEquals(uri(b), video(player).getVideoURIString());
		ListsTest.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(7000, view(player).getCurrentPosition());
		assertTrue(view(player).isPlaying());
		click(player, R.id.iv_next);
		assertEquals(uri(a), video(player).getVideoURIString());
	}
}
