/*
 * Plays the videos of a folder from the shared static list VideoListWithinFolderFrag.al_videos,
 * starting at the index passed as the "uri_pos" extra, or plays a single URI when the intent
 * carries data. In list mode it reads the last stopped position for the current video id from
 * video_data_table and offers to resume. It writes the position back in onPause and writes 0 when
 * a video completes, then moves on to the next entry. Two Handlers drive the UI: one polls the
 * player every 100 ms to update the seek bar and elapsed time, and the other hides the control
 * block after 5 seconds without a click. Intent data turns off list navigation, persistence and
 * auto-advance.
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

import com.player.musically.fragment.VideoListWithinFolderFrag;
import com.player.musically.utils.Constants;
import com.player.musically.utils.DbHelper;

/**
 * Single click listener for the background, the video and every control button; onClick dispatches
 * on the view id.
 */
public class VideoViewForFolderVideos extends Activity implements View.OnClickListener {

	VideoView mVideo;
	/**
	 * Tracks whether playback is meant to be running and chooses the play or pause icon; onPause
	 * and onStop set it to false.
	 */
	boolean is_running = false;
	/**
	 * Index into al_videos; next, prev and completion change it, and it selects the id used for
	 * every database read and write.
	 */
	int pos;
	SQLiteDatabase db;
	DbHelper dbHelper;
	/**
	 * Resume offset in milliseconds read from the database; it stays 0 in intent-data mode, so no
	 * resume dialog is shown there.
	 */
	int savedPosition = 0;
	ImageView play_pause,next,prev,expand,back,rotate;
	LinearLayout animation_block;
	/**
	 * True while the control block is hidden; hideController sets it, and a background tap that
	 * shows the block clears it.
	 */
	boolean is_fullscreen;
	TextView duration,start_time;
	SeekBar seek;
	Handler hideHandler;
	Handler handler;
	Runnable notification;
	
