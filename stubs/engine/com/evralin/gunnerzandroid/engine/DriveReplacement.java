/*
 * Replacement for the Drive v2 API at www.googleapis.com (see HttpsReplacement), for tokens that the
 * Google auth stand-in issued: about; files in memory per account (list of the app data folder in
 * pages of maxResults, 2 by default, get, download) and uploads (resumable, the client's default, and
 * multipart) that insert or update a file.
 */
package com.evralin.gunnerzandroid.engine;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DriveReplacement implements HttpHandler
{
	static final String BASE = "https://www.googleapis.com";
	/** file id -> { owner, metadata JSON }, and its content */
	private final Map<String, String[]> mFiles = new ConcurrentHashMap<String, String[]>();
	private final Map<String, byte[]> mContents = new ConcurrentHashMap<String, byte[]>();
	/** upload id -> { owner, file id, metadata JSON } */
	private final Map<String, String[]> mUploads = new ConcurrentHashMap<String, String[]>();

	@Override
	public void handle(HttpExchange Exchange) throws IOException
	{
		try
		{
			serve(Exchange);
		}
		catch (org.json.JSONException e)
		{
			HttpsReplacement.reply(Exchange, 400, "application/json", "{\"error\":{\"code\":400,\"message\":\"" + e.getMessage() + "\"}}");
		}
	}

	void serve(HttpExchange Exchange) throws IOException, org.json.JSONException
	{
		String Authorization = String.valueOf(Exchange.getRequestHeaders().getFirst("Authorization"));
		String Account = GoogleAuthUtil.ISSUED.get(Authorization.replaceFirst("^Bearer ", ""));
		if (Account == null)
		{
			HttpsReplacement.reply(Exchange, 401, "application/json", "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}");
			return;
		}
		String Path = Exchange.getRequestURI().getPath();
		Map<String, String> Query = HttpsReplacement.form(Exchange.getRequestURI().getRawQuery());
		boolean Gzip = "gzip".equals(Exchange.getRequestHeaders().getFirst("Content-Encoding"));
		byte[] Body = (Gzip ? new java.util.zip.GZIPInputStream(Exchange.getRequestBody()) : Exchange.getRequestBody()).readAllBytes();
		String Method = Exchange.getRequestMethod();
		String[] File = Path.startsWith("/drive/v2/files/") || Path.startsWith("/upload/drive/v2/files/") ? mFiles.get(Path.substring(Path.lastIndexOf('/') + 1)) : null;
		if (File != null && !File[0].equals(Account))
		{
			File = null;
		}
		if (Path.equals("/drive/v2/about"))
		{
			reply(Exchange, new JSONObject().put("kind", "drive#about").put("name", Account).put("rootFolderId", "root"));
		}
		else if (Path.equals("/drive/v2/files") && Method.equals("GET"))
		{
			List<String> Ids = new ArrayList<String>();
			for (Map.Entry<String, String[]> Entry : mFiles.entrySet())
			{
				// Listing ignores any q filter the client sends and returns the caller's files
				// whose metadata text contains "appdata" anywhere. The real Drive API filters by
				// the query it is given.
				if (Entry.getValue()[0].equals(Account) && Entry.getValue()[1].contains("\"appdata\""))
				{
					Ids.add(Entry.getKey());
				}
			}
			Ids.sort(null);
			// The page token is just a start index into the id-sorted list, and maxResults
			// defaults to 2. The real API issues opaque page tokens.
			int Start = Query.containsKey("pageToken") ? Integer.parseInt(Query.get("pageToken")) : 0;
			int End = Math.min(Ids.size(), Start + (Query.containsKey("maxResults") ? Integer.parseInt(Query.get("maxResults")) : 2));
			JSONArray Items = new JSONArray();
			for (String Id : Ids.subList(Start, End))
			{
				Items.put(new JSONObject(mFiles.get(Id)[1]));
			}
			JSONObject List = new JSONObject().put("kind", "drive#fileList").put("items", Items);
			reply(Exchange, End < Ids.size() ? List.put("nextPageToken", Integer.toString(End)) : List);
		}
		else if (File != null && Path.startsWith("/drive/v2/files/") && Method.equals("GET"))
		{
			if ("media".equals(Query.get("alt")))
			{
				HttpsReplacement.reply(Exchange, 200, "application/octet-stream", mContents.get(new JSONObject(File[1]).getString("id")));
			}
			else
			{
				reply(Exchange, new JSONObject(File[1]));
			}
		}
		else if (Path.startsWith("/upload/drive/v2/files") && (Method.equals("POST") && Path.equals("/upload/drive/v2/files") || Method.equals("PUT") && File != null) && !Query.containsKey("upload_id"))
		{
			String Id = File != null ? new JSONObject(File[1]).getString("id") : UUID.randomUUID().toString().replace("-", "");
			if ("multipart".equals(Query.get("uploadType")))
			{
				String Boundary = "--" + Exchange.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
				String[] Parts = new String(Body, "ISO-8859-1").split(java.util.regex.Pattern.quote(Boundary));
				store(Exchange, Account, Id, new String(Parts[1].split("\r\n\r\n", 2)[1].trim().getBytes("ISO-8859-1"), "UTF-8"),
					Parts[2].split("\r\n\r\n", 2)[1].replaceFirst("\r\n$", "").getBytes("ISO-8859-1"));
				return;
			}
			String Upload = UUID.randomUUID().toString();
			mUploads.put(Upload, new String[] { Account, Id, Body.length > 0 ? new String(Body, "UTF-8") : "{}" });
			Exchange.getResponseHeaders().set("Location", BASE + Path + "?uploadType=resumable&upload_id=" + Upload);
			HttpsReplacement.reply(Exchange, 200, "application/json", "");
		}
		else if (Query.containsKey("upload_id") && mUploads.containsKey(Query.get("upload_id")))
		{
			String[] Upload = mUploads.remove(Query.get("upload_id"));
			store(Exchange, Account, Upload[1], Upload[2], Body);
		}
		else
		{
			HttpsReplacement.reply(Exchange, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"File not found\"}}");
		}
	}

	/** Inserts or updates a file with its metadata and content, and answers its resource. */
	void store(HttpExchange Exchange, String Account, String Id, String Metadata, byte[] Content) throws IOException, org.json.JSONException
	{
		JSONObject File = mFiles.containsKey(Id) ? new JSONObject(mFiles.get(Id)[1]) : new JSONObject();
		JSONObject Changes = new JSONObject(Metadata);
		for (java.util.Iterator<String> Keys = Changes.keys(); Keys.hasNext(); )
		{
			String Key = Keys.next();
			File.put(Key, Changes.get(Key));
		}
		File.put("kind", "drive#file").put("id", Id).put("fileSize", Long.toString(Content.length)).put("downloadUrl", BASE + "/drive/v2/files/" + Id + "?alt=media");
		if (!File.has("originalFilename"))
		{
			File.put("originalFilename", File.optString("title"));
		}
		mFiles.put(Id, new String[] { Account, File.toString() });
		mContents.put(Id, Content);
		reply(Exchange, File);
	}

	static void reply(HttpExchange Exchange, JSONObject Json) throws IOException
	{
		HttpsReplacement.reply(Exchange, 200, "application/json", Json.toString());
	}
}
