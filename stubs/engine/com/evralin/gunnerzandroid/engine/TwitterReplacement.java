/*
 * Replacement for Twitter's API at api.twitter.com (see HttpsReplacement): OAuth 1.0a sign-in of the
 * user signed in on the device's browser (USER_ID, USER_NAME), who consents; users/show; and
 * statuses/update, which keeps the statuses posted.
 */
package com.evralin.gunnerzandroid.engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TwitterReplacement implements HttpHandler
{
	public static final long USER_ID = 7000001;
	public static final String USER_NAME = "Gunner Fan";
	public static final List<String> STATUSES = Collections.synchronizedList(new ArrayList<String>());
	/** request token -> { secret, callback, verifier once the user consented } */
	private final Map<String, String[]> mRequestTokens = new ConcurrentHashMap<String, String[]>();
	private final Map<String, String> mAccessTokens = new ConcurrentHashMap<String, String>();

	static String id()
	{
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String user()
	{
		return "{\"id\":" + USER_ID + ",\"id_str\":\"" + USER_ID + "\",\"name\":\"" + USER_NAME + "\",\"screen_name\":\"gunner_fan\",\"created_at\":\""
			+ new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()) + "\"}";
	}

	@Override
	public void handle(HttpExchange Exchange) throws IOException
	{
		String Path = Exchange.getRequestURI().getPath();
		Map<String, String> Form = HttpsReplacement.form(new String(Exchange.getRequestBody().readAllBytes(), "UTF-8"));
		Map<String, String> OAuth = HttpsReplacement.oauth(Exchange);
		OAuth.putAll(Form);
		if (Path.equals("/oauth/request_token") && OAuth.getOrDefault("oauth_consumer_key", "").length() > 0)
		{
			String Token = id();
			mRequestTokens.put(Token, new String[] { id(), OAuth.get("oauth_callback"), null });
			HttpsReplacement.reply(Exchange, 200, "text/plain", "oauth_token=" + Token + "&oauth_token_secret=" + mRequestTokens.get(Token)[0] + "&oauth_callback_confirmed=true");
			return;
		}
		if (Path.equals("/oauth/authenticate") || Path.equals("/oauth/authorize"))
		{
			String Token = HttpsReplacement.form(Exchange.getRequestURI().getRawQuery()).get("oauth_token");
			String[] Request = Token == null ? null : mRequestTokens.get(Token);
			if (Request != null)
			{
				Request[2] = id();
				Exchange.getResponseHeaders().set("Location", Request[1] + "?oauth_token=" + Token + "&oauth_verifier=" + URLEncoder.encode(Request[2], "UTF-8"));
				HttpsReplacement.reply(Exchange, 302, "text/html", "");
				return;
			}
		}
		if (Path.equals("/oauth/access_token"))
		{
			String[] Request = mRequestTokens.get(String.valueOf(OAuth.get("oauth_token")));
			if (Request != null && Request[2] != null && Request[2].equals(OAuth.get("oauth_verifier")))
			{
				mRequestTokens.remove(OAuth.get("oauth_token"));
				String Token = USER_ID + "-" + id();
				mAccessTokens.put(Token, id());
				HttpsReplacement.reply(Exchange, 200, "text/plain", "oauth_token=" + Token + "&oauth_token_secret=" + mAccessTokens.get(Token) + "&user_id=" + USER_ID + "&screen_name=gunner_fan");
				return;
			}
		}
		if (mAccessTokens.containsKey(String.valueOf(OAuth.get("oauth_token"))))
		{
			if (Path.equals("/1.1/users/show.json"))
			{
				HttpsReplacement.reply(Exchange, 200, "application/json", user());
				return;
			}
			if (Path.equals("/1.1/statuses/update.json") && Exchange.getRequestMethod().equals("POST"))
			{
				String Status = Form.get("status");
				STATUSES.add(Status);
				HttpsReplacement.reply(Exchange, 200, "application/json", "{\"id\":" + STATUSES.size() + ",\"id_str\":\"" + STATUSES.size() + "\",\"text\":\""
					+ Status.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"created_at\":\"" + new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()) + "\",\"user\":" + user() + "}");
				return;
			}
		}
		HttpsReplacement.reply(Exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token\"}]}");
	}
}
