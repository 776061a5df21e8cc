/*
 * Runs the store wrapper as the Amazon build and checks the product-list and purchase callbacks it
 * sends the engine. A stubbed catalog supplies the products; its paid flag and owned set are reset
 * after each test so no purchase leaks into the next.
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

/** The store on the Amazon build: list products, buy, restore. */
@RunWith(RobolectricTestRunner.class)
public class UE3JavaAmazonStoreTest extends AppTestBase
{
	@Override
	void configure(UE3JavaApp App)
	{
		// configure runs before setup, so onCreate already sees AMAZON and builds the Amazon
		// store.
		App.Packaging = UE3JavaBuildSettings.PackageType.AMAZON;
	}

	@After
	public void clearStore()
	{
		Catalog.setPurchasesPaid(false);
		Catalog.OWNED.clear();
	}

	@Test
	public void listsAndBuys()
	{
		UE3JavaStore store = UE3JavaStore.StoreSupport;
		store.CreateStore("key", new String[] { "gem_50", "bogus" }, new boolean[] { true, true });
		store.CreateStore("key", new String[] { "bogus" }, new boolean[] { true });
		// While purchases are unpaid, a purchase fails with an empty id and payload.
		store.RequestPurchase("gem_50", true);
		// Unknown ids are left out of the list; a list with none known reports a count of 0 and
		// null arrays.
		assertCalls(asList("NativeCallback_ProcessProductList(1, [\"gem_50\"], [\"50 Gems\"], [\"A chest of gems\"], [\"$3.99\"])",
			"NativeCallback_ProcessProductList(0, null, null, null, null)", "NativeCallback_PurchaseComplete(false, \"\", \"\")"));

		Catalog.setPurchasesPaid(true);
		store.RequestPurchase("gem_50", true);
		// After one success, buying the same product again and buying an unknown one both fail the
		// same way.
		store.RequestPurchase("gem_50", true);
		store.RequestPurchase("bogus", true);
		List<String> Calls = calls();
		// On success the payload is JSON text holding the user id and the purchase token.
		assertTrue(Calls.get(0), Calls.get(0).matches("NativeCallback_PurchaseComplete\\(true, \"gem_50\", \"\\{\n\t\"userId\" : \"amzn1\\.account\\..+\",\n\t\"purchaseToken\" : \".+\"\n}\"\\)"));
		assertEquals(asList("NativeCallback_PurchaseComplete(false, \"\", \"\")", "NativeCallback_PurchaseComplete(false, \"\", \"\")"), Calls.subList(1, 3));
	}

	@Test
	public void requestsBeforeTheSdkIsAvailableAreDropped()
	{
		// With the activity destroyed first, a new store's requests produce no callbacks.
		controller.pause().stop().destroy();
		UE3JavaStore.StoreSupport = new UE3JavaAmazonStore();
		UE3JavaStore.StoreSupport.Init(app);
		UE3JavaStore.StoreSupport.CreateStore("key", new String[] { "gem_50" }, new boolean[] { true });
		UE3JavaStore.StoreSupport.RestorePurchases();
		assertCalls(asList());
	}
}
