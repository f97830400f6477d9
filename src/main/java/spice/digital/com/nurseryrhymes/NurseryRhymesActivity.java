/*
 * Shows a list of rhymes read from the bundled rhymes.xml, with each row pairing a drawable from a
 * fixed array with the song and singer names at the same index. Tapping a row opens the player
 * screen only when a mobile or Wi-Fi connection is up. onCreate fills the two name lists through
 * parseXML before the adapter is attached, so the row count and the list handed to the player both
 * come from that parse. In the background it fetches a text whose part before "#" is an image
 * address and whose next part is a target address; the image becomes the banner, and tapping it
 * opens the target and reports the click through a second background task.
 */
package spice.digital.com.nurseryrhymes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.spice.api.CallService;
import com.spice.api.ConstantUrls;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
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

public class NurseryRhymesActivity extends Activity {
	
	/**
	 * Static, so it is reachable through the class from other screens; this class only ever sets
	 * it to false, on create, on resume and before each row starts the player.
	 */
	public static boolean song_playing; 
	ListView lv;
	/**
	 * Parallel lists: index i of both comes from the same songs element, and the adapter reads
	 * them by the same position.
	 */
	ArrayList<String> songNameArrayList,artistNameArrayList;
	Typeface tf;
	/**
	 * Row i shows images[i] beside the i-th parsed song, so this order is what pairs pictures with
	 * the entries of rhymes.xml.
	 */
	Integer images[];
	/**
	 * Created in DownloadBanner's background step and read again by BannerResponce, which is only
	 * started from the click listener that DownloadBanner installs after that step.
	 */
	ConstantUrls consturl;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Installed before the layout and the parse, so uncaught exceptions from the rest of
		// setup, on any thread without its own handler, reach it.
		Thread.setDefaultUncaughtExceptionHandler
		(new UncaughtExceptionHandler(this));
		
		setContentView(R.layout.main);
		
		song_playing = false;
		songNameArrayList = new ArrayList<String>();
		artistNameArrayList = new ArrayList<String>();
		tf=Typeface.createFromAsset(getAssets(), "chaparralpro-regular.otf");
		images = new Integer[]{R.drawable.abcd,R.drawable.abcdefg,R.drawable.bits_of_paper,R.drawable.fish_alive,
							   R.drawable.five_little_ducks,R.drawable.head_and_shoulder,R.drawable.hokey_pokey,
							   R.drawable.one_man_mow,R.drawable.potato,R.drawable.ten_green_bottles,
							   R.drawable.ten_in_a_bed,R.drawable.ten_little_fingers,R.drawable.ten_little_monkeys,
							   R.drawable.this_old_man,R.drawable.if_you_are_happy,R.drawable.i_hear_thunder,
							   R.drawable.humpty_dumpty,R.drawable.baba_black_sheep,R.drawable.hickory_dickory_dock,
							   R.drawable.three_little_kittens,R.drawable.wheels_of_the_bus,R.drawable.twinkle_twinkle_little_star,
							   R.drawable.polly_put_the_kettle_on,R.drawable.old_macdownald_had_a_farm,R.drawable.mulberry_bush,
							   R.drawable.i_am_a_little_teapot,R.drawable.mary_had_a_little_lamb,R.drawable.little_jack_horner,
							   R.drawable.jack_and_jill};
		// Must run before setAdapter, because getCount and getView read the lists it fills.
		parseXML();
		
