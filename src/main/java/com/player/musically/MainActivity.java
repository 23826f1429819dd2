/*
 * Runs the app's main screen. onCreate sets the layout, calls Utilities.actionBarColor and wires
 * both tab labels to onClick. It adds a VideoListFragment only on a first start, because after a
 * restore the fragment manager brings back the fragment that was showing. VideoListFragment
 * reports its total through onVideoCountDisplay, which writes the header.
 */
package com.player.musically;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.player.musically.fragment.VideoFolderViewFragment;
import com.player.musically.fragment.VideoListFragment;
import com.player.musically.utils.Constants;

/**
 * Shows the video count and two tabs; each tab puts a new fragment into ll_folder_container, so it
 * shows fresh data after a delete in the other.
 */
public class MainActivity extends FragmentActivity implements VideoListFragment.OnVideoCountDisplayListener, View.OnClickListener {
	TextView video_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Utilities.actionBarColor(this);
		video_count = (TextView) findViewById(R.id.tv_video_count);
		findViewById(R.id.tv_tab_videos).setOnClickListener(this);
		findViewById(R.id.tv_tab_folders).setOnClickListener(this);
		if (savedInstanceState == null) {
			showFragment(new VideoListFragment(), null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_videos:
			showFragment(new VideoListFragment(), null);
			break;
		case R.id.tv_tab_folders:
			showFragment(new VideoFolderViewFragment(), Constants.VIDEO_FOLDER_VIEW_FRAGMENT);
			break;
		}
	}

	/**
	 * replace drops whatever fragment is in the container. Only the folder view gets a tag, so
	 * only it can be found with findFragmentByTag.
	 */
	private void showFragment(Fragment fragment, String tag) {
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_folder_container, fragment, tag).commit();
	}

	@Override
	public void onVideoCountDisplay(int number) {
		// Only a number above 1 takes the plural: 3 gives "3 videos" and 1 gives "1 video".
		video_count.setText(number + (number > 1 ? " videos" : " video"));
	}
}
