package com.evralin.gunnerzandroid;

import android.net.SntpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import java.util.Date;

/**
 * Keeps a wall clock time derived from an NTP server, refreshed by a query every 16 seconds on the
 * handler's thread.
 */
public class UE3JavaNtp 
{
	// the instance 
	public static UE3JavaNtp Instance = null;
	
	// game activity this object was created in.
	private UE3JavaApp GameActivity = null;
	
	// timer setup
	private long NtpTimeInMS = 0;	 
	private long LastRealtime = 0;
	
	private boolean bIsQueryingNtpTime = false;
	private Handler handler = null;
	private Runnable runnable = null;
	
	/**
	 * Construct the object
	 * @param OwnerActivity - owner activity
	 */
	public UE3JavaNtp(UE3JavaApp OwnerActivity)
	{
		this.GameActivity = OwnerActivity;
		this.LastRealtime = SystemClock.elapsedRealtime();
		
		this.handler = new Handler();
		// The runnable reposts itself after each query, so queries repeat every 16000 ms until it
		// is removed from the handler.
		this.runnable = new Runnable(){
		     public void run() 
		     {
		    	 // query again every 16 seconds
		    	QueryNtpTime( false );
		        handler.postDelayed( this, 16000 ); 
		     }
		};
		handler.post( this.runnable );
	}
	
	/**
	 * Initiate a query on the NTP time
	 */
	public void QueryNtpTime( boolean bIsTest )
	{
		// A new query is skipped while one is in flight, unless bIsTest forces one anyway.
		if( bIsQueryingNtpTime == false  ||  true == bIsTest )
		{
			bIsQueryingNtpTime = true;
			new GetNtpTask().execute( "pool.ntp.org" );
		}
	}   	
	
	/**
	 * Return the uptime in seconds
	 * @return uptime in seconds
	 */
	public int GetUptimeInSeconds()
	{
		// elapsedRealtime counts from boot, including deep sleep, so this is uptime in whole
		// seconds.
		return (int) ( SystemClock.elapsedRealtime() / 1000 );
	}
	
	/**
	 * Return the current NTP time as a string
	 * @return current ntp time
	 */
	public String GetNtpTimeAsString()
	{
		long CurrentRealtime = SystemClock.elapsedRealtime();

		long CurrentNtpTimeInMS = NtpTimeInMS + CurrentRealtime - LastRealtime;
		LastRealtime = CurrentRealtime;
		NtpTimeInMS = CurrentNtpTimeInMS;
		
		Date date = new Date( CurrentNtpTimeInMS );
		// getYear counts from 1900 and getMonth from zero, so both are adjusted to give
		// "YYYY-MM-DD HH:MM:SS" in the device time zone.
		String NtpTimeAsString = date.getYear() + 1900 + "-" + 
				(String.format( "%02d-%02d %02d:%02d:%02d", 
						date.getMonth() + 1, 
						date.getDate(), 
						date.getHours(), 
						date.getMinutes(), 
						date.getSeconds()) );
		
		return NtpTimeAsString;
	}
	
	/**
	 * Task to request time via sntp
	 */
	private class GetNtpTask extends AsyncTask<String, Void, Boolean>
	{
		// the ntp client
		private SntpClient Client = null;
		
		/** 
		 * Query the time
		 */
		protected Boolean doInBackground(String... params)
        {
			Client = new SntpClient();
			// bIsQueryingNtpTime is set in QueryNtpTime before the task starts and cleared in
			// onPostExecute, both on the UI thread.
            return Client.requestTime( params[0], 15000 );
        }

        /**
         * Save off time result.
         */
        @Override
        public void onPostExecute( Boolean result )
        {     	 
        	bIsQueryingNtpTime = false;
        	// A failed query leaves the clock as it was.
        	if( !result )
        	{
        		return;
        	}
        	
       		// Server time at the reference point plus the time elapsed since then. For example,
       		// NTP time 1000000, reference 4000 and now 5000 give 1001000.
       		LastRealtime = SystemClock.elapsedRealtime();
       		NtpTimeInMS = Client.getNtpTime() + LastRealtime - Client.getNtpTimeReference();
       		UE3JavaApp.NativeCallback_SetNtpTimeAsString(GetNtpTimeAsString());
        }
    }
}
