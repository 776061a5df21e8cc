/* Stand-in for Chartboost's logging settings. */
package com.chartboost.sdk.Libraries;

public class CBLogging
{
	public enum Level { NONE, INTEGRATION, ALL }
}
