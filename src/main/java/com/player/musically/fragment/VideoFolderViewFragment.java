/*
 * Groups the external MediaStore videos by parent folder and lists one row per folder, with the
 * folder name and how many videos sit directly in it. onCreateView scans all videos and derives
 * each one's folder path from its file path. It then builds one map per distinct folder holding
 * the folder's name, path and video list. Tapping a row puts that folder's videos in the static
 * al_selected and replaces the container with VideoListWithinFolderFrag, passing the title, count
 * and list as arguments. onResume resets al_selected to an empty list each time the fragment
 * returns.
 */
package com.player.musically.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.player.musically.R;
import com.player.musically.data.VideoData;
import com.player.musically.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class VideoFolderViewFragment extends Fragment{
    /**
     * Static, so it outlives this fragment instance; it holds the last tapped folder's videos
     * until onResume replaces it.
     */
    public static ArrayList<VideoData> al_selected;
	ListView folder_list;
	private File file;
	/**
	 * One map per folder: txt1 is the folder name, txt2 the folder path ending in a separator, and
	 * list the ArrayList of that folder's VideoData.
	 */
	public static ArrayList<Map<String, Object>> fileVideoMap;
	ArrayList<VideoData> al;
	JSONArray video_ids;
	ArrayAdapter<Map<String, Object>> ad;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.frag_folder_view, container, false);
		
		folder_list=(ListView)view.findViewById(R.id.lv_folder_list);
		
		al=scanSdcard();
		fileVideoMap = new ArrayList<Map<String, Object>>();
		ArrayList<String> al_folders=new ArrayList<>();
// *** Create the necessary array lists to feed the adapter... 
		ArrayList<String> fileList = new ArrayList<String>();
		// Collects distinct folder paths in the order their first video appears in the
		// title-sorted scan, so folder rows follow the title order of each folder's first video.
		for (VideoData vd : al) {
			String fileurl = getFileUrlString(vd.video_uri);
			
	 		if (!fileList.contains(fileurl)) {
	 			fileList.add(fileurl);
			}
		}
		
// *** Create an array list of hashmaps to hold the list items...
		for (String url : fileList) {
			ArrayList<VideoData> al_video_files = new ArrayList<>();
	 		
			// Each folder pass walks every video again, so each video lands in the one folder
			// whose path equals its own.
			for (VideoData vd : al) {
				if (url.equals(getFileUrlString(vd.video_uri))) {
					al_video_files.add(vd);
				}
			}
			
	 		Map<String, Object> m = new HashMap<String, Object>();
	 		al_folders.add(getFileNameString(url));
	 		m.put("txt1", getFileNameString(url));
	 		m.put("txt2", url);
	 		m.put("list", al_video_files);
	 		System.out.println("*** File name === " + getFileNameString(url));
	 		System.out.println("*** URL === " + url);
			fileVideoMap.add(m);
		}
		
