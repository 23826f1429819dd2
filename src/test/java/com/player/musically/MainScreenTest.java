/*
 * Checks the first screen after start: which videos the Videos tab lists and in what order, how
 * the rows and the header look, and how starting the list brings the play-time table in line with
 * the media store.
 */
package com.player.musically;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.player.musically.stubs.MediaStoreProvider;
import com.player.musically.stubs.Start;
import com.player.musically.utils.Constants;
import com.player.musically.utils.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Shared text lookup, imported statically by the other test classes.
	 */
	static String text(android.view.View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheVideosWithADurationNewestFirstAndKeepsTheTableInStep() {
		ContentResolver resolver = Start.installMediaStore();
		long older = MediaStoreProvider.addVideo(resolver, "/sdcard/Movies/older.mp4", 65000, 100, 640, 360);
		// A duration of 0 keeps this video out of the list and the table, even though its
		// date_added is the newest.
		MediaStoreProvider.addVideo(resolver, "/sdcard/Movies/empty.mp4", 0, 300, 0, 0);
		long newer = MediaStoreProvider.addVideo(resolver, "/sdcard/DCIM/newer.mp4", 3725000, 200, 0, 0);
		SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication(), Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION).getWritableDatabase();
		ContentValues gone = new ContentValues();
		// A table row for id 999, which has no video in the store. After start it is gone.
		gone.put(Constants.VIDEO_ID, 999);
		gone.put(Constants.TIME, 1234);
		db.insert(Constants.VIDEO_DATA_TABLE, null, gone);

		MainActivity main = Start.startApp();

		assertEquals("2 videos", text(main.getWindow().getDecorView(), R.id.tv_video_count));
		// The status bar takes statusBarColorSplash on this screen too.
		assertEquals(main.getColor(R.color.statusBarColorSplash), main.getWindow().getStatusBarColor());
		ListView list = (ListView) main.findViewById(R.id.lv_video_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("newer.mp4", text(Start.row(list, 0), R.id.tv_name));
		assertEquals("1:02:05", text(Start.row(list, 0), R.id.tv_duration));
		assertEquals("older.mp4", text(Start.row(list, 1), R.id.tv_name));
		assertEquals("1:05", text(Start.row(list, 1), R.id.tv_duration));
		// older has a thumbnail row in the store, yet its row shows the placeholder drawable.
		assertEquals(R.drawable.video_placeholder,
				shadowOf(((ImageView) Start.row(list, 1).findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId());
		// Ordering by VIDEO_ID puts older first, because it was inserted first and got the smaller
		// id. Both new rows start at time 0.
		Cursor c = db.query(Constants.VIDEO_DATA_TABLE, new String[] { Constants.VIDEO_ID, Constants.TIME }, null, null, null, null,
				Constants.VIDEO_ID);
		assertEquals(2, c.getCount());
		c.moveToNext();
		assertEquals(older, c.getLong(0));
		assertEquals(0, c.getLong(1));
		c.moveToNext();
		assertEquals(newer, c.getLong(0));
		assertEquals(0, c.getLong(1));
		c.close();
	}
}
