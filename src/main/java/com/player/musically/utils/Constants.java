/*
 * Holds the names of the video database, its table and its columns, and the tags under which
 * fragments are placed in the fragment manager.
 */
package com.player.musically.utils;

public class Constants {
	public static final String DATABASE_NAME = "video_table";
	public static final int DATABASE_VERSION = 1;
	public static final String VIDEO_DATA_TABLE = "video_data_table";
	public static final String VIDEO_LIST_WITHIN_FRAG = "videoListWithinFolderFrag";
	public static final String VIDEO_ID = "video_id";
	public static final String TIME = "time";
	public static final String SEQUENCE = "sequence";
	public static final String VIDEO_FOLDER_VIEW_FRAGMENT = "videoFolderViewFragment";
	
}
