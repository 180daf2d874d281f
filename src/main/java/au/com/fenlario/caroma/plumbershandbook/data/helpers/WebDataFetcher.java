/*
 * Static HTTP helpers that fetch or post to a URI and turn the response body into bytes, a JSON
 * array, a JSON object or a long. Every request builds a new client, reads the whole entity into a
 * byte array and releases the connection in a finally block. The typed methods decode the bytes
 * and parse them, returning null (or 0 for the long) when the request or parse fails; the result
 * depends only on the body, not on the HTTP status code.
 */
package au.com.fenlario.caroma.plumbershandbook.data.helpers;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.impl.auth.BasicScheme;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebDataFetcher {

	public static byte[] getZipBytesFromWeb(String uri){
		return getByteArrayFromWeb(uri);
	}
	
	public static JSONArray getJSONArrayFromWeb(String uri, String username, String password){
		JSONArray result = null;
		byte[] data = null;
		// Basic authentication is used only when both username and password are given; otherwise a
		// plain GET is sent.
		if(username != null && password != null)
			data = getByteArrayFromWeb(uri, username, password);
		else
			data = getByteArrayFromWeb(uri);
		if(data != null){
			String ja_string = new String(data, Charset.forName("UTF-8"));
			// An empty body parses as an empty array instead of failing.
			if(ja_string.length() == 0){
				//Default to empty array
				ja_string = "[]";
			}
			try {
				result = new JSONArray(ja_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static JSONObject getJSONObjectFromWeb(String uri){
		JSONObject result = null;
		byte[] data = getByteArrayFromWeb(uri);
		if(data != null){
			String ja_string = new String(data, Charset.forName("UTF-8"));
			try {
				result = new JSONObject(ja_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static JSONObject getJSONObjectFromWebPost(String uri, ArrayList<NameValuePair> postParameters){
		JSONObject result = null;
		byte[] data = getByteArrayFromWebPost(uri, postParameters);
		if(data != null){
			String ja_string = new String(data, Charset.forName("UTF-8"));
			try {
				result = new JSONObject(ja_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static JSONObject getJSONObjectFromWebPost(String uri, ArrayList<NameValuePair> postParameters, File toUpload){
		JSONObject result = null;
		byte[] data = getByteArrayFromWebPost(uri, postParameters, toUpload);
		if(data != null){
			String ja_string = new String(data, Charset.forName("UTF-8"));
			try {
				result = new JSONObject(ja_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns 0 on failure, which cannot be told apart from a real 0. The body is decoded with the
	 * platform default charset, and parseLong accepts no surrounding whitespace, so a body of
	 * "42\n" gives 0.
	 */
	public static long getLongFromWeb(String uri){
		long result = 0;
		byte[] data = getByteArrayFromWeb(uri);
		if(data != null){
			String val = new String(data);
			try {
				result = Long.parseLong(val);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	private static byte[] getByteArrayFromWeb(String uri){
		HttpGet request = new HttpGet(uri);
		byte[] response = null;
		try {
			HttpClient myClient = HttpClientBuilder.create().build();
			HttpResponse myResponse = myClient.execute(request);
		    HttpEntity resEntity = myResponse.getEntity();
		    response = EntityUtils.toByteArray(resEntity);
		} catch (IOException e) {
			response = null;
		} catch (Exception e){
			e.printStackTrace();
		}finally{
			request.releaseConnection();
		}
		return response;
	}

	private static byte[] getByteArrayFromWeb(String uri, String username, String password){
		HttpGet request = new HttpGet(uri);
		byte[] response = null;
		try {

			HttpClient myClient = HttpClientBuilder.create().build();
			
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
			BasicScheme scheme = new BasicScheme();
			// The Authorization header is built from the credentials and added up front, so it
			// goes with the first request instead of waiting for a challenge.
			Header authorizationHeader = scheme.authenticate(creds, request);
			request.addHeader(authorizationHeader);
			
			HttpResponse myResponse = myClient.execute(request);
			HttpEntity resEntity = myResponse.getEntity();
		    response = EntityUtils.toByteArray(resEntity);
		} catch (IOException e) {
			response = null;
		} catch (Exception e){
			e.printStackTrace();
		}finally{
			request.releaseConnection();
		}
		return response;
	}
	
	/**
	 * Sends the pairs as a URL-encoded form body; errors yield null.
	 */
	public static byte[] getByteArrayFromWebPost(String uri, ArrayList<NameValuePair> postParameters){
		byte[] result = null;
		HttpPost request = new HttpPost(uri);
		try {
			HttpClient myClient = HttpClientBuilder.create().build();
			request.setEntity(new UrlEncodedFormEntity(postParameters));
			HttpResponse myResponse = myClient.execute(request);
		    HttpEntity resEntity = myResponse.getEntity();
		    result = EntityUtils.toByteArray(resEntity);
		} catch (IOException e) {
			result = null;
		} catch (Exception e){
			e.printStackTrace();
		}finally{
			request.releaseConnection();
		}
		return result;
	}
	
	/**
	 * Builds a multipart body with one text part per pair and, if a file is given, one binary part
	 * named IMAGE carrying the file name. postParameters must not be null, and because the body is
	 * built before the try block, errors while building it propagate to the caller.
	 */
	private static byte[] getByteArrayFromWebPost(String uri, ArrayList<NameValuePair> postParameters, File toUpload){
		byte[] result = null;
		HttpPost request = new HttpPost(uri);
        HttpClient client = HttpClientBuilder.create().build();
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Browser-compatible mode keeps part headers to what web forms send.
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        for(NameValuePair p : postParameters){
        	builder.addTextBody(p.getName(), p.getValue());
        }
        if(toUpload != null)
        	builder.addBinaryBody("IMAGE", toUpload, ContentType.MULTIPART_FORM_DATA, toUpload.getName());
        request.setEntity(builder.build());
        try {
			// Unlike the other requests, every failure here, IO included, is printed before null
			// is returned.
			result = EntityUtils.toByteArray(client.execute(request).getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			request.releaseConnection();
		}
        return result;
	}
	
}