	Runnable hideRunnable = new Runnable() {
		
		@Override
		public void run() {
			hideController();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_video_view);
		dbHelper = new DbHelper(this, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
		duration = (TextView) findViewById(R.id.tv_duration);
		start_time = (TextView) findViewById(R.id.tv_start_time);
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
		seek = (SeekBar) findViewById(R.id.seekBar1);
		
		// Called once here, so from the default window state its XOR toggling turns immersive
		// fullscreen on.
		toggleHideBar();
		
		if (getIntent() != null) {
			pos = getIntent().getExtras().getInt("uri_pos", 0);
		}
		
		System.out.println("*** Video ID === "+VideoListWithinFolderFrag.al_videos.get(pos).id);
		
		mVideo = (VideoView) findViewById(R.id.videoView1);
		mVideo.setOnClickListener(this);
		
		// Intent data skips the orientation choice and the saved-position lookup, so this branch
		// always starts playback immediately below.
		if (getIntent().getData() != null) {
			mVideo.setVideoURI(getIntent().getData());
			
		} else {
			mVideo.setVideoURI(Uri
					.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
							+ "/"
							+ VideoListWithinFolderFrag.al_videos.get(pos).id));
			
			// Any orientation but portrait selects sensor landscape.
			if(VideoListWithinFolderFrag.al_videos.get(pos).orientation == Configuration.ORIENTATION_PORTRAIT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			
			// look up the position where this video was last stopped
			db = dbHelper.getReadableDatabase();
			// Only the first matching row is read; with no row the cursor count is 0 and
			// savedPosition stays 0.
			Cursor c = db.query("video_data_table", new String[] { "time" }, "video_id = "+VideoListWithinFolderFrag.al_videos.get(pos).id, null, null, null, null);
			if(c.getCount()>0)
			{ 
				c.moveToNext();
				savedPosition = c.getInt(0);
				
			}
			c.close();
			db.close();
			
		}
		// With a saved offset, playback waits for the dialog; both buttons start playback, and
		// only Resume seeks to savedPosition first.
		if (savedPosition > 0) {

			new AlertDialog.Builder(this)
					.setTitle(VideoListWithinFolderFrag.al_videos.get(pos).name)
					.setMessage("Do you wish to resume from where you stopped?")
					.setPositiveButton("Resume",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									is_running = true;
									mVideo.seekTo(savedPosition);
									mVideo.requestFocus();
									mVideo.start();
								}
							})
					.setNegativeButton("Start Over",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									is_running = true;
									mVideo.requestFocus();
									mVideo.start();
								}
							}).show();

		} else {
			is_running = true;
			mVideo.requestFocus();
			mVideo.start();
		}
		
		play_pause = (ImageView)findViewById(R.id.iv_play);
		play_pause.setOnClickListener(this);
		
		 // Seek bar max is set to the duration in milliseconds, so seek progress and seekTo share
		 // one unit.
		 mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

		 @Override
		 public void onPrepared(MediaPlayer mp) {
		System.out.println(mp.getDuration());
		duration.setText(Utilities.formatTimeMillis(mp.getDuration()));
		seek.setMax(mVideo.getDuration());
			startPlayProgressUpdater();
		 
		 }
		 });
		
		 seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			 
	            @Override
	            public void onStopTrackingTouch(SeekBar seekBar) {
	            }
	             
	            @Override
	            public void onStartTrackingTouch(SeekBar seekBar) {
	            }
	             
	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	            	// The fromUser check keeps the updater's own setProgress calls from feeding
	            	// back into seekTo every 100 ms.
	            	if(fromUser)
	            	{
	            	
	            		seekBar.setProgress(progress);
	            		
	            		mVideo.seekTo(progress);
               	 
	            	}
	            }
	        });
		
		
		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				// Completion handling applies only in list mode; a single intent URI just stops at
				// its end.
				if (getIntent().getData() == null) {
					// finished video starts from the beginning next time
					db = dbHelper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("time", 0);
					db.update("video_data_table", cv, "video_id = "+VideoListWithinFolderFrag.al_videos.get(pos).id, null);
					db.close();
					
					// Example: with 3 videos, finishing index 2 makes pos 3, which is not below 3,
					// so the else branch wraps to 0.
					pos++;
					if (pos < VideoListWithinFolderFrag.al_videos.size()) {
						mVideo.setVideoURI(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
								+ "/" + VideoListWithinFolderFrag.al_videos.get(pos).id));
						mVideo.start();
					} else {
						// end of the list: load the first video and leave it paused
						pos = 0;
						mVideo.setVideoURI(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
								+ "/" + VideoListWithinFolderFrag.al_videos.get(pos).id));
						mVideo.requestFocus();

						is_running = false;
						play_pause.setImageResource(R.drawable.play1);

						mVideo.start();
						
	
						// The pause runs on a new main-thread Handler 500 ms after start, so the
						// first video is loaded and then held with the play icon showing.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {

								mVideo.pause();
							}
						}, 500);

					}

				}

			}

		});
		// Schedules the first auto-hide of the controls 5 seconds after creation.
		hideHandler = new Handler();
		hideHandler.postDelayed(hideRunnable, 5000);
	
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restarts the position polling that onPause removed.
		startPlayProgressUpdater();
	}
	/**
	 * Each flag is XORed, so a second call undoes the first; each flag is applied only on the API
	 * levels that support it, and the log reports the state before the toggle.
	 */
	public void toggleHideBar() {

        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        int isImmersiveModeEnabled = uiOptions & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        if (isImmersiveModeEnabled==View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) {
            Log.i("BR", "Turning immersive mode mode off. ");
        } else {
            Log.i("BR", "Turning immersive mode mode on.");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }
 
	/**
	 * Sets the bar once right away, then posts a runnable that updates the elapsed text and bar
	 * and reposts itself every 100 ms until onPause or onStop removes it. Each call replaces the
	 * handler and notification fields.
	 */
	public void startPlayProgressUpdater() 
    {
		
		System.out.println("###########  "+ mVideo.getCurrentPosition());
		
		System.out.println("mVideo======  "+ mVideo);
		
       seek.setProgress(mVideo.getCurrentPosition());
		
        
        
       handler = new Handler();
       
       notification = new Runnable() {
			@Override
            public void run() {
				
				start_time.setText(Utilities.formatTimeMillis(mVideo.getCurrentPosition()));
				 seek.setProgress(mVideo.getCurrentPosition());
                 handler.postDelayed(notification,100);
			
			}
			};
			
			
		handler.postDelayed(notification,100);
    }

	
	
	@Override
	public void onClick(View v) {
		// Any click restarts the 5-second auto-hide timer.
		hideHandler.removeCallbacks(hideRunnable);
		hideHandler.postDelayed(hideRunnable, 5000);
		switch (v.getId()) {
		case R.id.iv_play:
			System.out.println(mVideo.getDuration());
			System.out.println(mVideo.getCurrentPosition());			

			// Flips between pause and play, keeping the icon and is_running in step with the
			// player.
			if (is_running) {
				play_pause.setImageResource(R.drawable.play1);
				is_running = false;

				mVideo.pause();

			} else {
				play_pause.setImageResource(R.drawable.pause1);
				is_running = true;
				mVideo.start();

			}

			break;
			
		case R.id.iv_next:
			

			// Next works only in list mode; past the last entry it wraps to index 0 and keeps
			// playing, unlike completion, which leaves the first video paused.
			if (getIntent().getData() == null) {
				is_running = true;
				pos++;
				if (pos < VideoListWithinFolderFrag.al_videos.size()) {
					mVideo.setVideoURI(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
							+ "/" +VideoListWithinFolderFrag.al_videos.get(pos).id));
					mVideo.start();
					
					play_pause.setImageResource(R.drawable.pause1);
					
				} else {
					pos = 0;
					mVideo.setVideoURI(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
							+ "/" + VideoListWithinFolderFrag.al_videos.get(pos).id));
					mVideo.requestFocus();
					mVideo.start();
					play_pause.setImageResource(R.drawable.pause1);
					

				}

			}
			
			break;
			
		case R.id.iv_prev:
			

			if (getIntent().getData() == null) {

				// Prev does not wrap; at index 0 it does nothing.
				if (pos > 0) {
					pos--;

					mVideo.setVideoURI(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
							+ "/" +VideoListWithinFolderFrag.al_videos.get(pos).id));
					mVideo.start();
					is_running = true;
					play_pause.setImageResource(R.drawable.pause1);
				}

			}
			break;
			// A background tap shows hidden controls by sliding the block up from twice its own
			// height below into place; otherwise it hides them.
			case R.id.fl_parent:
			if(is_fullscreen){
				is_fullscreen = false;
				
				
				animation_block.setVisibility(View.VISIBLE);
				TranslateAnimation animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 2f,
						Animation.RELATIVE_TO_SELF, 0f);
				animation.setDuration(1000);
				animation.setFillAfter(true);
				animation.setInterpolator(new DecelerateInterpolator());
				animation_block.startAnimation(animation);
				
			}else{
				hideController();			
				
			}
			break;
			
			case R.id.iv_expand:
				hideController();
			break;


			case R.id.iv_back:
				finish();
			break;

			case R.id.iv_rotate:
				// Chooses the opposite of the current configuration's orientation, so repeated
				// taps alternate between portrait and sensor landscape.
				int orientation = this.getResources().getConfiguration().orientation;
					if(orientation == Configuration.ORIENTATION_PORTRAIT){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		is_running = false;
		play_pause.setImageResource(R.drawable.play1);

		// The position is read before pause so the saved value matches where the user left the
		// video.
		int position = mVideo.getCurrentPosition();
		
		// remember where playback stopped
		if(getIntent().getData() == null){
			db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("time", position);
			// update changes only an existing row for this video id; it inserts none, so with no
			// row nothing is stored.
			db.update("video_data_table", cv, "video_id = "+VideoListWithinFolderFrag.al_videos.get(pos).id, null);
			db.close();
		}
		
		
		mVideo.pause();
		
		// Stops the 100 ms polling; onResume starts a new updater.
		handler.removeCallbacks(notification);
		
	}

	@Override
	protected void onStop() {

		super.onStop();
		is_running = false;

		play_pause.setImageResource(R.drawable.play1);
		mVideo.pause();
		
		handler.removeCallbacks(notification);
		// Also cancels any pending auto-hide, which onPause leaves in place.
		hideHandler.removeCallbacks(hideRunnable);

	}
	
	/**
	 * Marks the controls as hidden and slides the block down by twice its height; fill-after keeps
	 * it at the end position of the animation.
	 */
	private void hideController(){
		is_fullscreen = true;
		animation_block.setVisibility(View.GONE);
		TranslateAnimation animation_down = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 2f);
		animation_down.setDuration(1000);
		animation_down.setFillAfter(true);
		animation_down.setInterpolator(new DecelerateInterpolator());
		animation_block.startAnimation(animation_down);
	}
}
