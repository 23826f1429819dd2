/*
 * Serves the media store URIs of the app and the tests from an in-memory SQLite database, since
 * the helper has no file name.
 */
package com.player.musically.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: video rows
 * and video thumbnail rows in SQLite, queried with the app's own projections, selections,
 * arguments and sort orders. Delete takes .../video/media/&lt;id&gt;; insert fills it, and, as the
 * device does, derives a missing display name and title from the file's path.
 */
public class MediaStoreProvider extends ContentProvider {
	private static final int VIDEOS = 1, VIDEO_ID = 2, THUMBNAILS = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(MediaStore.AUTHORITY, "external/video/media", VIDEOS);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/video/media/#", VIDEO_ID);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/video/thumbnails", THUMBNAILS);
	}
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
						+ " title TEXT, duration INTEGER, date_added INTEGER)");
				db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, video_id INTEGER,"
						+ " width INTEGER, height INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case VIDEOS:
		case VIDEO_ID:
			return "video";
		case THUMBNAILS:
			return "thumbnails";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Unlike the platform store, a .../video/media/<id> URI here is not narrowed to that row;
		// only the selection filters.
		return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) == VIDEOS && !values.containsKey(MediaStore.Video.Media.DISPLAY_NAME)) {
			String name = new File(values.getAsString(MediaStore.Video.Media.DATA)).getName();
			values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
			values.put(MediaStore.Video.Media.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
		}
		return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The platform store also deletes through the collection URI with a selection; here that
		// throws.
		if (MATCHER.match(uri) != VIDEO_ID) {
			throw new IllegalArgumentException("Delete takes one video: " + uri);
		}
		return helper.getWritableDatabase().delete("video", "_id = ?", new String[] { uri.getLastPathSegment() });
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The platform store accepts updates; this one always throws.
		throw new UnsupportedOperationException("The app updates no media rows");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Puts one video into the store as the device's scanner would; a width and height above 0 add
	 * its thumbnail row. Returns the video's id.
	 */
	public static long addVideo(ContentResolver resolver, String path, long durationMs, long dateAdded, int width, int height) {
		ContentValues video = new ContentValues();
		video.put(MediaStore.Video.Media.DATA, path);
		video.put(MediaStore.Video.Media.DURATION, durationMs);
		video.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
		long id = ContentUris.parseId(resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video));
		if (width > 0 && height > 0) {
			ContentValues thumb = new ContentValues();
			thumb.put(MediaStore.Video.Thumbnails.DATA, path + ".thumb.jpg");
			thumb.put(MediaStore.Video.Thumbnails.VIDEO_ID, id);
			thumb.put(MediaStore.Video.Thumbnails.WIDTH, width);
			thumb.put(MediaStore.Video.Thumbnails.HEIGHT, height);
			resolver.insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumb);
		}
		return id;
	}
}
