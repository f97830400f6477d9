// A plain stand-in of the ad service's SDK, which is not served: it builds the banner and click
// URLs on the base URL of the system property "ad.base.url" (this machine when unset).
package com.spice.api;

import android.content.Context;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ConstantUrls {
	String base = System.getProperty("ad.base.url", "http://localhost:8090");

	public ConstantUrls(Context context) {
	}

	/** The URL of a text IMAGE#TARGET. */
	public String getBannerUrl() {
		return base + "/banner.txt";
	}

	/** The URL that reports a click on the banner, carrying both URLs encoded. */
	public String getAddClickUrl(String bannerUrl, String targetUrl) {
		return base + "/click?banner=" + URLEncoder.encode(bannerUrl, StandardCharsets.UTF_8) + "&target=" + URLEncoder.encode(targetUrl, StandardCharsets.UTF_8);
	}
}
