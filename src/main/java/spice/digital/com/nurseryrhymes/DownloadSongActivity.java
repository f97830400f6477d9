/*
 * Fetches one song over HTTP into a fixed card folder on a background task and reports how far it
 * has got. onCreate reads both extras and sizes the bar in KB before starting the task, so every
 * update lands on a bar already scaled. Updates and the final toast run on the UI thread, and the
 * activity finishes on success and failure alike.
 */
package spice.digital.com.nurseryrhymes;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the song named by the "song_name" extra into /mnt/sdcard/Nursery Rhymes, where
 * MediaScreen looks for it, showing progress against the "songsize" extra (in KB).
 */
public class DownloadSongActivity extends Activity
{
	String song_name;
	long songsize;
	ProgressBar status_progress;
	TextView status_text;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_progress);
		song_name = getIntent().getExtras().getString("song_name");
		songsize = getIntent().getExtras().getLong("songsize");
		status_text = (TextView) findViewById(R.id.status_text);
		status_progress = (ProgressBar) findViewById(R.id.status_progress);
		status_progress.setMax((int) songsize);
		new DownloadTask().execute();
	}

	class DownloadTask extends AsyncTask<Void, Long, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... params)
		{
			// One name serves as both the query value and the file name: "humpty dumpty" asks for
			// i=humpty_dumpty and writes humpty_dumpty.mp3.
			String fileName = song_name.replaceAll(" ", "_");
			File dir = new File("/mnt/sdcard/Nursery Rhymes");
			File file = new File(dir, fileName + ".mp3");
			// The folder must exist before FileOutputStream opens a file inside it; the result is
			// ignored because an existing folder also returns false.
			dir.mkdirs();
			try (InputStream in = new URL("http://wap.media-host.example/stream/Rhymes?i=" + fileName).openStream();
				 OutputStream out = new FileOutputStream(file))
			{
				byte[] b = new byte[4096];
				long done = 0;
				for (int n; (n = in.read(b)) != -1;)
				{
					out.write(b, 0, n);
					done += n;
					// Only whole KB are reported: after 8192 bytes this posts 8, and a 9-byte song
					// ends at 0.
					publishProgress(done / 1024);
				}
				return true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// A partial file would count as downloaded, so none is left.
				file.delete();
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Long... kb)
		{
			status_progress.setProgress(kb[0].intValue());
			status_text.setText(kb[0] + " KB of " + songsize + " KB");
		}

		@Override
		protected void onPostExecute(Boolean done)
		{
			Toast.makeText(DownloadSongActivity.this, done ? "Song Downloaded" : "Download Failed", Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
