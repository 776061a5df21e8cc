/*
 * Stand-in for the store back ends (Google Play billing, Amazon IAP): the product catalog read from
 * stubs/data/store-catalog.csv, and what the device's user owns. Nothing is paid for unless a test
 * calls setPurchasesPaid(true).
 */
package com.android.vending.billing.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

public class Catalog
{
	/** sku -> { title, description, price } */
	public static final Map<String, String[]> PRODUCTS = new LinkedHashMap<String, String[]>();
	/** sku -> original JSON of the purchase, while owned */
	public static final Map<String, String> OWNED = new LinkedHashMap<String, String>();
	static boolean sPaid = false;

	static
	{
		try (BufferedReader In = new BufferedReader(new InputStreamReader(Catalog.class.getResourceAsStream("/store-catalog.csv"), "UTF-8")))
		{
			for (String Line; (Line = In.readLine()) != null; )
			{
				String[] Fields = Line.split(",", 4);
				if (!Line.startsWith("#") && Fields.length == 4)
				{
					PRODUCTS.put(Fields[0], new String[] { Fields[1], Fields[2], Fields[3] });
				}
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException("store catalog unreadable", e);
		}
	}

	/** Only a test sets the store to take payment; every purchase is unpaid otherwise. */
	public static void setPurchasesPaid(boolean Paid)
	{
		sPaid = Paid;
	}

	public static boolean isPaid()
	{
		return sPaid;
	}
}
