/*
 * Replacement for Facebook's Graph API at graph.facebook.com (see HttpsReplacement): /me answers the
 * id and name of the user an access token was issued to (by the login dialog, ShadowFacebookWebView).
 */
package com.evralin.gunnerzandroid.engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FacebookReplacement implements HttpHandler
{
	/** The user signed in to Facebook on the device's browser. */
	public static final String USER_ID = "100004321987654";
	public static final String USER_NAME = "Gunner Fan";
	/** access token -> user id */
	public static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();

	@Override
	public void handle(HttpExchange Exchange) throws IOException
	{
		Map<String, String> Query = HttpsReplacement.form(Exchange.getRequestURI().getRawQuery());
		String User = TOKENS.get(String.valueOf(Query.get("access_token")));
		if (User == null)
		{
			HttpsReplacement.reply(Exchange, 400, "application/json", "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
		}
		else if (Exchange.getRequestURI().getPath().endsWith("/me"))
		{
			HttpsReplacement.reply(Exchange, 200, "application/json", "{\"id\":\"" + User + "\",\"name\":\"" + USER_NAME + "\"}");
		}
		else
		{
			HttpsReplacement.reply(Exchange, 404, "application/json", "{\"error\":{\"message\":\"Unknown path components\",\"type\":\"OAuthException\",\"code\":2500}}");
		}
	}
}
