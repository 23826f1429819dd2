/*
 * Lists every external video with a nonzero duration, newest first, and keeps one local table row
 * per video in step with MediaStore. contentViewDeclaration builds VideoData objects and four
 * static index-aligned lists. It inserts a table row with time 0 for unseen ids, deletes rows for
 * ids no longer loaded, then starts LoadImageTask to fill thumbnails in the background. A row's
 * more button opens its edit panel, from which the video can be shared or deleted. The host
 * activity must implement OnVideoCountDisplayListener, which receives the count after loading and
 * after each delete.
 */
package com.player.musically.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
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

import com.player.musically.MyVideoView;
import com.player.musically.R;
import com.player.musically.Utilities;
import com.player.musically.data.VideoData;
import com.player.musically.utils.Constants;
import com.player.musically.utils.DbHelper;

import java.util.ArrayList;
import java.util.Date;

public class VideoListFragment extends Fragment implements View.OnClickListener{
    ListView video_list;
    /**
     * al, al_id, al_uri and al_name are filled together and trimmed together, so index i names the
     * same video in each; the adapter wraps al itself.
     */
    public static ArrayList<VideoData> al;
    OnVideoCountDisplayListener mListener;
    ArrayAdapter<VideoData> ad;
    boolean doubleBackToExitPressedOnce;
    Activity mActivity;
    SQLiteDatabase db;
    DbHelper dbHelper;
    LoadImageTask lit;
    public static ArrayList<Long> al_id;
    public static ArrayList<String> al_uri;
    public static ArrayList<String> al_name;
    
