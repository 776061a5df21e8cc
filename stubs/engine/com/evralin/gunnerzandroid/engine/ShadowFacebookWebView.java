/*
 * Stand-in for Facebook's dialog pages at m.facebook.com, which the SDK opens in a WebView: a dialog
 * URL is answered by sending the WebView's client to the dialog's redirect_uri with the outcome, as
 * the page would once the user acts: the login issues an access token (FacebookReplacement knows its
 * user); the feed posts and gives a post id, unless a test set FEED_OUTCOME (an error or a cancel).
 * Nothing else is loaded.
 */
package com.evralin.gunnerzandroid.engine;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.UUID;

@Implements(WebView.class)
public class ShadowFacebookWebView extends ShadowWebView
{
	/** The next feed dialog's redirect query instead of a post, e.g. "error_code=4201" (cancel). */
	public static String FEED_OUTCOME = null;

	@RealObject
	private WebView mRealWebView;

	@Implementation
	@Override
	protected void loadUrl(String url)
	{
		super.loadUrl(url);
		Uri Page = Uri.parse(url);
		String Redirect = Page.getQueryParameter("redirect_uri");
		if (!"m.facebook.com".equals(Page.getHost()) || Redirect == null)
		{
			return;
		}
		final String Answer;
		if (Page.getPath().endsWith("/dialog/oauth"))
		{
			String Token = "EAAB" + UUID.randomUUID().toString().replace("-", "");
			FacebookReplacement.TOKENS.put(Token, FacebookReplacement.USER_ID);
			Answer = Redirect + "#access_token=" + Token + "&expires_in=5183999";
		}
		else if (Page.getPath().endsWith("/dialog/feed") && FacebookReplacement.TOKENS.containsKey(String.valueOf(Page.getQueryParameter("access_token"))))
		{
			Answer = Redirect + "?" + (FEED_OUTCOME != null ? FEED_OUTCOME : "post_id=" + FacebookReplacement.USER_ID + "_" + Math.abs(UUID.randomUUID().getMostSignificantBits()));
			FEED_OUTCOME = null;
		}
		else
		{
			Answer = Redirect + "?error_code=190&error_message=Invalid+OAuth+access+token";
		}
		new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().shouldOverrideUrlLoading(mRealWebView, Answer));
	}
}
