/*
 * Stand-in for Google Play services' GoogleAuthUtil: an OAuth token for a Google account on the
 * device (AccountManager); tokens are issued by this stand-in and stay valid until invalidated.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleAuthUtil
{
	/** token -> account name it was issued for */
	public static final Map<String, String> ISSUED = new ConcurrentHashMap<String, String>();

	public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException
	{
		for (Account account : AccountManager.get(context).getAccountsByType("com.google"))
		{
			if (account.name.equals(accountName))
			{
				String Token = "ya29." + UUID.randomUUID().toString().replace("-", "");
				ISSUED.put(Token, accountName);
				return Token;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}

	public static void invalidateToken(Context context, String token)
	{
		ISSUED.remove(token);
	}
}
