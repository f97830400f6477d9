/*
 * Shows the splash layout for up to one second, then opens the rhyme list and closes itself. A
 * background thread polls every 100 ms until the time runs out or the screen is touched. touched
 * is volatile because onTouchEvent writes it on the UI thread while the splash thread reads it.
 */
package spice.digital.com.nurseryrhymes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

public class SplashScreen extends Activity 
{
	volatile boolean touched;
	int splash_time; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
		touched = false;
		
		splash_time = 1000;
		Thread splashThread = new Thread() 
		{
			@Override
			public void run()
			{
				super.run();
				int waited = 0;
				try 
				{
					// With splash_time 1000 the loop sleeps at most 10 times; a touch ends it at
					// the next check, within about 100 ms.
					while(!touched && waited < splash_time)
					{
						sleep(100);
						waited += 100;
					}
				} 
				catch(Exception e)
				{
					System.out.println("ex....."+e);
				}
				finally
				{
					// This is in finally, so the main screen opens even if the sleep is
					// interrupted, unless Back has already closed the splash.
					Intent mainIntent = new Intent(SplashScreen.this, NurseryRhymesActivity.class);
					if(!SplashScreen.this.isFinishing())
					{
						startActivity(mainIntent);
					}
					SplashScreen.this.finish();
					try 
					{
						interrupt();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
		};
		splashThread.start();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only the first press counts; moves and releases do not end the wait.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			touched = true;
		}
		
		return super.onTouchEvent(event);
	}
}