// += Implement the lists in the list view...		
		implementListView(fileVideoMap);

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		al_selected = new ArrayList<VideoData>();
	}
	
	private void implementListView(ArrayList<Map<String, Object>> folders) {
      
        ad = new MyAdapter(getActivity(), R.layout.folder_cell, folders);
        folder_list.setAdapter(ad);
	    ad.notifyDataSetChanged();
		
	}
	
    /**
     * Returns the path up to and including the last separator. For example, /sdcard/Movies/a.mp4
     * has its last / at index 14, so substring(0, 15) gives /sdcard/Movies/. With no separator,
     * pos stays 0 and only the first character comes back.
     */
    public static String getFileUrlString(String str) {
		char[] array = str.toCharArray();
		int pos = 0;
		
		for (int i = array.length - 1; i >= 0; i--) {
			if (array[i]==File.separatorChar){
			  	
				pos = i;
				break;
			}
		}
		return str.substring(0, (pos + 1));
	}
    
    /**
     * Takes the text between the last two separators, so it expects a folder path ending in a
     * separator. For /sdcard/Movies/ the scan sets fromPos to 14, then toPos to 7, and
     * substring(8, 14) gives Movies.
     */
    public static String getFileNameString(String str) {
		char[] array = str.toCharArray();
		int fromPos = 0;
		int toPos = 0;
		
		for (int i = array.length - 1; i >= 0; i--) {
			if (array[i]==File.separatorChar){
				if (fromPos != 0) {
					toPos = i;
					break;
				}
				fromPos = i;
			}
		}
		return str.substring((toPos + 1), fromPos);
	}
    
    /**
     * Runs a fresh MediaStore query on each call and returns its row count. dirPath comes from
     * getFileUrlString, so it ends in a separator and the first pattern stays inside that folder.
     */
    private int getVideoFileCount(String dirPath){
		int c = 0;
		
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Video.Media.DATA };

        // Get all rows whose path starts with the given directory, but not those in its
        // subdirectories; a % or _ inside the path is escaped, so it matches only itself.
        String selection = MediaStore.Video.Media.DATA+" like ? escape '\\' and "+MediaStore.Video.Media.DATA+" not like ? escape '\\'";
		// Backslashes are doubled first, so the escape characters added afterwards for % and _ are
		// not doubled again.
		String dir = dirPath.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		String[] selectionArgs={dir+"%", dir+"%/%"};
		//*** Get the cursor...
		Cursor cursor= getActivity().getContentResolver().query(uri, projection, selection, selectionArgs, null);
		
		c = cursor.getCount();
		cursor.close();

		return c;
	}

	
	// ********************scanSdcard:method automatically scans device for video files
		private ArrayList<VideoData> scanSdcard() {
			// Reads every external video sorted by title, building one VideoData per row and
			// recording its id in video_ids. Any exception is printed and the rows read so far are
			// returned; the finally block closes the cursor either way.
			Cursor cursor=null;
			String[] projection={MediaStore.Video.Media._ID,            //0
									MediaStore.Video.Media.DATA,       //1
									MediaStore.Video.Media.DISPLAY_NAME, //2
									MediaStore.Video.Media.DATE_ADDED,   //3
									MediaStore.Video.Media.DURATION};    //4
			
			ArrayList<VideoData> al_md=new ArrayList<VideoData>();
			video_ids = new JSONArray();

			try {
				final Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				cursor = getActivity().getContentResolver().query(uri, projection, null, null, MediaStore.Video.Media.TITLE+" COLLATE LOCALIZED ASC");
				
				if (cursor != null) {
					
					while (cursor.moveToNext()) {
						// The object is read from a freshly obtained Parcel, then the cursor
						// values overwrite id, uri, name, date and duration.
						VideoData md=new VideoData(Parcel.obtain());  //para.obtain creates a new parcel.
						//*** Store the video's details in the object...							
						md.id=cursor.getLong(0);
						md.video_uri=cursor.getString(1);
						md.name=cursor.getString(2);
						md.video_added_date=cursor.getString(3);
						// A null or non-numeric duration reads as 0, so the scan goes on.
						md.duration=cursor.getLong(4);
						
						video_ids.put(md.id);
						al_md.add(md);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			return al_md;
		}
    
 	private class MyAdapter extends ArrayAdapter<Map<String, Object>> {
 		
 		ArrayList<Map<String, Object>> my_al;

		public MyAdapter(Context context, int textViewResourceId, ArrayList<Map<String, Object>> al) {
			super(context, textViewResourceId, al);
			my_al=al;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v=convertView;
			
			if(v==null){
				LayoutInflater layoutInflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v=layoutInflater.inflate(R.layout.folder_cell, null);
			}
			               
			TextView folder_name=(TextView)v.findViewById(R.id.tv_folder_name);
			folder_name.setText(my_al.get(position).get("txt1").toString());

			TextView count = (TextView)v.findViewById(R.id.tv_count);
			// Each call to getVideoFileCount is a separate query. More than one gives the word
			// videos, and zero or one gives video, as in 0 video.
			if(getVideoFileCount(my_al.get(position).get("txt2").toString())>1)
				count.setText(getVideoFileCount(my_al.get(position).get("txt2").toString())+" videos");
			else
				count.setText(getVideoFileCount(my_al.get(position).get("txt2").toString())+" video");
            
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The click reads position from the enclosing getView call, so a recycled row
					// gets a new listener bound to its new position each time it is shown.
					al_selected=(ArrayList<VideoData>) my_al.get(position).get("list");
					
					VideoListWithinFolderFrag videoListWithinFolderFrag=new VideoListWithinFolderFrag();
					Bundle b=new Bundle();
					b.putString("title", my_al.get(position).get("txt1").toString());
					b.putInt("count", getVideoFileCount(my_al.get(position).get("txt2").toString()));
					b.putParcelableArrayList("data", al_selected);
					
					videoListWithinFolderFrag.setArguments(b);
					
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ll_folder_container, videoListWithinFolderFrag, Constants.VIDEO_LIST_WITHIN_FRAG).commit();
				}
			});
            
			return v;
			
		}
		
	}

}
