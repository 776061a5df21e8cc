/* Stand-in for Chartboost's error codes. */
package com.chartboost.sdk.Model;

public class CBError
{
	/**
	 * Fewer codes than Chartboost's own.
	 */
	public enum CBImpressionError { INTERNAL, NO_AD_FOUND, SESSION_NOT_STARTED, TOO_MANY_CONNECTIONS }
	public enum CBClickError { URI_INVALID, URI_UNRECOGNIZED, AGE_GATE_FAILURE, NO_HOST_ACTIVITY, INTERNAL }
}
