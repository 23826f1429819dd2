/*
 * Plays full-screen video, either from a URI given as the intent's data or from an entry in
 * VideoListFragment's static lists picked by the "uri_pos" extra. Whether the intent has data
 * decides the mode everywhere: only list mode locks orientation, reads and writes the saved resume
 * time in video_data_table, and lets prev, next and completion move through the list. A
 * self-reposting runnable polls the VideoView every 100 ms to drive the seek bar and elapsed-time
 * label. It is started from onPrepared and onResume and removed in onPause and onStop. A second
 * handler slides the control block away after 5 s, and every click restarts that timer.
 */
package com.player.musically;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.player.musically.fragment.VideoListFragment;
import com.player.musically.utils.Constants;
import com.player.musically.utils.DbHelper;

public class MyVideoView extends Activity implements View.OnClickListener
{
	ImageView play_pause,prev,next,back,expand,rotate;
	VideoView mVideo;
	LinearLayout animation_block;
	/**
	 * is_running tracks whether playback is meant to be running and chooses the play/pause icon.
	 * is_fullscreen is true while hideController has slid the controls away.
	 */
	boolean is_running = false,is_fullscreen;
	/**
	 * Saved playback time in milliseconds. It stays 0 unless list mode finds a stored row, and 0
	 * means playback starts at once with no resume dialog.
	 */
	int resumePosition = 0;
	Handler handler,hideHandler;
	/**
	 * notification is the progress-polling runnable that startPlayProgressUpdater rebuilds.
	 * hideRunnable is posted on hideHandler to hide the controls.
	 */
	Runnable notification,hideRunnable=new Runnable()
	{
		@Override
		public void run()
		{
			hideController();
		}
	};
	DbHelper dbHelper;
	SQLiteDatabase db;
	TextView duration,start_time;
	SeekBar seek;
	/**
	 * Index into VideoListFragment's al_id, al, al_name and al_uri lists. Prev, next and
	 * completion change it, and onPause uses it to find the row to save.
	 */
	int pos;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_video_view);

		dbHelper = new DbHelper(this, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
		duration = (TextView)findViewById(R.id.tv_duration);
		start_time = (TextView)findViewById(R.id.tv_start_time);
		animation_block = (LinearLayout)findViewById(R.id.ll_animation_block);
		FrameLayout parent = (FrameLayout)findViewById(R.id.fl_parent);
		parent.setOnClickListener(this);
		prev = (ImageView)findViewById(R.id.iv_prev);
		prev.setOnClickListener(this);
		next = (ImageView)findViewById(R.id.iv_next);
		next.setOnClickListener(this);
		expand = (ImageView)findViewById(R.id.iv_expand);
		expand.setOnClickListener(this);
		back = (ImageView)findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		rotate = (ImageView)findViewById(R.id.iv_rotate);
		rotate.setOnClickListener(this);

		seek = (SeekBar)findViewById(R.id.seekBar1);

		// The call flips the current system UI flags with XOR, so on a window with none of them
		// set it turns hidden navigation, fullscreen and sticky immersive mode on.
		toggleHideyBar();

		if(getIntent()!=null)
		{
			// uri_pos indexes the VideoListFragment lists and falls back to 0 when the extra is
			// absent, as on another app's ACTION_VIEW, which carries no extras.
			pos = getIntent().getIntExtra("uri_pos",0);
		}


		mVideo=(VideoView)findViewById(R.id.videoView1);
		mVideo.setOnClickListener(this);
		// With intent data present, the external URI plays as is: no orientation lock, no resume
		// lookup, and resumePosition stays 0.
		if(getIntent().getData()!=null)
		{
			mVideo.setVideoURI(getIntent().getData());
		}
		else {
			// The content URI is the external video collection with the stored id appended, e.g.
			// id 42 gives ".../42".
			mVideo.setVideoURI(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(VideoListFragment.al_id.get(pos))));
			// Locks the screen to the orientation recorded for this list entry.
			if(VideoListFragment.al.get(pos).orientation==Configuration.ORIENTATION_PORTRAIT)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			// Looks up the saved time for this video id. Only the first row is read, and with no
			// row resumePosition stays 0.
			db=dbHelper.getReadableDatabase();
			Cursor c=db.query("video_data_table", new String[]{"time"},
					"video_id = " + String.valueOf(VideoListFragment.al_id.get(pos)), null, null, null, null);

			if(c.getCount()>0)
			{
				c.moveToNext();
				resumePosition = c.getInt(0);
			}
			c.close();
			db.close();
		}
		if(resumePosition>0)
		{
			// Shown only in list mode, since only that path can set resumePosition, so
			// al_name.get(pos) is valid here. Both buttons start playback, and only "Resume" seeks
			// first.
			new AlertDialog.Builder(this)
			.setTitle(VideoListFragment.al_name.get(pos))
			.setMessage("Do you wish to resume from where you stopped?")
			.setPositiveButton("Resume",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						is_running = true;
						mVideo.seekTo(resumePosition);
						mVideo.requestFocus();
						mVideo.start();
					}
				})
				.setNegativeButton("Start Over", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id)
				{
					is_running = true;
					mVideo.requestFocus();
					mVideo.start();
				}
			}).show();
		}

		else
		{
			is_running = true;
			mVideo.requestFocus();
			mVideo.start();
		}

		play_pause = (ImageView)findViewById(R.id.iv_play);
		play_pause.setOnClickListener(this);

		// Setting the seek bar's max to the duration in ms makes its progress map 1:1 onto
		// playback positions, which the updater and the change listener both rely on.
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{		
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				System.out.println(mp.getDuration());
				duration.setText(Utilities.formatTimeMillis(mp.getDuration()));
				seek.setMax(mVideo.getDuration());
				startPlayProgressUpdater();
			}
		});
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// The fromUser check stops the updater's own setProgress calls from being fed back
				// into seekTo.
				if(fromUser)
				{
					seekBar.setProgress(progress);
					mVideo.seekTo(progress);
				}
			}
		});
		// In list mode the finished video's saved time is reset to 0 so it won't offer a resume
		// next time, and then the next entry is loaded.
		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				if(getIntent().getData()==null)
				{
					db=dbHelper.getWritableDatabase();
					ContentValues cv=new ContentValues();
					cv.put("time", 0);
					db.update("video_data_table", cv, "video_id = " + String.valueOf(VideoListFragment.al_id.get(pos)), null);
					db.close();

					pos++;
					// Past the last entry the index wraps to 0. The first video is started and
					// then paused 500 ms later, so it ends up loaded but paused with the play icon
					// shown.
					if(pos<VideoListFragment.al_uri.size())
					{
						mVideo.setVideoURI(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(VideoListFragment.al_id.get(pos))));
						mVideo.start();
					}
					else
					{
						pos=0;
						mVideo.setVideoURI(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(VideoListFragment.al_id.get(pos))));
						mVideo.requestFocus();
						is_running=false;
						play_pause.setImageResource(R.drawable.play1);
						mVideo.start();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run()
							{
								mVideo.pause();
							}
						},500);
						
					}
				}
			}
		});

		// The controls hide automatically 5000 ms after launch unless a click resets the timer
		// first.
		hideHandler=new Handler();
		hideHandler.postDelayed(hideRunnable, 5000);
	}
	protected void onResume()
	{
		super.onResume();
		startPlayProgressUpdater();
	}
	/**
	 * Each flag is toggled with XOR, and only on API levels that support it: hidden navigation
	 * from 14, fullscreen from 16, sticky immersive above 18. The immersive check only chooses the
	 * log text.
	 */
	public void toggleHideyBar() 
	{
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;
		// True when the sticky immersive bit is already set, since OR-ing it in then leaves the
		// value unchanged.
		boolean isImmersiveModeEnabled =
				((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
		if (isImmersiveModeEnabled)
		{
			Log.i("BR", "Turning immersive mode mode off. ");
		} 
		else 
		{
			Log.i("BR", "Turning immersive mode mode on.");
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		{
			newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) 
		{
			newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
	}
	/**
	 * Each call makes a new Handler and runnable and stores them in the fields. The runnable
	 * updates the time text and seek bar, then reposts itself every 100 ms until onPause or onStop
	 * removes the pair currently held in the fields.
	 */
	public void startPlayProgressUpdater()
    {
    	System.out.println("###########  "+mVideo.getCurrentPosition());
    	System.out.println("mVideo======  "+mVideo);
		seek.setProgress(mVideo.getCurrentPosition());
	    handler = new Handler();
	    notification = new Runnable()
	    {
	        public void run()
	        {
	        	start_time.setText(Utilities.formatTimeMillis(mVideo.getCurrentPosition()));
	        	seek.setProgress(mVideo.getCurrentPosition());
	            handler.postDelayed(notification,100);
	        }
	    };
	    handler.postDelayed(notification,100);
	}
	@Override
	public void onClick(View v)
	{
		// Any click pushes the auto-hide back to 5000 ms from now.
		hideHandler.removeCallbacks(hideRunnable);
		hideHandler.postDelayed(hideRunnable, 5000);

		switch (v.getId())
		{
			case R.id.fl_parent:
				// Tapping the background toggles the controls. When hidden, the block is made
				// visible and slides up from two of its own heights below into place; otherwise it
				// is hidden.
				if(is_fullscreen)
				{
					is_fullscreen = false;
					animation_block.setVisibility(View.VISIBLE);
					TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF,2,Animation.RELATIVE_TO_SELF,0);
					animation.setDuration(1000); // DURATION OF ANIMATION
					animation.setFillAfter(true);
					animation.setInterpolator(new DecelerateInterpolator());
					animation_block.startAnimation(animation);
				}
				else
					hideController();
				break;
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_prev:


				// Previous works only in list mode and only when pos is above 0, so on the first
				// entry it does nothing.
				if(getIntent().getData()==null)
				{
					if(pos>0)
					{
						pos--;
						mVideo.setVideoURI(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(VideoListFragment.al_id.get(pos))));
						mVideo.start();
						is_running=true;
						play_pause.setImageResource(R.drawable.pause1);
					}
				}
				break;
			case R.id.iv_play:
				System.out.println(mVideo.getDuration());
				System.out.println(mVideo.getCurrentPosition());
				if(is_running)
				{
					play_pause.setImageResource(R.drawable.play1);
					is_running=false;
					mVideo.pause();
				}
				else
				{
					play_pause.setImageResource(R.drawable.pause1);
					is_running=true;
					mVideo.start();
				}
				break;
			case R.id.iv_next:
				// Past the end of the list, next wraps to entry 0 and keeps playing, unlike
				// completion, which leaves it paused.
				if(getIntent().getData()==null)
				{
					is_running=true;
					pos++;
					if(pos<VideoListFragment.al_uri.size())
					{
						mVideo.setVideoURI(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(VideoListFragment.al_id.get(pos))));
						mVideo.start();
						play_pause.setImageResource(R.drawable.pause1);
					}
					else
					{
						pos=0;
						mVideo.setVideoURI(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + String.valueOf(VideoListFragment.al_id.get(pos))));
						mVideo.requestFocus();
						mVideo.start();
						play_pause.setImageResource(R.drawable.pause1);
					}
				}
				break;
			case R.id.iv_expand:
				hideController();
				break;
			case R.id.iv_rotate:
				// Rotation flips between portrait and sensor landscape based on the current
				// configuration.
				int orientation = getResources().getConfiguration().orientation;
				if(orientation==Configuration.ORIENTATION_PORTRAIT)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				else
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		is_running=false;
		play_pause.setImageResource(R.drawable.play1);
		// The position is read before pause() and, in list mode, stored under this video's id so
		// that onCreate can offer to resume. If no row matches the id, the update changes nothing.
		int position=mVideo.getCurrentPosition();
		if(getIntent().getData()==null)
		{
			db=dbHelper.getWritableDatabase();
			ContentValues cv=new ContentValues();
			cv.put("time", position);
			db.update("video_data_table", cv, "video_id = " + String.valueOf(VideoListFragment.al_id.get(pos)), null);
			db.close();
		}
		
		mVideo.pause();
		// Stops the polling loop, and onResume starts a new one.
		handler.removeCallbacks(notification);
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		is_running=false;
		play_pause.setImageResource(R.drawable.play1);
		mVideo.pause();
		handler.removeCallbacks(notification);
		hideHandler.removeCallbacks(hideRunnable);
	}

	/**
	 * Marks the controls as hidden and slides the block down by twice its own height. fillAfter
	 * keeps the block at the animation's end position.
	 */
	private void hideController()
	{
		is_fullscreen = true;
		animation_block.setVisibility(View.GONE);
		TranslateAnimation animation_down = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,2);
		animation_down.setDuration(1000); // DURATION OF ANIMATION
		animation_down.setFillAfter(true);
		animation_down.setInterpolator(new DecelerateInterpolator());
		animation_block.startAnimation(animation_down);

	}
}
