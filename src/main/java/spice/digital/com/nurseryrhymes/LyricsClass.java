/*
 * Shows one song's lyrics in the bundled font. It parses rhymes.xml from the assets, picks the
 * songs element at the "index" extra in document order, and sets the text of that element's first
 * lyrics element on the view.
 */
package spice.digital.com.nurseryrhymes;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Shows the lyrics of the song at the "index" extra, read from the lyrics element of that songs
 * entry of rhymes.xml.
 */
public class LyricsClass extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyrics);
		int index = getIntent().getExtras().getInt("index");
		TextView lyrics_txt = (TextView) findViewById(R.id.lyrics_txt);
		lyrics_txt.setTypeface(Typeface.createFromAsset(getAssets(), "chaparralpro-regular.otf"));
		Document doc = null;
		ContextWrapper con = new ContextWrapper(this);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(con.getAssets().open("rhymes.xml"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Merging adjacent text nodes lets the first child read below hold the whole lyrics text
		// rather than one piece of it.
		doc.getDocumentElement().normalize();
		// Index 16, as the lyrics test sends, selects the seventeenth songs element.
		Element songsElement = (Element) doc.getElementsByTagName("songs").item(index);
		Element lyrics = (Element) songsElement.getElementsByTagName("lyrics").item(0);
		lyrics_txt.setText(lyrics.getChildNodes().item(0).getNodeValue());
	}
}
