package com.evralin.gunnerzandroid;

import android.content.Intent;

/*
 * Represents the interface to a store (google play vs. amazon)
 */
public abstract class UE3JavaStore {
	
	/**
	 * The store implementation the game calls through.
	 */
	public static UE3JavaStore StoreSupport;
	protected UE3JavaApp mGameActivity = null;
	
	/*
	 * Sets the class so all functions can be called back.
	 */
	public void Init( UE3JavaApp InActivity )
	{
		// mGameActivity is null until this runs, so subclasses need Init first.
		mGameActivity = InActivity;
	}
	
	// Interface
	public abstract boolean CanMakePurchases();
	public abstract void CreateStore( String AppName, String[] Ids, boolean[] Consumable );
	public abstract void RestorePurchases();
	public abstract void RequestPurchase( String ProductId, boolean bIsConsumable );
	public abstract void OnAppActivityResult( int RequestCode, int ResultCode, Intent Data );
	public abstract void onDestroy();
}
