/* Stand-in for the billing sample's Base64 helper: hands on to java.util.Base64. */
package com.android.vending.billing.util;

public class Base64
{
	public static String encode(byte[] Source)
	{
		return java.util.Base64.getEncoder().encodeToString(Source);
	}

	public static byte[] decode(String Source) throws Base64DecoderException
	{
		try
		{
			return java.util.Base64.getDecoder().decode(Source);
		}
		catch (IllegalArgumentException e)
		{
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
