/*
 * Replacement for the HTTPS services at fixed hosts (pointed here by stubs/hosts and trusted through
 * stubs/replacements.p12): one server on 127.0.0.1:443 that answers each host as its service would:
 * www.googleapis.com (DriveReplacement), api.twitter.com (TwitterReplacement) and
 * graph.facebook.com (FacebookReplacement).
 */
package com.evralin.gunnerzandroid.engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HttpsReplacement
{
	private static HttpsServer sServer;

	public static synchronized void start() throws Exception
	{
		if (sServer != null)
		{
			return;
		}
		KeyStore Keys = KeyStore.getInstance("PKCS12");
		char[] Password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		try (FileInputStream In = new FileInputStream(System.getProperty("javax.net.ssl.trustStore")))
		{
			Keys.load(In, Password);
		}
		KeyManagerFactory Managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
		Managers.init(Keys, Password);
		SSLContext Context = SSLContext.getInstance("TLS", "SunJSSE");
		Context.init(Managers.getKeyManagers(), null, null);
		final Map<String, HttpHandler> Hosts = new HashMap<String, HttpHandler>();
		Hosts.put("www.googleapis.com", new DriveReplacement());
		Hosts.put("api.twitter.com", new TwitterReplacement());
		Hosts.put("graph.facebook.com", new FacebookReplacement());
		sServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		sServer.setHttpsConfigurator(new HttpsConfigurator(Context));
		sServer.createContext("/", Exchange ->
		{
			try
			{
				// A request with no Host header makes getFirst return null and throws here, so it
				// gets the 500 below, where an HTTP/1.1 server answers 400.
				HttpHandler Service = Hosts.get(Exchange.getRequestHeaders().getFirst("Host").split(":")[0]);
				if (Service == null)
				{
					reply(Exchange, 404, "text/plain", "unknown host");
				}
				else
				{
					Service.handle(Exchange);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				reply(Exchange, 500, "text/plain", e.toString());
			}
		});
		sServer.start();
	}

	static void reply(HttpExchange Exchange, int Status, String ContentType, String Body) throws IOException
	{
		reply(Exchange, Status, ContentType, Body.getBytes("UTF-8"));
	}

	static void reply(HttpExchange Exchange, int Status, String ContentType, byte[] Body) throws IOException
	{
		Exchange.getResponseHeaders().set("Content-Type", ContentType);
		Exchange.sendResponseHeaders(Status, Body.length == 0 ? -1 : Body.length);
		Exchange.getResponseBody().write(Body);
		Exchange.close();
	}

	/** key=value pairs of a query string or form body, decoded. */
	static Map<String, String> form(String Text) throws IOException
	{
		Map<String, String> Values = new HashMap<String, String>();
		for (String Pair : Text == null ? new String[0] : Text.split("&"))
		{
			String[] KeyValue = Pair.split("=", 2);
			Values.put(URLDecoder.decode(KeyValue[0], "UTF-8"), KeyValue.length > 1 ? URLDecoder.decode(KeyValue[1], "UTF-8") : "");
		}
		return Values;
	}

	/** The parameters of an OAuth 1.0a Authorization header. */
	static Map<String, String> oauth(HttpExchange Exchange) throws IOException
	{
		Map<String, String> Values = new HashMap<String, String>();
		String Header = Exchange.getRequestHeaders().getFirst("Authorization");
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(Header == null ? "" : Header);
		while (m.find())
		{
			Values.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		}
		return Values;
	}
}
