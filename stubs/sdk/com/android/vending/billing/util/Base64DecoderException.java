/* Stand-in for the billing sample's Base64 decode error. */
package com.android.vending.billing.util;

public class Base64DecoderException extends Exception
{
	public Base64DecoderException(String Message)
	{
		super(Message);
	}
}
