/*
 * Stand-in for Amazon IAP v1's PurchasingManager and the Amazon Appstore behind it. Responses go to
 * the registered observer later, posted to the main looper: the SDK becomes available (sandbox) on
 * registration; item data comes from the stand-in catalog; a purchase FAILS (unpaid) unless a test
 * set Catalog.setPurchasesPaid(true); a paid SKU stays owned and is ALREADY_ENTITLED after.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.util.Catalog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PurchasingManager
{
	private static BasePurchasingObserver sObserver;
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	/**
	 * Random for each process, while the SDK gives a user the same id every time.
	 */
	private static final String sUserId = "amzn1.account." + UUID.randomUUID().toString().replace("-", "").toUpperCase();

	private static String respond(final Runnable Response)
	{
		sHandler.post(Response);
		return UUID.randomUUID().toString();
	}

	public static void registerObserver(final BasePurchasingObserver observer)
	{
		sObserver = observer;
		// Always reports sandbox mode, while the SDK reports false outside its tester.
		respond(new Runnable() { public void run() { observer.onSdkAvailable(true); } });
	}

	public static String initiateGetUserIdRequest()
	{
		return respond(new Runnable() { public void run() { sObserver.onGetUserIdResponse(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, sUserId)); } });
	}

	public static String initiateItemDataRequest(Set<String> skus)
	{
		final String RequestId = UUID.randomUUID().toString();
		final Map<String, Item> Items = new HashMap<String, Item>();
		final Set<String> Unavailable = new HashSet<String>();
		for (String Sku : skus)
		{
			if (Catalog.PRODUCTS.containsKey(Sku))
			{
				Items.put(Sku, new Item(Catalog.PRODUCTS.get(Sku)));
			}
			else
			{
				Unavailable.add(Sku);
			}
		}
		final ItemDataResponse.ItemDataRequestStatus Status = Items.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.FAILED
			: Unavailable.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
		sHandler.post(new Runnable() { public void run() { sObserver.onItemDataResponse(new ItemDataResponse(RequestId, Status, Unavailable, Items)); } });
		return RequestId;
	}

	public static String initiatePurchaseRequest(final String sku)
	{
		PurchaseResponse.PurchaseRequestStatus Status;
		Receipt receipt = null;
		if (!Catalog.PRODUCTS.containsKey(sku))
		{
			Status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		}
		else if (Catalog.OWNED.containsKey(sku))
		{
			// Every SKU stays entitled once paid, consumables too, whereas the Appstore lets a
			// consumable be bought again.
			Status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
		}
		else if (!Catalog.isPaid())
		{
			Status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		}
		else
		{
			Status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
			receipt = new Receipt(sku, UUID.randomUUID().toString());
			Catalog.OWNED.put(sku, receipt.getPurchaseToken());
		}
		final PurchaseResponse Response = new PurchaseResponse(sUserId, Status, receipt);
		return respond(new Runnable() { public void run() { sObserver.onPurchaseResponse(Response); } });
	}
}
