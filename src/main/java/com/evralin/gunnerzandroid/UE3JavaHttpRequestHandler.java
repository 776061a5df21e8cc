/*
 * Sends the game's HTTP requests one at a time through the Apache HTTP client and returns each
 * response to native code through UE3JavaApp.NativeCallback_ProcessHttpResponse, tagged with the
 * caller's request number. ProcessRequest builds the request from the verb, content and headers
 * and pushes it onto the head of the shared static RequestList, whose tail is the request in
 * flight. A ResponseHandler task runs that request on a background thread, and its onPostExecute
 * removes the finished request from the tail and starts the next, so requests complete in the
 * order they were queued. Tasks are created and started on the main looper through mHandler.
 */
package com.evralin.gunnerzandroid;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UE3JavaHttpRequestHandler
{
	public static UE3JavaHttpRequestHandler Instance = null;
	/**
	 * Static, so once OnDestroy sets it every handler stops delivering responses and stops
	 * starting queued requests.
	 */
	private static boolean bAppShutdown = false;
	/**
	 * New requests go to the head and the request in flight sits at the tail; all access
	 * synchronizes on the list itself.
	 */
	private static LinkedList<UE3HttpRequest> RequestList = new LinkedList<UE3HttpRequest>();
	/**
	 * Bound to the main looper so each AsyncTask is created and executed from the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	Context mContext = null;
	
	protected class UE3HttpRequest
	{
		public HttpRequestBase Request = null;
		public HttpResponse Response = null;
		/**
		 * Supplied by the caller, echoed back in the native callback and used to check that the
		 * queue tail is the task that just finished.
		 */
		public int RequestNumber = -1;

		public String ContentString = "";
		/**
		 * headerNames and headerValues are parallel arrays filled from the response in
		 * doInBackground.
		 */
		public String[] headerNames = null;
		public String[] headerValues = null;
	}
	
	public UE3JavaHttpRequestHandler(Context context)
	{
		mContext = context;
	}

	/**
	 * Only sets the shutdown flag; queued requests remain in RequestList and onPostExecute starts
	 * no further ones.
	 */
	public void OnDestroy()
	{
		bAppShutdown = true;
	}
	
	public boolean ProcessRequest(String UrlStr, String Verb, String Content, String[] HeaderNames, String[] HeaderValues, int RequestNumber)
	{
		try
		{				
			final URL urlObj = new URL(UrlStr);
			// The multi-argument URI constructor quotes illegal characters such as spaces; a path
			// holding %20 comes out as %2520 and the replacement below restores %20, while a % not
			// followed by two hex digits stays %25.
			URI uri = new URI(urlObj.getProtocol(), urlObj.getUserInfo(), urlObj.getHost(), urlObj.getPort(), urlObj.getPath(), urlObj.getQuery(), urlObj.getRef());
			// The constructor quotes every '%', so escapes already in the URL are put back as given.
			final String s = uri.toURL().toString().replaceAll("%25(?=[0-9A-Fa-f]{2})", "%");
			
			Logger.LogOut("HTTP Request to URL: " + s);
			Logger.LogOut("Verb: " + Verb + "\nContent: " + Content);
			
			final UE3HttpRequest newRequest = new UE3HttpRequest();
			// Verb matching ignores case; an unrecognised verb returns false before anything is
			// queued.
			if(Verb.equalsIgnoreCase("get"))
			{
				newRequest.Request = new HttpGet(s);
			}
			else if(Verb.equalsIgnoreCase("post"))
			{
				newRequest.Request = new HttpPost(s);
				// Only POST and PUT carry a body; null or empty Content sends none, and if the
				// entity cannot be built the error is reported and the request still goes out
				// without a body.
				if(Content != null && Content.length() > 0)
				{
					try
					{
						StringEntity payload = new StringEntity(Content);
						((HttpPost)newRequest.Request).setEntity(payload);
					}
					catch(Exception e)
					{
						Logger.ReportException("Error occurred while setting request payload. ", e);
					}
				}
			}
			else if(Verb.equalsIgnoreCase("put"))
			{
				newRequest.Request = new HttpPut(s);
				if(Content != null && Content.length() > 0)
				{
					try
					{
						StringEntity payload = new StringEntity(Content);
						((HttpPut)newRequest.Request).setEntity(payload);
					}
					catch(Exception e)
					{
						Logger.ReportException("Error occurred while setting request payload. ", e);
					}
				}
			}
			else if(Verb.equalsIgnoreCase("delete"))
			{
				newRequest.Request = new HttpDelete(s);
			}
			else if(Verb.equalsIgnoreCase("options"))
			{
				newRequest.Request = new HttpOptions(s);
			}
			else if(Verb.equalsIgnoreCase("trace"))
			{
				newRequest.Request = new HttpTrace(s);
			}
			else if(Verb.equalsIgnoreCase("head"))
			{
				newRequest.Request = new HttpHead(s);
			}
			else
			{
				Logger.LogOut("Unknown HTTP request type: " + Verb);
				return false;
			}
			
			// HeaderNames and HeaderValues are read in parallel, so HeaderValues must be at least
			// as long; a null HeaderNames throws, is caught below and returns false.
			for(int i=0; i < HeaderNames.length; i++)
			{			
				newRequest.Request.addHeader(HeaderNames[i], HeaderValues[i]);
				Logger.LogOut("Header" + i + ": " + HeaderNames[i] + ", " + HeaderValues[i]);
			}
			newRequest.RequestNumber = RequestNumber;
			
			if(newRequest.Request != null)
			{
				// Synchronize access to the shared request queue.
				synchronized(RequestList)
				{
					// Pushing on the head keeps the oldest request at the tail.
					RequestList.addFirst(newRequest);				
				
					// if the call that made this request was the only request in the queue, execute it now
					if(RequestNumber == RequestList.peekLast().RequestNumber) 
					{
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{							
								ResponseHandler task = new ResponseHandler(mContext);
								task.execute(newRequest);
							}
						});
					}
					// true means queued, not sent; the response arrives later through the native
					// callback.
					return true;
				}
			}
		}
		catch(Exception e)
		{
			Logger.LogOut("Exception creating http request: " + e);
		}

		// Malformed URLs and other construction errors end here with false, and nothing is queued.
		return false;
	}
	
	protected class ResponseHandler extends AsyncTask<UE3HttpRequest, Void, UE3HttpRequest>
	{
		private Context mContext = null;
		public int RequestNumber = 0;

		public ResponseHandler(Context context)
		{
			mContext = context;
		}
		
		@Override
		protected UE3HttpRequest doInBackground(UE3HttpRequest... params)
		{
			if(params[0] != null)
			{
				try
				{
					HttpParams httpParams = new BasicHttpParams();
	
					// 15000 ms to connect and 5000 ms without data while reading before the
					// request fails.
					int timeoutConnection = 15000;
					HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
					int timeoutSocket = 5000;
					HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

					// A new client per request; any exception from it leaves Response null, which
					// onPostExecute reports as status 0.
					HttpClient httpClient = new DefaultHttpClient(httpParams);
					params[0].Response = httpClient.execute(params[0].Request);
				}
				catch(Exception e)
				{
					Logger.ReportException("HTTP Request failed ",e);
				}
				
				UE3HttpRequest result = params[0];
				byte[] Content = null;

				try
				{
				// Output the response
						
						if( result.Response == null )
						{
							// With no response the game gets one empty header name and value
							// instead of null arrays.
							result.headerNames = new String[ 1 ];
							result.headerValues = new String[ 1 ];
							result.headerNames[ 0 ] = "";
							result.headerValues[ 0 ] = "";
						}
						else
						{
							Header[] headers = result.Response.getAllHeaders();

							// A response with no headers leaves both arrays null.
							if( headers != null )
							{
								if( headers.length > 0 )
								{
									result.headerNames = new String[ headers.length ];
									result.headerValues = new String[ headers.length ];

									for( int i = 0; i < headers.length; i++ )
									{
										result.headerNames[ i ] = headers[ i ].getName();
										result.headerValues[ i ] = headers[ i ].getValue();

									}

								}
							}

					
							// The body is read one byte at a time into a list and then copied to
							// an array; an empty body leaves ContentString as the empty string.
							List<Byte> StreamData = new ArrayList<Byte>();
							InputStream reader = result.Response.getEntity().getContent();
							if(reader != null)
							{
								int data = reader.read();	
								while(data != -1)
								{
									StreamData.add((byte)data);
									data = reader.read();
								}
								
								if(StreamData.isEmpty() == false)
								{
									Content = new byte[ StreamData.size() ];
									for(int i = 0; i < StreamData.size();i++)
									{
										Content[i] = StreamData.get(i);
									}
								}
							}
						}
					}
				catch(Exception e)
				{
					Logger.ReportException("Exception occurred while processing HTTP response: ", e);
				}
					if(Content != null)
					{
						// Decoded with the platform default charset.
						result.ContentString = new String(Content);
					}
				}
			
			return params[0];
		}

		@Override
		protected void onPostExecute(UE3HttpRequest result)
		{
			// After OnDestroy no callback is made and the queue is not advanced.
			if(bAppShutdown == false)
			{
				try
				{
					if(result.Response != null)
					{
						Logger.LogOut("HTTP Response status: " + String.valueOf(result.Response.getStatusLine().getStatusCode()) + " from URL: " + result.Request.getURI().toString());
						UE3JavaApp.NativeCallback_ProcessHttpResponse(result.Response.getStatusLine().getStatusCode(), result.headerNames, result.headerValues, result.ContentString, result.RequestNumber);
					}
					else
					{
						Logger.LogOut("Error: HTTPRequest failed");							
						// Status 0 marks a request that got no response.
						UE3JavaApp.NativeCallback_ProcessHttpResponse(0, result.headerNames, result.headerValues, "", result.RequestNumber);
					}							
						
					// Synchronize access to the shared request queue.
					synchronized(RequestList)
					{				
						// process next request
						UE3HttpRequest CurrentRequest = RequestList.pollLast();
						// The removed tail must be the request this task ran; on a mismatch the
						// next request is not started.
						if(CurrentRequest.RequestNumber == result.RequestNumber)
						{
							final UE3HttpRequest NextRequest = RequestList.peekLast();		
							
							// An empty queue ends the chain; the next ProcessRequest call then
							// finds its request alone at the tail and starts a task itself.
							if(NextRequest != null)
							{								
								mHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										ResponseHandler task = new ResponseHandler(mContext);
										task.execute(NextRequest);
									}
								});
							}
						}
						else
						{
							Logger.LogOut("Error: HttpRequest list invalid. HttpRequests will no longer be processed");
						}
					}
				}
				catch(Exception e)
				{
					Logger.ReportException("Exception occurred while processing HTTP Response: ", e);
					Logger.LogOut("HttpRequest list cleared");
					synchronized(RequestList)
					{
						// Clearing drops any requests still waiting and lets the next
						// ProcessRequest start at once.
						RequestList.clear();
					}
				}				
			}										
		}
	}
}