		lv = (ListView)this.findViewById(R.id.listView1);
		lv.setAdapter(new CustomAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3)
			{
				// With no connection, connectionAlert shows its dialog and returns false, so the
				// tap does nothing more.
				if(connectionAlert(NurseryRhymesActivity.this))
				{
					Intent i = new Intent(NurseryRhymesActivity.this,MediaScreen.class);
					// The full name list and the tapped index go to MediaScreen; tapping the third
					// row, for example, sends position 2.
					i.putStringArrayListExtra("songArray", songNameArrayList);
					i.putExtra("position", position);
					song_playing = false;
					startActivity(i);
				}
			}
		});
		
		try
		{
			// execute is called here on the UI thread; this catch only covers starting the task,
			// since failures inside doInBackground are caught there.
			new DownloadBanner().execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		song_playing = false;
	}
	
	/**
	 * For each songs element, in document order, takes the text of the first song_name and the
	 * first singer below it and appends one entry to each list, so both lists always grow
	 * together.
	 */
	void parseXML()
	{
		ContextWrapper con = new ContextWrapper(NurseryRhymesActivity.this);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		Document doc = null;
		try 
		{
			db = dbf.newDocumentBuilder();
			doc = db.parse(con.getAssets().open("rhymes.xml"));
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// Merges adjacent text nodes, so item(0) of each name element below holds its whole text.
		doc.getDocumentElement().normalize();
		NodeList nodeLst = doc.getElementsByTagName("songs");
		
		for (int i = 0; i < nodeLst.getLength(); i++) 
		{
			Node songsNode = nodeLst.item(i);
			Element songsElement = (Element) songsNode;
			NodeList songNameNodes = songsElement.getElementsByTagName("song_name");
			Element songNameElement = (Element) songNameNodes.item(0);
			NodeList songNameChildren = songNameElement.getChildNodes();
			String songName  = songNameChildren.item(0).getNodeValue();
			
			NodeList singerNodes = songsElement.getElementsByTagName("singer");
			Element singerElement = (Element) singerNodes.item(0);
			NodeList singerChildren = singerElement.getChildNodes();
			String singer  = singerChildren.item(0).getNodeValue();
			
			songNameArrayList.add(songName);
			artistNameArrayList.add(singer);
		}
	}
	
	/**
	 * getView and the click listener both work only from the position, so getItem and getItemId
	 * carry no data.
	 */
	class CustomAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return songNameArrayList.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return null;
		}
		@Override
		public long getItemId(int position) 
		{
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A new row is inflated on every call; convertView is not read.
			View v = getLayoutInflater().inflate(R.layout.custom_list_adapter, parent, false);
			ImageView iv = (ImageView)v.findViewById(R.id.imageView1);
      	    	iv.setImageResource(images[position]);
      	    	TextView songNameText = (TextView)(v.findViewById(R.id.textView1));
  	    	songNameText.setText(songNameArrayList.get(position).toString());
  	    	TextView singerText = (TextView)(v.findViewById(R.id.textView2));
  	    	singerText.setText("Singer : "+artistNameArrayList.get(position).toString());
      	    	setLayoutFont(tf,songNameText,singerText);
			
			return v;
		}
	}
	
	/**
	 * Applies the same typeface to each view passed; with no views the loop does nothing.
	 */
	public static void setLayoutFont(Typeface tf, TextView... params)
	{
		for(TextView tv : params) 
		{
			tv.setTypeface(tf);
        }
	}
	
	/**
	 * Returns true when either the mobile or the Wi-Fi network reports CONNECTED. Otherwise it
	 * shows an error dialog on this activity, not on ctx, and returns false.
	 */
	public boolean connectionAlert(Context ctx)
	{
		boolean check = false;
		ConnectivityManager conMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without a mobile or a Wi-Fi radio has no network info for it.
		NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	if((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || 
		   (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) 
    	{
			check = true;
		}
		else 
		{
			AlertDialog alertDialog = new AlertDialog.Builder(NurseryRhymesActivity.this).create();
			alertDialog.setTitle("Error");
			alertDialog.setMessage("Internet connection is not available");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
			{
				// The listener is empty, but pressing an AlertDialog button still closes the
				// dialog.
				public void onClick(DialogInterface dialog, int which) {}
			});
			alertDialog.show();
	    }
		return check;
	}


	/**
	 * The background step reads the whole banner response, splits it on "#", then downloads and
	 * decodes the image named by the first part; it returns "success" or null. onPostExecute runs
	 * on the UI thread whatever the outcome.
	 */
	class DownloadBanner extends AsyncTask<Void, Void, String>
	{
		Bitmap bitmap; 
		String[] splitstring;
		@Override
		protected String doInBackground(Void... params) 
		{
			try 
			{
				consturl = new ConstantUrls(NurseryRhymesActivity.this);
				String sturl = consturl.getBannerUrl();
				Log.e("Url", sturl);
			    	
			    	URL url = new URL(sturl);
			    	URLConnection ucon = url.openConnection();
			    	InputStream in = ucon.getInputStream();
			    	
			    	//read bytes into buffer
			    	byte[] b = new byte[4096];
			    	StringBuffer buffer = new StringBuffer();
			    	for (int n; (n = in.read(b)) != -1;) 
			    	{
			    		buffer.append(new String(b, 0, n));
			    	}
			    	in.close();
			    	String text = buffer.toString();
			    	// A text "A#B" gives ["A","B"]; a text with no "#" gives a single element, and
			    	// the banner click then returns early.
			    	splitstring = text.split("#");
				    
			    	Log.e("String ", splitstring[0]);
			    	    	 
			    	//Bitmap is created from splitstring[0]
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
			    	// Buffers the whole body in memory, so the stream given to decodeStream no
			    	// longer depends on the open connection.
			    	BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			    	InputStream inst = bufHttpEntity.getContent();
			    	bitmap = BitmapFactory.decodeStream(inst);
			    	httpclient.getConnectionManager().shutdown();
			    	return "success";
			}
			catch(MalformedURLException e)
			{
				Log.e("Excep in Banner data download", e.toString());
				e.printStackTrace();
			}
			catch (IOException e)
			{
				Log.e("Excep in Banner data download", e.toString());
				e.printStackTrace();
			}
			
			// If the failure came after the split, splitstring is already set, so a tap on the
			// empty banner still opens the target.
			return null;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			// The result is not read; a null bitmap simply leaves the banner empty.
			ImageView bannerimage = (ImageView) findViewById(R.id.tabbannerimage);
			bannerimage.setImageBitmap(bitmap);
			bannerimage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// no banner data was downloaded
					if(splitstring == null || splitstring.length < 2)
					{
						return;
					}
					String url = splitstring[1];
					Log.e("Target Url", url);
			    		// A tel: address opens the dialer with the number filled in but does not
			    		// place a call; anything else is trimmed and opened as a browsable link.
			    		if(url.startsWith("tel:"))
					{
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url.trim()));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						startActivity(intent);
					}
			    		
			    		// The click is reported only after the target activity has been started.
			    		try
					{
			    			//splitstring[0] contains the banner url
				    		//splitstring[1] contains the target url
						new BannerResponce(128,splitstring[0],splitstring[1]).execute();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Builds the click-report address from consturl with the banner and target addresses and
	 * requests it in the background; the response value is only logged, and any exception is
	 * caught and printed.
	 */
	class BannerResponce extends AsyncTask<Void, Void, Void>
	{
		int widId;
		String bannerurl,targeturl;
		BannerResponce(int widId,String bannerurl,String targeturl)
		{
			this.widId = widId;
			this.bannerurl = bannerurl;
			this.targeturl = targeturl; 
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try 
			{
				String addclickurl = consturl.getAddClickUrl(bannerurl, targeturl);
			    	Log.e("Add Click url", addclickurl);
			    	CallService cs = new CallService(addclickurl);
			    	int res = cs.getResponceWithGet();
			    	Log.e("Value", res+"");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return null;
		}
	}
}
