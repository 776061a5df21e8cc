/*
 * Stand-in for the device's HTTP stack under the Facebook SDK's requests: the SDK asks every connection
 * for chunked streaming, which Android's HttpURLConnection ignores for a GET without a body but the
 * JDK's refuses; here the connection is opened without it, as the device would send it.
 */
package com.evralin.gunnerzandroid.engine;

import com.facebook.Request;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

@Implements(Request.class)
public class ShadowFacebookRequest
{
	@Implementation
	protected static HttpURLConnection createConnection(URL url) throws IOException
	{
		HttpURLConnection Connection = (HttpURLConnection) url.openConnection();
		Connection.setRequestProperty("User-Agent", "FBAndroidSDK");
		Connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
		return Connection;
	}
}
