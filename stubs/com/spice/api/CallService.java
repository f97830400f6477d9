// A plain stand-in of the ad service's SDK, which is not served: it sends a GET to a URL.
package com.spice.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CallService {
	String url;

	public CallService(String url) {
		this.url = url;
	}

	/** Sends the GET and returns the HTTP status code. */
	public int getResponceWithGet() throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			return con.getResponseCode();
		} finally {
			con.disconnect();
		}
	}
}
