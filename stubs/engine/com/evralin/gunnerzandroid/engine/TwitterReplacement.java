/*
 * Replacement for Twitter's API at api.twitter.com (see HttpsReplacement): OAuth 1.0a sign-in of the
 * user signed in on the device's browser (USER_ID, USER_NAME), who consents; users/show; and
 * statuses/update and statuses/update_with_media (a multipart form whose media[] part it requires),
 * which keep the statuses and images posted.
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterReplacement implements HttpHandler
{
	public static final long USER_ID = 7000001;
	public static final String USER_NAME = "Gunner Fan";
	public static final List<String> STATUSES = Collections.synchronizedList(new ArrayList<String>());
	public static final List<byte[]> MEDIA = Collections.synchronizedList(new ArrayList<byte[]>());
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

	/** name -> content of each part of a multipart form, its bytes as ISO-8859-1 characters. */
	static Map<String, String> parts(String Type, byte[] Body) throws IOException
	{
		Map<String, String> Parts = new HashMap<String, String>();
		for (String Part : new String(Body, "ISO-8859-1").split(Pattern.quote("--" + Type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"))))
		{
			Matcher m = Pattern.compile("(?s)name=\"([^\"]*)\".*?\r\n\r\n(.*)\r\n$").matcher(Part);
			if (m.find())
			{
				Parts.put(m.group(1), m.group(2));
			}
		}
		return Parts;
	}

	@Override
	public void handle(HttpExchange Exchange) throws IOException
	{
		String Path = Exchange.getRequestURI().getPath();
		byte[] Body = Exchange.getRequestBody().readAllBytes();
		String Type = String.valueOf(Exchange.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> Form = Type.startsWith("multipart/") ? parts(Type, Body) : HttpsReplacement.form(new String(Body, "UTF-8"));
		Map<String, String> OAuth = HttpsReplacement.oauth(Exchange);
		OAuth.putAll(Form);
		// Real Twitter checks the consumer key against a registered app and verifies the OAuth
		// signature; here any non-empty oauth_consumer_key gets a request token, and no path
		// checks a signature.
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
				// Real Twitter shows the user an authorization page here; this redirects at once
				// to the stored callback with a fresh verifier, as if the user had consented.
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
			if (Path.equals("/1.1/statuses/update_with_media.json") && !Form.containsKey("media[]"))
			{
				HttpsReplacement.reply(Exchange, 403, "application/json", "{\"errors\":[{\"code\":189,\"message\":\"Error creating status.\"}]}");
				return;
			}
			if (Path.matches("/1.1/statuses/update(_with_media)?.json") && Exchange.getRequestMethod().equals("POST"))
			{
				String Status = Form.get("status");
				if (Form.containsKey("media[]"))
				{
					Status = new String(Status.getBytes("ISO-8859-1"), "UTF-8");
					MEDIA.add(Form.get("media[]").getBytes("ISO-8859-1"));
				}
				STATUSES.add(Status);
				// Status ids here count up from 1 with the list size, where real Twitter issues
				// large snowflake ids.
				HttpsReplacement.reply(Exchange, 200, "application/json", "{\"id\":" + STATUSES.size() + ",\"id_str\":\"" + STATUSES.size() + "\",\"text\":\""
					+ Status.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"created_at\":\"" + new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()) + "\",\"user\":" + user() + "}");
				return;
			}
		}
		HttpsReplacement.reply(Exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token\"}]}");
	}
}
