/* Stand-in for Google Play services' Scope: an OAuth scope a client asks for. */
package com.google.android.gms.common.api;

public final class Scope
{
	public final String mScopeUri;

	public Scope(String ScopeUri)
	{
		mScopeUri = ScopeUri;
	}
}
