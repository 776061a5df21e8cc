/*
 * Checks the Google-build store against the Catalog library's purchase state. CreateStore lists
 * products, RequestPurchase buys, and RestorePurchases restores, and each reports back through
 * native callbacks. Catalog's paid flag and its OWNED map are static state that all tests share,
 * so clearStore resets both after each test.
 */
package com.evralin.gunnerzandroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.util.Catalog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The store on the Google build: list products, buy, restore. */
@RunWith(RobolectricTestRunner.class)
public class UE3JavaStoreTest extends AppTestBase
{
	UE3JavaStore store()
	{
		return UE3JavaStore.StoreSupport;
	}

	@After
	public void clearStore()
	{
		Catalog.setPurchasesPaid(false);
		Catalog.OWNED.clear();
	}

	@Test
	public void listsKnownProductsOnly()
	{
		// Only gem_10 and no_ads are known products, so the callback reports a count of 2. The
		// known ids move to the front, and each array is padded with null to the requested length
		// of 3.
		store().CreateStore("key", new String[] { "gem_10", "bogus", "no_ads" }, new boolean[] { true, false, false });
		assertCalls(asList("NativeCallback_ProcessProductList(2, [\"gem_10\", \"no_ads\", null], [\"10 Gems\", \"Remove Ads\", null], "
			+ "[\"A small pouch of gems\", \"No more interstitial ads\", null], [\"$0.99\", \"$2.99\", null])"));
	}

	@Test
	public void buysUnpaidPaidAndRestores()
	{
		// Before any CreateStore, the purchase reports failure with an empty receipt.
		store().RequestPurchase("gem_10", true);
		assertCalls(asList("NativeCallback_PurchaseComplete(false, \"gem_10\", \"\")"));

		store().CreateStore("key", new String[] { "gem_10", "no_ads" }, new boolean[] { true, false });
		// Drains the product-list callback, so the next assertion sees only the purchase and the
		// restore.
		calls();
		store().RequestPurchase("gem_10", true);
		store().RestorePurchases();
		assertCalls(asList("NativeCallback_PurchaseComplete(false, \"gem_10\", \"\")", "NativeCallback_RestorePurchaseResponse(false, \"\", \"\")"));

		// While unpaid, both the buy and the restore above reported false. From here on, purchases
		// succeed.
		Catalog.setPurchasesPaid(true);
		store().RequestPurchase("gem_10", true);
		List<String> Calls = calls();
		store().RequestPurchase("no_ads", false);
		// The no_ads callbacks go in front, so index 0 is the non-consumable purchase. Its receipt
		// is a JSON object with digest and base64Json fields.
		Calls.addAll(0, calls());
		assertTrue(Calls.get(0), Calls.get(0).matches("NativeCallback_PurchaseComplete\\(true, \"no_ads\", \"\\{\n\t\"digest\" : \".+\",\n\t\"base64Json\" : \".+\"\n}\"\\)"));
		assertTrue(Calls.get(1), Calls.get(1).startsWith("NativeCallback_PurchaseComplete(true, \"gem_10\", \"{"));
		// Only the non-consumable stays owned. gem_10, flagged true in CreateStore, is not in
		// OWNED after its purchase.
		assertEquals(asList("no_ads"), asList(Catalog.OWNED.keySet().toArray()));

		store().RestorePurchases();
		Calls = calls();
		// One owned product gives exactly one restore response.
		assertEquals(1, Calls.size());
		assertTrue(Calls.get(0), Calls.get(0).startsWith("NativeCallback_RestorePurchaseResponse(true, \"no_ads\", \"{"));
	}

	@Test
	public void unconsumedConsumableFoundAtListingIsConsumed()
	{
		store().CreateStore("key", new String[] { "gem_10" }, new boolean[] { true });
		calls();
		// Puts gem_10 into OWNED as if an earlier purchase had never been consumed, so that
		// listing again has to finish it.
		Catalog.OWNED.put("gem_10", "{\"productId\":\"gem_10\",\"developerPayload\":\"USERNAME.gem_10\"}");
		store().CreateStore("key", new String[] { "gem_10" }, new boolean[] { true });
		List<String> Calls = calls();
		// The purchase completion is the second callback of the relisting, and OWNED is empty
		// afterwards because the store consumed the item.
		assertTrue(Calls.get(1), Calls.get(1).startsWith("NativeCallback_PurchaseComplete(true, \"gem_10\""));
		assertTrue(Catalog.OWNED.isEmpty());
	}
}
