package com.player.musically.stubs;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's media scanner, which Robolectric records without ever answering:
 * scanFile completes each path with the content URI of the media store row whose _data is that
 * path (null when there is none). Registered for every run in robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn {

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			MediaScannerConnection.OnScanCompletedListener callback) {
		for (String path : paths) {
			Uri uri = null;
			Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + " = ?",
					new String[] { path }, null);
			if (c.moveToFirst()) {
				uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
			}
			c.close();
			if (callback != null) {
				callback.onScanCompleted(path, uri);
			}
		}
	}
}
