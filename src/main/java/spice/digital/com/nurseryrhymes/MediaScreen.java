/*
 * Android activity that streams one nursery rhyme from a server, picked by index from a list of
 * names passed in the launching intent. At start and after each next or previous step,
 * SongLengthTask reads the duration and size for the current index from the bundled rhymes.xml
 * asset on a background thread. initControls then runs on the UI thread, rebuilds the controls and
 * starts a new StreamingMediaPlayer with the derived size and length. The download and ringtone
 * buttons check for a local mp3 on external storage and either open DownloadSongActivity or
 * register the file as the default ringtone. A separate task fetches banner text, splits it on '#'
 * into an image URL and a target URL, shows the image, and on tap opens the target and reports the
 * click.
 */
package spice.digital.com.nurseryrhymes;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pocketjourney.media.StreamingMediaPlayer;
import com.spice.api.CallService;
import com.spice.api.ConstantUrls;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MediaScreen extends Activity {
	/**
	 * Index into songArrayList and also into the "songs" elements of rhymes.xml, so the two lists
	 * must be in the same order.
	 */
	int position;
	ArrayList<String> songArrayList;
	Typeface tf;
	SeekBar progressBar;

	Button prev_btn;
	Button next_btn, download_btn, ringtone_btn, lyrics_btn;
	ImageButton play_pause_btn;
	TextView song_name_txt;
	/**
	 * Public static flag, cleared in onCreate and set in onBackPressed; this class never reads it.
	 */
	public static boolean stop_loop;
	ContentResolver resolver;
	private StreamingMediaPlayer audioStreamer;
	private TextView textStreamed;

	/**
	 * song_size from the XML times 1024, for example "1.5" gives 1536; it stays 0 until
	 * startStreamingAudio first runs, so a download opened before that passes 0.
	 */
	long size_in_kb;
	String duration, song_size;
	/**
	 * Written by SongLengthTask on its worker thread and read on the UI thread for streaming and
	 * seeking.
	 */
	int length_in_sec;

	/**
	 * Created only inside DownloadBanner's background work; BannerResponce relies on it, and only
	 * runs from the banner click listener installed after that work.
	 */
	ConstantUrls consturl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the default handler for every thread in the process, not just this activity.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		setContentView(R.layout.media_screen);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		stop_loop = false;
		resolver = this.getContentResolver();
		tf = Typeface.createFromAsset(this.getAssets(), "chaparralpro-regular.otf");
		// Both extras are required; a missing extras bundle makes these calls throw.
		position = getIntent().getExtras().getInt("position");
		songArrayList = getIntent().getExtras().getStringArrayList("songArray");
		next_btn = (Button) this.findViewById(R.id.next_btn);
		prev_btn = (Button) this.findViewById(R.id.prev_btn);
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// If this is tapped before the first load finishes, audioStreamer is null, the
					// pause throws, the catch swallows it and position does not change.
					if (position < songArrayList.size() - 1) {
						audioStreamer.getMediaPlayer().pause();
						position = position + 1;
						checkButtonStatus();
						// The old stream is only paused here; the task later builds a new streamer
						// through initControls, which interrupts the old one.
						new SongLengthTask().execute();
					} else {
						Toast.makeText(MediaScreen.this, "Last Song in the List", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The icon is set to pause even on the last song or when the switch failed.
				try {
					play_pause_btn.setBackgroundResource(R.drawable.pause);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		prev_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (position > 0) {
						audioStreamer.getMediaPlayer().pause();
						position = position - 1;
						checkButtonStatus();
						new SongLengthTask().execute();
					} else {
						Toast.makeText(MediaScreen.this, "First Song in the List", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					play_pause_btn.setBackgroundResource(R.drawable.pause);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Sets the initial enabled state from the position in the intent.
		checkButtonStatus();

		download_btn = (Button) this.findViewById(R.id.download_btn);
		ringtone_btn = (Button) this.findViewById(R.id.ringtone_btn);
		lyrics_btn = (Button) this.findViewById(R.id.lyrics_btn);
		download_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
				if (isSDPresent) {
					System.out.println("sdcard present.............");
					// Same name rule as the stream URL, for example "Baa Baa Black Sheep" becomes
					// baa_baa_black_sheep.mp3.
					String fileName = songArrayList.get(position).toLowerCase().replaceAll(" ", "_");
					File file = new File("/mnt/sdcard/Nursery Rhymes", fileName + ".mp3");
					// Only opens the downloader when no local copy exists; DownloadSongActivity
					// gets the lowercased name with its spaces kept.
					if (!file.exists()) {
						Intent i = new Intent(MediaScreen.this, DownloadSongActivity.class);
						i.putExtra("song_name", songArrayList.get(position).toLowerCase());
						i.putExtra("songsize", size_in_kb);
						MediaScreen.this.startActivity(i);
					} else {
						Toast.makeText(MediaScreen.this, "Song already Downloaded", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MediaScreen.this, "Please Insert SD Card", Toast.LENGTH_LONG).show();
				}
			}
		});

		ringtone_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("on click...............");
				String fileName = songArrayList.get(position).toLowerCase().replaceAll(" ", "_");
				File file = new File("/mnt/sdcard/Nursery Rhymes", fileName + ".mp3");
				// With no local copy, a dialog offers to download the file before it can be used
				// as a ringtone.
				if (!file.exists()) {

					final Dialog d = new Dialog(MediaScreen.this);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					d.setContentView(R.layout.custom_dialogbox);
					Button download = (Button) d.findViewById(R.id.button1);
					download.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							d.dismiss();
							// Storage is checked only after the user confirms, and the dialog is
							// dismissed either way.
							Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
							if (isSDPresent) {
								System.out.println("scdard present.................");
								Intent i = new Intent(MediaScreen.this, DownloadSongActivity.class);
								i.putExtra("song_name", songArrayList.get(position).toLowerCase());
								i.putExtra("songsize", size_in_kb);
								MediaScreen.this.startActivity(i);
							} else {
								Toast.makeText(MediaScreen.this, "Please Insert SD Card", Toast.LENGTH_LONG).show();
							}
						}
					});

					d.show();
				} else {
					try {
						File ringtoneFile = new File("/sdcard/Nursery Rhymes", fileName + ".mp3");
						// These values register the file as a ringtone only, not as music, an
						// alarm or a notification sound.
						ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
						values.put(MediaStore.MediaColumns.TITLE, "My Ringtone");
						values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
						values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
						values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
						values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
						values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
						values.put(MediaStore.Audio.Media.IS_ALARM, false);
						values.put(MediaStore.Audio.Media.IS_MUSIC, false);
						Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
						// Any existing media row for the same path is removed first, so repeated
						// taps replace the entry instead of adding another one.
						MediaScreen.this.resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { ringtoneFile.getAbsolutePath() });
						Uri newUri = MediaScreen.this.resolver.insert(uri, values);
						RingtoneManager.setActualDefaultRingtoneUri(MediaScreen.this, RingtoneManager.TYPE_RINGTONE, newUri);
						Toast.makeText(MediaScreen.this, "Ringtone Set", Toast.LENGTH_LONG).show();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		lyrics_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MediaScreen.this, LyricsClass.class);
				i.putExtra("index", position);
				MediaScreen.this.startActivity(i);
			}
		});
		// First load for the starting position; initControls runs only after this finishes.
		new SongLengthTask().execute();
		// load banner in screen

		try {
			new DownloadBanner().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs again after each song change: it re-finds the views, replaces the click listener and
	 * starts a fresh stream.
	 */
	private void initControls() {
		song_name_txt = (TextView) this.findViewById(R.id.song_name_txt);
		song_name_txt.setText(songArrayList.get(position));
		setLayoutFont(tf, song_name_txt);
		play_pause_btn = (ImageButton) this.findViewById(R.id.play_pause_btn);
		// The button starts disabled and is handed to the streamer in startStreamingAudio.
		play_pause_btn.setEnabled(false);
		play_pause_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				try {
					if (audioStreamer.getMediaPlayer().isPlaying()) {
						audioStreamer.getMediaPlayer().pause();
						play_pause_btn.setBackgroundResource(R.drawable.play);

					} else {
						audioStreamer.getMediaPlayer().start();
						// Resuming restarts the progress updater as well as the player.
						audioStreamer.startPlayProgressUpdater();
						play_pause_btn.setBackgroundResource(R.drawable.pause);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		startStreamingAudio();
	}

	/**
	 * Shows a blocking "Loading..." dialog while the XML is read, then calls initControls on the
	 * UI thread.
	 */
	class SongLengthTask extends AsyncTask<Object, Object, Object> {
		ProgressDialog progress;

		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(MediaScreen.this, "", "Loading...");
		}

		@Override
		protected Object doInBackground(Object... params) {
			length_in_sec = getSongLength();
			return null;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progress.dismiss();
			initControls();
		}
	}

	/**
	 * Builds the stream URL from the lowercased name with spaces turned into underscores, matching
	 * the local file name rule.
	 */
	private void startStreamingAudio() {

		try {
			String urlStr = "http://wap.media-host.example/stream/Rhymes?i=" + songArrayList.get(position).toLowerCase();
			urlStr = urlStr.replaceAll(" ", "_");
			System.out.println("url........." + urlStr);
			// Needs song_size from parseXML; a non-numeric value throws NumberFormatException.
			size_in_kb = (long) (Float.parseFloat(song_size) * 1024);
			System.out.println("size in kb............" + size_in_kb);
			progressBar = (SeekBar) this.findViewById(R.id.progress_bar);
			// The previous streamer is interrupted before it is replaced, so two streams do not
			// run at once.
			if (audioStreamer != null) {
				audioStreamer.interrupt();
			}
			audioStreamer = new StreamingMediaPlayer(this, textStreamed, play_pause_btn, progressBar);
			audioStreamer.startStreaming(urlStr, size_in_kb, length_in_sec);

			progressBar.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					SeekBar sb = (SeekBar) v;
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// Treats the bar's progress as a percentage of the song length; with
						// progress 25 and 120 s this gives 30 s, and then 30000 ms below.
						// Multiplying before dividing keeps integer precision.
						int pos = (sb.getProgress() * length_in_sec) / 100;
						System.out.println("......................" + pos);
						try {
							audioStreamer.moveProgressBarTo(pos * 1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					// Returning false lets the SeekBar handle the touch as well.
					return false;
				}
			});

		} catch (IOException e) {
			Log.e(getClass().getName(), "Error starting to stream audio.", e);
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// When song_playing is false the back press is ignored and the activity stays open.
		if (NurseryRhymesActivity.song_playing) {
			super.onBackPressed();
			stop_loop = true;
			// Pause and release are in separate try blocks, so a failed pause still leads to a
			// release.
			try {
				audioStreamer.getMediaPlayer().pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				audioStreamer.getMediaPlayer().release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			NurseryRhymesActivity.song_playing = false;
		}
	}

	/**
	 * Parses "m:ss" from parseXML, for example "2:05" gives 2*60+5 = 125; any failure, including a
	 * missing colon or a parse error, falls back to 300 seconds.
	 */
	public int getSongLength() {
		int len_sec;
		try {
			parseXML();
			String minutes = duration.substring(0, duration.indexOf(":"));
			String seconds = duration.substring(duration.indexOf(":") + 1);
			len_sec = (Integer.parseInt(minutes) * 60) + (Integer.parseInt(seconds));
			System.out.println("len in sec........" + len_sec);
		} catch (Exception e) {
			e.printStackTrace();
			len_sec = 300;
		}
		return len_sec;
	}

	/**
	 * With a single-item list both buttons end up disabled.
	 */
	public void checkButtonStatus() {
		if (position == 0) {
			prev_btn.setEnabled(false);
		} else {
			prev_btn.setEnabled(true);
		}
		if (position == songArrayList.size() - 1) {
			next_btn.setEnabled(false);
		} else {
			next_btn.setEnabled(true);
		}
	}

	public static void setLayoutFont(Typeface tf, TextView... params) {
		for (TextView tv : params) {
			tv.setTypeface(tf);
		}
	}

	/**
	 * Reads the first text child of song_duration and song_size in the "songs" element at
	 * position. If the asset cannot be parsed, doc stays null and the normalize call throws into
	 * getSongLength's catch, so duration and song_size keep their previous values.
	 */
	void parseXML() {
		Document doc = null;
		ContextWrapper con = new ContextWrapper(this);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(con.getAssets().open("rhymes.xml"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		doc.getDocumentElement().normalize();
		NodeList nodeLst = doc.getElementsByTagName("songs");
		// A position past the number of "songs" elements gives a null node and the lookup below
		// throws.
		Node songsNode = nodeLst.item(position);
		Element songsElement = (Element) songsNode;
		Element durationElement = (Element) songsElement.getElementsByTagName("song_duration").item(0);
		NodeList durationChildren = durationElement.getChildNodes();
		duration = durationChildren.item(0).getNodeValue();
		System.out.println("duration........" + duration);
		Element sizeElement = (Element) songsElement.getElementsByTagName("song_size").item(0);
		NodeList sizeChildren = sizeElement.getChildNodes();
		song_size = sizeChildren.item(0).getNodeValue();
		System.out.println("song size........." + song_size);
	}
	
	
	/**
	 * Reports a banner click by calling the click URL built from the banner and target URLs; the
	 * response code is only logged.
	 */
	class BannerResponce extends AsyncTask<Void, Void, Void>{
		int widId;
		String bannerurl,targeturl;
		
		BannerResponce(int widId, String bannerurl, String targeturl){
			this.widId=widId;
			this.bannerurl=bannerurl;
			this.targeturl=targeturl;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				String addclickurl= consturl.getAddClickUrl(bannerurl, targeturl);
				Log.e("Add Click url", addclickurl);
				CallService cs= new CallService(addclickurl);
				int res=cs.getResponceWithGet();
				Log.e("Value", res+"");
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
	}

	class DownloadBanner extends AsyncTask<Void, Void, String> {
		Bitmap bitmap;
		 String[] splitstring;

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				consturl = new ConstantUrls(MediaScreen.this);
				String sturl = consturl.getBannerUrl();
				Log.e("Url", sturl);
				URL url = new URL(sturl);
				InputStream in = url.openConnection().getInputStream();
				StringBuffer buffer = new StringBuffer();
				byte[] b = new byte[4096];
				int n = in.read(b);
				while (n != -1) {
					buffer.append(new String(b, 0, n));
					n = in.read(b);
				}
				in.close();
				String str = buffer.toString();
				// Expected format is imageUrl#targetUrl; splitstring is set before the image
				// fetch, so a failed image can still leave a working target.
				splitstring = str.split("#");
				Log.e("String ", splitstring[0]);
				URL imageurl = new URL(splitstring[0]);
				HttpGet httpRequest = null;
				try {
					httpRequest = new HttpGet(imageurl.toURI());
				} catch (URISyntaxException e) {
					e.printStackTrace();
					return null;
				}

				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);

				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				InputStream myInput = bufHttpEntity.getContent();
				bitmap = BitmapFactory.decodeStream(myInput);
				httpclient.getConnectionManager().shutdown();
				// "success" or null is returned, but onPostExecute ignores it and shows whatever
				// bitmap is set, possibly null.
				return "success";
			}
			catch(MalformedURLException e){
				Log.e("Excep in Banner data download", e.toString());
				e.printStackTrace();
				
			}catch(IOException e){
				Log.e("Excep in Banner data download", e.toString());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			ImageView bannerimage = (ImageView) findViewById(R.id.tabbannerimage);
			bannerimage.setImageBitmap(bitmap);
			bannerimage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// no banner data was downloaded
					if (splitstring == null || splitstring.length < 2) {
						return;
					}
					String url = splitstring[1];
					Log.e("Target Url", url);
					Intent intent;
					// tel: targets open the dialer without trimming; other targets are trimmed and
					// opened with ACTION_VIEW.
					if (url.startsWith("tel:")) {
						intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
					} else {
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url.trim()));
						startActivity(intent);
					}
					
					try{
					// Runs after the target activity starts, so a failed report does not block
					// navigation.
					new BannerResponce(128, splitstring[0], splitstring[1]).execute();
					}catch(Exception e){
						e.printStackTrace();
					}

				}
			});
		}

	}
}
