/*
 * Fetches text over HTTP. GET requests go through HttpURLConnection and are retried when the body
 * comes back blank; form POSTs go through the Apache HttpClient. Both methods catch exceptions
 * internally and report failure as the sentinel strings "" or "-1", which callers must check for
 * before parsing.
 */
package com.galvevio.network;

import com.galvevio.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpProcess 
{

	/**
	 * Starts with counter 2, so a body that stays blank is requested up to three times in total.
	 */
	public static String getDataFromServer(String requestUrl) throws IOException 
	{
		return download(requestUrl, 2);
	}

	/**
	 * Returns "" when the URL is malformed or connecting fails. Returns "-1" when reading fails,
	 * for example when getInputStream throws on an HTTP error status. Otherwise it returns the
	 * body.
	 */
	private static String download(String requestUrl, int counter)throws IOException 
	{

		Logger.errorLog("Request : ", requestUrl);

		try 
		{
			HttpURLConnection con = null;
			URL url;
			try 
			{
				url = new URL(requestUrl);
			} 
			catch (IOException e) 
			{
				Logger.errorLog("IOException : ", e.toString());
				return "";
			}
			try 
			{
				con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("GET");

				con.setDoInput(true);
				con.setDoOutput(false);
				con.connect();

			} 
			catch (IOException e) 
			{
				Logger.errorLog("IOException : ", e.toString());
				return "";
			}
			// InputStreamReader decodes using the platform default charset here.
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			StringBuffer res = new StringBuffer();
			int len;
			char[] chBuff = new char[1000];
			// read returns -1 at end of stream, which ends the loop; each pass appends a chunk of
			// up to 1000 chars.
			while ((len = in.read(chBuff)) > 0) {
				res.append(new String(chBuff, 0, len));
			}
			in.close();
			String response = res.toString();

			// retry on an empty response while attempts remain
			if (counter > 0) 
			{
				// Trace for a body that stays blank: counter goes from 2 to 1 and the request is
				// retried; it is blank again, counter goes from 1 to 0 and the request is retried;
				// the third call sees counter 0 and returns its blank body unchanged.
				if (response == null || response.trim().equals("")) 
				{
					counter--;
					response = download(requestUrl, counter);
				}
			}

			return (response);

		} catch (Exception e) 
		{
			Logger.errorLog("HTTP Process Error 2 :" + e.toString());
		}
		return ("-1");

	}


	public static String postDataOnServerPOST(String urlString,List<NameValuePair> params)
	{
		String responseStr="";
		
		try
		{
		
			// Only the connect timeout is set here: 30000 ms, or 30 s.
			int timeoutConnection = 30000;
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(urlString);
			
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			
			HttpResponse res = httpClient.execute(httpPost);
			
			BufferedReader in=new BufferedReader(new InputStreamReader(res.getEntity().getContent()),8000);
		
			String decodedString;
			// readLine strips line terminators, so a multi-line body comes back joined with no
			// separators.
			while ((decodedString = in.readLine()) != null)
			{
			    responseStr+=decodedString;
			}
			
			in.close();
		} catch (Exception e) 
		{
			// Any failure, including a bad URL or an encoding error, yields "-1". That value is
			// then logged and returned just like a real body.
			responseStr = "-1";
		}
		Logger.errorLog("Server response", responseStr);
		return responseStr;
	}
	
}
