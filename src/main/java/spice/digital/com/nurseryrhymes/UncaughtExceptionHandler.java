package spice.digital.com.nurseryrhymes;

import android.app.Activity;
import android.util.Log;

/**
 * Handles exceptions that no thread catches: it logs the exception with its stack trace and
 * finishes the activity that installed it. It does not end the process.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
	Activity activity;

	public UncaughtExceptionHandler(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		Log.e("UncaughtException", "in thread " + thread.getName(), ex);
		activity.finish();
	}
}
