/*
 * Holds static helpers. formatTimeMillis turns a millisecond count into the clock text used by the
 * player's time labels, and actionBarColor applies the splash status-bar color to any activity's
 * window the same way Splash does.
 */
package com.player.musically;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utilities
{
	public static String formatTimeMillis(long timemillis)
	{
		String formatted_time;

		// Below 3,600,000 ms (one hour) the text is m:ss, otherwise h:mm:ss. Minutes are total
		// minutes minus whole hours times 60, and seconds are total seconds minus whole minutes
		// times 60, with fractions truncated. For example, 125000 gives 2:05 and 3725000 gives
		// 1:02:05.
		if(timemillis<3600000)
		{
			formatted_time = String.format(Locale.getDefault(), "%01d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(timemillis) -
							TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timemillis)),
					TimeUnit.MILLISECONDS.toSeconds(timemillis) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timemillis)));
		}
		else
		{
			formatted_time = String.format(Locale.getDefault(),"%01d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(timemillis),
					TimeUnit.MILLISECONDS.toMinutes(timemillis) -
							TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timemillis)),
					TimeUnit.MILLISECONDS.toSeconds(timemillis) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timemillis)));
		}
		return formatted_time;
	}
	public static void actionBarColor(Activity context)
	{
		final Window window = context.getWindow();
		int currentapiVersion = Build.VERSION.SDK_INT;
		// On KitKat and above, the window draws the system bar backgrounds and the translucent
		// status flag is cleared, so that the color set below takes effect.
		if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
			// calling on the main window
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
			// calling on the status bar using window
			window.setStatusBarColor(context.getResources().getColor(
					R.color.statusBarColorSplash));
		}
	}
}
