// A small replacement of the streaming player, which no registry serves, written from
// MediaScreen's calls: it downloads the song into the app's cache, then plays it.
package com.pocketjourney.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import spice.digital.com.nurseryrhymes.MediaScreen;
import spice.digital.com.nurseryrhymes.NurseryRhymesActivity;

public class StreamingMediaPlayer {
	private final Context context;
	private final ImageButton playButton;
	private final SeekBar progressBar;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private volatile boolean interrupted;
	private int lengthInSeconds;

	public StreamingMediaPlayer(Context context, TextView textStreamed, ImageButton playButton, SeekBar progressBar) {
		this.context = context;
		this.playButton = playButton;
		this.progressBar = progressBar;
	}

	/** Downloads url on a thread of its own, showing the share of sizeInKb that has come, then plays it. */
	public void startStreaming(final String url, final long sizeInKb, int lengthInSeconds) throws IOException {
		this.lengthInSeconds = lengthInSeconds;
		final File file = File.createTempFile("song", ".mp3", context.getCacheDir());
		new Thread(() -> {
			try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] b = new byte[4096];
				long done = 0;
				for (int n; (n = in.read(b)) != -1 && !interrupted;) {
					out.write(b, 0, n);
					done += n;
					final int share = (int) (done * 100 / 1024 / sizeInKb);
					handler.post(() -> progressBar.setSecondaryProgress(share));
				}
			} catch (IOException e) {
				Log.e("StreamingMediaPlayer", "Error downloading " + url, e);
				return;
			}
			handler.post(() -> play(file));
		}).start();
	}

	private void play(File file) {
		if (interrupted) {
			return;
		}
		try {
			mediaPlayer.setDataSource(file.getAbsolutePath());
			mediaPlayer.prepare();
			mediaPlayer.start();
			playButton.setEnabled(true);
			startPlayProgressUpdater();
			NurseryRhymesActivity.song_playing = true;
		} catch (IOException e) {
			Log.e("StreamingMediaPlayer", "Error playing " + file, e);
		}
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/** While the song plays, shows its position on the bar, 0 to 100, as a share of the length. */
	public void startPlayProgressUpdater() {
		if (!MediaScreen.stop_loop && mediaPlayer.isPlaying()) {
			progressBar.setProgress(mediaPlayer.getCurrentPosition() / 10 / lengthInSeconds);
			handler.postDelayed(this::startPlayProgressUpdater, 1000);
		}
	}

	public void moveProgressBarTo(int ms) {
		mediaPlayer.seekTo(ms);
	}

	/** Stops the download, and the song is not played. */
	public void interrupt() {
		interrupted = true;
	}
}