    public interface OnVideoCountDisplayListener{
		void onVideoCountDisplay(int number);
	} 
    
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads require the host to implement OnVideoCountDisplayListener and
        // otherwise rethrow the ClassCastException with the host's name in the message.
        try {
        	mListener = (OnVideoCountDisplayListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnVideoCountDisplayListener");
        }
    }
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
        	mListener = (OnVideoCountDisplayListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnVideoCountDisplayListener");
        }
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_list_new, container, false);
        contentViewDeclaration(view);
        return view;
    }
    
    
    	private void contentViewDeclaration(View view) {
		mActivity = getActivity();
		video_list = (ListView) view.findViewById(R.id.lv_video_list);

		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		// Columns come back as 0 name, 1 duration, 2 id, 3 path and 4 date added, and are read by
		// index below.
		Cursor c = mActivity.getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED }, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		Cursor c1 = null;
		al = new ArrayList<VideoData>();
		al_uri = new ArrayList<>();
		al_name = new ArrayList<>();
		al_id = new ArrayList<>();
		dbHelper = new DbHelper(mActivity, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
		db = dbHelper.getWritableDatabase();
		while (c.moveToNext()) {
			// Rows with a duration of 0 are skipped entirely: they get no list entry and no table
			// row.
			if (c.getLong(1) != 0) {
				// The thumbnails table is queried per video by its id; its WIDTH and HEIGHT decide
				// the orientation below.
				c1 = mActivity.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.WIDTH, MediaStore.Video.Thumbnails.HEIGHT }, MediaStore.Video.Thumbnails.VIDEO_ID + " = " + c.getLong(2), null, null);
				VideoData vd = new VideoData(Parcel.obtain());
				// ***Store the relevant data into the object***
				vd.name = c.getString(0);
				vd.duration = c.getLong(1);
				vd.id = c.getLong(2);
				vd.video_uri = c.getString(3);

				// For example, 1500000000 seconds becomes 1500000000000 milliseconds for Date.
				long time_in_millis = c.getLong(4) * 1000; // date_added is in seconds
				vd.video_added_date = String.valueOf(new Date(time_in_millis));
				// Only the first thumbnail row is used. Landscape means wider than tall and portrait
				// means tall or square. Without a thumbnail row, orientation stays 0 and
				// video_thumb holds the "no_thumb" marker.
				if (c1.getCount() > 0) {
					c1.moveToNext();

					vd.video_thumb = c1.getString(0);
					if (c1.getInt(1) > c1.getInt(2)) {
						vd.orientation = Configuration.ORIENTATION_LANDSCAPE;
					} else {
						vd.orientation = Configuration.ORIENTATION_PORTRAIT;
					}
				} else {
					vd.video_thumb = "no_thumb";
				}

				al.add(vd);
				al_uri.add(vd.video_uri);
				al_id.add(vd.id);
				al_name.add(vd.name);
				
				// A table row is inserted only when none exists for this id, so repeated loads
				// keep one row each and do not reset the stored time.
				Cursor c2 = db.query("video_data_table", new String[]{"video_id"}, "video_id = " + vd.id, null, null, null, null);
				if (c2.getCount() == 0) {
					ContentValues cv = new ContentValues();
					cv.put("video_id", vd.id);
					cv.put("time", 0);
					db.insert("video_data_table", null, cv);
				}
				c1.close();
				c2.close();
			}

		}

		
		ad = new MyAdapter(mActivity, R.layout.video_list_cell, al);
		video_list.setAdapter(ad);
		// The count is reported once the list is complete, before any thumbnails arrive.
		mListener.onVideoCountDisplay(al.size());
		
		//to load thumbnail images in a different thread
		lit=new LoadImageTask();
		// The task must be created after al is filled, because its own copy of al is taken at
		// construction. On the thread pool executor it does not wait behind other AsyncTasks.
		lit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
		//DB code
		db = dbHelper.getWritableDatabase();
		// Removes table rows whose video_id is no longer among the loaded ids, such as a video
		// deleted elsewhere or one now showing a 0 duration. indexOf compares boxed Long values
		// with equals.
		Cursor cc = db.query("video_data_table", new String[]{"video_id"}, null, null, null, null, null);
		while (cc.moveToNext()) {
			if(al_id.indexOf(cc.getLong(0)) == -1){
				System.out.println(al_id.indexOf(cc.getLong(0)));
				db.delete("video_data_table", "video_id = "+cc.getLong(0), null);
			}
		}
		c.close();
		cc.close();
		db.close();
	}

	/**
	 * Fills each VideoData.thumbnail off the UI thread and refreshes the list after every item.
	 */
	private class LoadImageTask extends AsyncTask<Object,Integer,Void>
	{
		// Taken on the UI thread when the task is made, so a delete from the list while the loop
		// runs does not shift its indexes.
		ArrayList<VideoData> al = new ArrayList<VideoData>(VideoListFragment.al);

	    @Override
	    protected Void doInBackground(Object... params) 
	    { 
	    		// inSampleSize 4 decodes at a quarter of the width and height, and
	    		// extractThumbnail then scales and crops the result to 112 by 63 pixels.
	    		BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4; 
                
	            try{
	                for ( int i=0;i<al.size();i++){
	                    // The copy holds the same VideoData objects as al, so setting thumbnail
	                    // here is what the adapter shows. An exception stops the loop, and the
	                    // remaining rows keep the placeholder.
	                    VideoData vd=al.get(i);
                        vd.thumbnail = MediaStore.Video.Thumbnails.getThumbnail(mActivity.getContentResolver(), vd.id, 
	                            MediaStore.Video.Thumbnails.MINI_KIND, options);
                        vd.thumbnail = ThumbnailUtils.extractThumbnail(vd.thumbnail, 112, 63);
                        al.set(i, vd);
                        publishProgress(1);
					}

	            }catch(Exception e){ e.printStackTrace();}

	            return null;
	   } 
	   
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	    // Runs on the UI thread once per loaded thumbnail, redrawing the visible rows.
	    ad.notifyDataSetChanged();
	    super.onProgressUpdate(values);
	    }
	    
	    @Override
	    protected void onPostExecute(Void msg) {
	    ad.notifyDataSetChanged();
	    }
	}

    /**
     * Each row shows the thumbnail or a placeholder, the name and the formatted duration.
     * is_selected decides whether the edit panel is visible and what a row tap does.
     */
    private class MyAdapter extends ArrayAdapter<VideoData> {
        ArrayList<VideoData> al;

        public MyAdapter(Context context, int textViewResourceId, ArrayList<VideoData> al) {
            super(context, textViewResourceId, al);
            this.al=al;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v=convertView;
            
            if(v==null){
                LayoutInflater li=(LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v=li.inflate(R.layout.video_list_cell, null);
            }

            ImageView iv=(ImageView)v.findViewById(R.id.iv_image);
            if(al.get(position).thumbnail != null){
            	 iv.setImageBitmap(al.get(position).thumbnail);
            }
            else{
            	iv.setImageResource(R.drawable.video_placeholder);
            }

			TextView name = (TextView) v.findViewById(R.id.tv_name);
			name.setText(al.get(position).name);

			TextView duration = (TextView) v.findViewById(R.id.tv_duration);
			duration.setText(Utilities.formatTimeMillis(al.get(position).duration));

			ImageView moreBtn = (ImageView) v.findViewById(R.id.iv_more);
            moreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					al.get(position).is_selected = true;
					ad.notifyDataSetChanged();
				}
			});

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on a selected row only closes its edit panel. Otherwise MyVideoView
					// starts with the row position, which indexes al and the parallel static
					// lists.
					if (al.get(position).is_selected) {
						al.get(position).is_selected = false;
						ad.notifyDataSetChanged();
					} else {
						Intent i = new Intent(mActivity, MyVideoView.class);
						i.putExtra("uri_pos", position);
						startActivity(i);
					}
				}
			});
			
			LinearLayout edit = (LinearLayout)v.findViewById(R.id.ll_edit);
			if (al.get(position).is_selected)
				edit.setVisibility(View.VISIBLE);
			else
				edit.setVisibility(View.GONE);
			
			LinearLayout share = (LinearLayout)v.findViewById(R.id.ll_video_share);
			share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The edit panel is closed before sharing, and the share itself works from the
					// file path.
					if (al.get(position).is_selected) {
						al.get(position).is_selected = false;
						ad.notifyDataSetChanged();
					}
					
					shareVideo(al.get(position).name, al.get(position).video_uri);
				}
			});
			
			LinearLayout delete = (LinearLayout)v.findViewById(R.id.ll_video_delete);
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mActivity)
					.setTitle(getResources().getString(R.string.app_name))
					.setIcon(R.drawable.ic_launcher)
					.setMessage("Are you sure you want to delete this video?")
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							if (al.get(position).is_selected) {
								al.get(position).is_selected = false;
								ad.notifyDataSetChanged();
							}
							
						}
					})
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes the video's table row, then its MediaStore entry through a
							// content Uri ending in the id. It then removes the same index from
							// all four lists so they stay aligned.
							al.get(position).is_selected = false;
							
							DbHelper dbHelper = new DbHelper(mActivity, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
							SQLiteDatabase db = dbHelper.getWritableDatabase();
					        
					        db.delete("video_data_table", "video_id="+al.get(position).id, null);
					        db.close();
							
							Uri uri = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + al.get(position).id);
							mActivity.getContentResolver().delete(uri, null, null);
							
							// Removal shifts later rows down; notifyDataSetChanged redraws them,
							// and getView rebuilds their listeners with the new positions.
							al.remove(position);
							al_uri.remove(position);
							al_id.remove(position);
							al_name.remove(position);
							
							ad.notifyDataSetChanged();
							mListener.onVideoCountDisplay(al.size());
							Toast.makeText(mActivity, "Video deleted successfully!", Toast.LENGTH_SHORT).show();
						}
					}).create().show();
				}
				
				
			});

            return v;
        }

    }

	@Override
	public void onClick(View v) {
        v.getId();
        
	}
	
	@Override
	public void onStop() {
		super.onStop();
		System.out.println("*** On Stop called ***");
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The running thumbnail task is cancelled once its list is gone.
		lit.cancel(true);
	}
	
	public void shareVideo(final String title, final String path) {
        // The file path is scanned first, so the share intent can carry the content Uri the
        // scanner returns rather than the raw path. The chooser starts only in the scan callback.
        MediaScannerConnection.scanFile(mActivity, new String[] {path}, null, new MediaScannerConnection.OnScanCompletedListener() {
	    			@Override
	    			public void onScanCompleted(String path, Uri uri) {
	    				Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    				shareIntent.setType("video/*");
	    				shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
	    				shareIntent.putExtra(Intent.EXTRA_TITLE, title);
	    				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	    				shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	    				startActivity(Intent.createChooser(shareIntent, "Share via"));
	    			}
	    		}
	    		);
	    }
}
