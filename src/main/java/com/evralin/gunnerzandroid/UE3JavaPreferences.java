/*
 * A settings screen for a performance level and a resolution scale: it loads saved values from the
 * package's private shared preferences, keeps the resolution list on screen only at performance
 * level 2 or higher, and on Back stores both values and passes them to native code. Raising the
 * level first shows a warning dialog, and cancelling it puts the old value back.
 */
package com.evralin.gunnerzandroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class UE3JavaPreferences extends PreferenceActivity {

	
	private ListPreference performancePreference;
	private ListPreference resolutionPreference;
	private PreferenceScreen preferenceScreen;
	
	/**
	 * Holds the performance value from before an increase, so a cancelled warning dialog can
	 * restore it.
	 */
	private String oldPerformanceValue; 
	/**
	 * True while resolutionPreference is on the screen, so it is never removed or added twice.
	 */
	private boolean bIsResolutionSelectable;
	
	private SharedPreferences Preferences;	
	
	public void onDialogNegativeClick()
	{
		performancePreference.setValue( this.oldPerformanceValue );
	}
	
	/**
	 * Example: with the list shown and level 1, the scale is forced to "1.0" and the list removed;
	 * with it hidden and level 2, it is added back; otherwise nothing changes.
	 */
	public void UpdateResolutionOptions( int CurrentPerformanceValue )
	{
		if( bIsResolutionSelectable  &&  CurrentPerformanceValue < 2 )
		{
			resolutionPreference.setValue( "1.0" );
			preferenceScreen.removePreference( resolutionPreference );			
			bIsResolutionSelectable = false;
		}
		else if( bIsResolutionSelectable == false  &&  CurrentPerformanceValue >= 2 )
		{
			preferenceScreen.addPreference( resolutionPreference );
			bIsResolutionSelectable = true;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		setContentView(R.layout.preferencelayout);

		
		performancePreference = (ListPreference)findPreference( getString(R.string.PerformancePref_Key) );
		resolutionPreference = (ListPreference)findPreference( getString(R.string.ResolutionPref_Key) );
		preferenceScreen = (PreferenceScreen)findPreference( "screen_key" );
		
		// The default entry lists come from the layout resource; only a maximum level of 3 swaps
		// them for the three-level lists.
		if( UE3JavaApp.MaxPerformanceLevel == 3 )
		{
			performancePreference.setEntries( R.array.performance_entries_3 );
			performancePreference.setEntryValues( R.array.performance_values_3 );
		}

		// Must be set before ReinitializeMenuSettingsValues reads from it; onBackPressed writes to
		// the same store.
		Preferences = getApplicationContext().getSharedPreferences( getPackageName(), MODE_PRIVATE );
		ReinitializeMenuSettingsValues();

		final UE3JavaPreferences preferences = this;
		preferences.performancePreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() 
		{
			@Override
			public boolean onPreferenceChange( Preference preference, Object newValue ) 
			{
				int newValueAsInt = Integer.parseInt( newValue.toString() );
				int oldValueAsInt = Integer.parseInt( performancePreference.getValue() );
				
				// Example: old 1 and new 2 shows the warning, while lowering from 2 to 1 updates
				// the resolution list at once.
				if( newValueAsInt > oldValueAsInt )
				{
					// save off current value
					oldPerformanceValue = performancePreference.getValue();

					AlertDialog.Builder builder = new AlertDialog.Builder(preferences);
					// display a warning message to the user explain increasing the performance.
					builder
							.setMessage("Increasing quality setting may impact application performance.")
							.setTitle("WARNING")
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											preferences.UpdateResolutionOptions( newValueAsInt );
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											preferences.onDialogNegativeClick();
										}
									})
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {
										public void onCancel(DialogInterface dialog) {
											preferences.onDialogNegativeClick();
										}
									});

					// show does not block, so the listener returns true and the new value is
					// stored first; Cancel, or dismissing the dialog, then resets it to
					// oldPerformanceValue.
					builder.show();
				}
				else
				{
					UpdateResolutionOptions( newValueAsInt );
				}
				return true;
			}
		});
	}
	
	@Override 
	public void onBackPressed()
	{
		SharedPreferences.Editor editor = Preferences.edit();
		int TempPerformanceValue = Integer.parseInt( performancePreference.getValue() );
		float TempResScaleValue = Float.parseFloat( resolutionPreference.getValue() );
		editor.putInt( "cur_performance", TempPerformanceValue );
		editor.putFloat( "cur_resolution_scale", TempResScaleValue );
		// commit writes synchronously, so the values are saved before native code is told and the
		// screen closes.
		editor.commit();
		
		UE3JavaApp.NativeCallback_UpdatePerformanceSettings( TempPerformanceValue, TempResScaleValue );
		
		super.onBackPressed();
	}

	private void ReinitializeMenuSettingsValues()
	{
		// On first run the defaults 0 and 1.0 apply, so the resolution list starts hidden.
		int CurrentPerformanceValue = Preferences.getInt( "cur_performance", 0 );
		float CurrentResScaleValue = Preferences.getFloat( "cur_resolution_scale", 1.0f);
		
		performancePreference.setValue( Integer.toString(CurrentPerformanceValue) );
		resolutionPreference.setValue( Float.toString(CurrentResScaleValue) );
		
		// initialize res scale entry
		if( CurrentPerformanceValue < 2 )
		{
			// Overrides the saved scale just set above whenever the level is below 2.
			resolutionPreference.setValue( "1.0" );
			preferenceScreen.removePreference( resolutionPreference );			
			bIsResolutionSelectable = false;
		}
		else
		{
			bIsResolutionSelectable = true;			
		}
	}
}
