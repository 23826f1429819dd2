/*
 * Shows the videos of one folder, passed in through the fragment arguments, as a list whose rows
 * get thumbnails from a background task. The more button on a row marks it selected, which reveals
 * share and delete actions. Tapping a marked row clears the mark, and tapping an unmarked row
 * opens the player at that position. A delete removes the video from the local database table, the
 * media store, VideoListFragment's static parallel lists and this list, then reports the new total
 * to the host activity. The host must implement the count listener, which onAttach checks.
 */
package com.player.musically.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.player.musically.R;
import com.player.musically.Utilities;
import com.player.musically.VideoViewForFolderVideos;
import com.player.musically.data.VideoData;
import com.player.musically.utils.Constants;
import com.player.musically.utils.DbHelper;

import java.util.ArrayList;

public class VideoListWithinFolderFrag extends Fragment implements
		View.OnClickListener {

	TextView count;
	Activity mActivity;
	/**
	 * Static, and it holds the same VideoData objects that the adapter and the thumbnail task work
	 * on.
	 */
	public static ArrayList<VideoData> al_videos;
	ArrayAdapter<VideoData> ad;
	ListView videoList;
	ImageView back;
	TextView folder_name;
	/**
	 * Set in onAttach from the host, and told the remaining count after each delete.
	 */
	VideoListFragment.OnVideoCountDisplayListener mListener;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_list_within_folder,
				container, false);
		mActivity = getActivity();
		videoList = (ListView) view.findViewById(R.id.lv_video_list);
		// The arguments carry "data" (the videos), "title" (the folder name) and "count" (the
		// number shown in the label).
		al_videos = getArguments().getParcelableArrayList("data");
		folder_name = (TextView) view.findViewById(R.id.tv_folder_name);
		if (getArguments() != null) {
			folder_name.setText(getArguments().getString("title"));
		}
		count = (TextView) view.findViewById(R.id.tv_count);
		if (getArguments() != null) {
			// Above 1 the label is plural, otherwise singular: 5 gives "5 videos", and 1 gives "1
			// video".
			if (getArguments().getInt("count", 0) > 1)
				count.setText(getArguments().getInt("count", 0)
						+ " videos");
			else
				count.setText(getArguments().getInt("count", 0)
						+ " video");
		}
		back = (ImageView) view.findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		// The adapter keeps this same list object, so removals made through the adapter's list
		// also show in al_videos.
		ad = new MyAdapter(getActivity(), R.layout.video_list_cell, al_videos);
		videoList.setAdapter(ad);
		// Loads scaled thumbnails in the background and refreshes the list as each one arrives.
		new AsyncTask<Object, Integer, Void>() {
			// Taken on the UI thread when the task is made, so a delete from the list while the
			// loop runs does not shift its indexes.
			ArrayList<VideoData> al_videos = new ArrayList<VideoData>(
					VideoListWithinFolderFrag.al_videos);

			protected Void doInBackground(Object... params) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, and the result is then cropped and
				// scaled to 112 by 63 pixels.
				options.inSampleSize = 4;
				try {
					for (int i = 0; i < al_videos.size(); i++) {
						VideoData vd = al_videos.get(i);
						// The copied list holds the same VideoData objects as the adapter, so a
						// thumbnail set here appears on the next refresh.
						vd.folder_thumbnail = MediaStore.Video.Thumbnails
								.getThumbnail(mActivity.getContentResolver(),
										vd.id, MediaStore.Video.Thumbnails.MINI_KIND, options);
						vd.folder_thumbnail = ThumbnailUtils.extractThumbnail(
								vd.folder_thumbnail, 112, 63);
						al_videos.set(i, vd);
						// Refreshes the list on the UI thread after each thumbnail, without
						// waiting for the whole folder.
						publishProgress(1);
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
				return null;
			}

			protected void onProgressUpdate(Integer... values) {
				ad.notifyDataSetChanged();
				super.onProgressUpdate(values);
			}

			protected void onPostExecute(Void msg) {
				// The final refresh also runs when the loop stopped early.
				ad.notifyDataSetChanged();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Replaces the folder container's contents with a new folder view fragment under its tag.
		case R.id.iv_back:
			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.ll_folder_container, new VideoFolderViewFragment(),
							Constants.VIDEO_FOLDER_VIEW_FRAGMENT).commit();
			break;
		}
	}

	/**
	 * Removes this fragment without adding another in its place.
	 */
	public void onDelete() {
		getActivity().getSupportFragmentManager().beginTransaction().remove(this)
				.commit();
	}

	/**
	 * Binds each VideoData to a row and reuses convertView when one is given. The listeners are
	 * set again on each bind, so they use the current position.
	 */
	private class MyAdapter extends ArrayAdapter<VideoData> {
		ArrayList<VideoData> al;

		public MyAdapter(Context context, int textViewResourceId,
				ArrayList<VideoData> al) {
			super(context, textViewResourceId, al);
			this.al = al;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.video_list_cell, null);
			}
			final ImageView iv = (ImageView) v.findViewById(R.id.iv_image);
			// folder_thumbnail stays null until the background task has filled it.
			if (al.get(position).folder_thumbnail != null) {
				iv.setImageBitmap(al.get(position).folder_thumbnail);
			} else {
				iv.setImageResource(R.drawable.video_placeholder);
			}
			TextView name = (TextView) v.findViewById(R.id.tv_name);
			name.setText(al.get(position).name);
			TextView duration = (TextView) v.findViewById(R.id.tv_duration);
			duration.setText(Utilities.formatTimeMillis(al.get(position).duration));
			ImageView moreBtn = (ImageView) v.findViewById(R.id.iv_more);
			moreBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Marking and redrawing shows the row's edit panel, and other marked rows stay
					// marked.
					al.get(position).is_selected = true;
					ad.notifyDataSetChanged();
				}
			});

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on a marked row only clears the mark. Only an unmarked row starts the
					// player, with its position in "uri_pos".
					if (al.get(position).is_selected) {
						al.get(position).is_selected = false;
						ad.notifyDataSetChanged();
					} else {
						Intent i = new Intent(mActivity,
								VideoViewForFolderVideos.class);
						i.putExtra("uri_pos", position);
						startActivity(i);
					}

				}
			});
			LinearLayout edit = (LinearLayout) v.findViewById(R.id.ll_edit);
			// The edit panel holding share and delete is visible only while the row is marked.
			if (al.get(position).is_selected) {
				edit.setVisibility(View.VISIBLE);
			} else {
				edit.setVisibility(View.GONE);
			}

			LinearLayout share = (LinearLayout) v.findViewById(R.id.ll_video_share);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (al.get(position).is_selected) {
						al.get(position).is_selected = false;
						ad.notifyDataSetChanged();
					}
					// Passes the stored video_uri, which shareVideo gives to the media scanner as
					// a file path.
					shareVideo(al.get(position).name, al.get(position).video_uri);
				}

			});
			LinearLayout delete = (LinearLayout) v.findViewById(R.id.ll_video_delete);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mActivity)
							.setTitle(getResources().getString(R.string.app_name))
							.setIcon(R.drawable.ic_launcher)
							.setMessage("Are you sure you want to delete this video?")
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Answering No only hides the edit panel again.
											if (al.get(position).is_selected) {
												al.get(position).is_selected = false;
												ad.notifyDataSetChanged();
											}
										}
									})
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Deletes the app's database row for this id before
											// the media store entry.
											DbHelper dbHelper = new DbHelper(
													mActivity,
													Constants.DATABASE_NAME,
													null, Constants.DATABASE_VERSION);
											SQLiteDatabase db = dbHelper
													.getWritableDatabase();
											db.delete(Constants.VIDEO_DATA_TABLE,
													Constants.VIDEO_ID + "="
															+ al.get(position).id, null);
											db.close();
											// For an id of 42 this is the external video content
											// URI followed by "/42".
											Uri uri = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
													+ "/" + al.get(position).id);
											mActivity
													.getContentResolver()
													.delete(uri, null, null);
											// al, al_uri, al_id and al_name are parallel. They are
											// removed at the same index to stay aligned, stopping
											// at the first match.
											for (int k = 0; k < VideoListFragment.al_id
													.size(); k++) {
												if (VideoListFragment.al_id.get(k)
														.equals(al.get(position).id)) {
													VideoListFragment.al.remove(k);
													VideoListFragment.al_uri.remove(k);
													VideoListFragment.al_id.remove(k);
													VideoListFragment.al_name.remove(k);
													break;
												}
											}
											// Removing from al also removes from al_videos,
											// because both are the list the adapter was built
											// with.
											al.remove(position);
											ad.notifyDataSetChanged();
											// Reports the size of VideoListFragment.al_id after
											// the removal above, not this folder's count.
											mListener
													.onVideoCountDisplay(VideoListFragment.al_id
															.size());
											// The "count" argument drops by one with each delete, and
											// the label shows what is left: a count of 3 gives
											// "2 videos", then "1 video".
											getArguments().putInt("count",
													getArguments().getInt("count", 0) - 1);
											if (getArguments().getInt(
													"count", 0) > 1) {
												count.setText(getArguments()
														.getInt("count", 0)
														+ " videos");
											} else {
												count.setText(getArguments()
														.getInt("count", 0)
														+ " video");
											}
											Toast.makeText(
													mActivity,
													"Video deleted successfully!",
													Toast.LENGTH_SHORT).show();
										}
									}).create().show();
				}

			});
			return v;
		}

	}

	/**
	 * Scans the path so that the media store supplies a content URI, and builds the send intent
	 * inside the callback that receives that URI.
	 */
	public void shareVideo(final String title, String path) {
		MediaScannerConnection.scanFile(mActivity, new String[] { path }, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					@Override
					public void onScanCompleted(String path, Uri uri) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("video/*");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
						shareIntent.putExtra(Intent.EXTRA_TITLE, title);
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						// Lets the chosen share app be cleared from the task when the task is
						// reset.
						shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						startActivity(Intent.createChooser(shareIntent, "Share via"));
					}
				});
	}
	
	/**
	 * Older platforms call this Activity form and newer ones call the Context form. Both make the
	 * same cast, so a host without the listener fails at attach time.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (VideoListFragment.OnVideoCountDisplayListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnVideoCountDisplayListener");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mListener = (VideoListFragment.OnVideoCountDisplayListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnVideoCountDisplayListener");
		}
	}
}
