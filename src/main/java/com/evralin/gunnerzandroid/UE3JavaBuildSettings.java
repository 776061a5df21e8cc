package com.evralin.gunnerzandroid;

/**
 * Controls build specific settings.
 */
public class UE3JavaBuildSettings
{
	//Types of packages/target stores we have to support
	public enum PackageType
	{
		/**
		 * PACKAGING picks exactly one of these per build.
		 */
		AMAZON,
		GOOGLE,
		DEVELOPMENT,	
	}
	
	
	//What version are we packaging?
	public static final PackageType PACKAGING = PackageType.GOOGLE;
}
