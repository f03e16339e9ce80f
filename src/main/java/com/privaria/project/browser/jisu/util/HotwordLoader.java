/*
 * Fetches the hot-word product list by HTTP POST, keeps the raw reply in the private file
 * "cache.tmp", and parses the JSON into Product objects. fetchHotwords goes from the network to
 * the parser. loadHotwords goes from the cache to the parser, or to the bundled raw resource when
 * the cache is blank or missing. The network and cached text is parsed as a wrapped reply with
 * relative image paths, while the raw resource is read as a plain JSON array whose image values
 * are used as they stand.
 */
package com.privaria.project.browser.jisu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.privaria.project.browser_speed.R;
import com.privaria.project.browser.jisu.model.Product;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class HotwordLoader {

	/**
	 * cacheRequest is posted as the "hotkeylist" field. When it is 1, the reply is not cached, and
	 * a protocol error returns null instead of the cache. A null or non-200 response, a
	 * ParseException or any other IOException returns null.
	 */
	public static String requestHotwords(String url, Context context, int cacheRequest) {
		try {
			HttpPost httpPost = new HttpPost(url);
			HttpClient httpClient = new DefaultHttpClient();
			// Routes through the system proxy only when isProxyNeeded says so.
			if(isProxyNeeded(context)) {
				String proxyHost = Proxy.getDefaultHost();
				int proxyPort = Proxy.getPort(context);
				HttpHost proxy = new HttpHost(proxyHost, proxyPort);
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}

			List<NameValuePair> postedNameValuePairs = new ArrayList<NameValuePair>();
			postedNameValuePairs.add(new BasicNameValuePair("hotkeylist", ""+cacheRequest));
			httpPost.setEntity(new UrlEncodedFormEntity(postedNameValuePairs, "UTF-8"));

			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String response = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				if(cacheRequest == 1){
					return response;
				}
				// Replaces any earlier cache contents with this reply.
				saveCache(context,response);
				return response;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if(cacheRequest == 1){
				return null;
			}
			// Falls back to the cached reply, or to "" when no cache file exists.
			return readCache(context);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null for null or empty input and for malformed JSON. An entry with a null goods_name
	 * is skipped, but any other missing field throws JSONException, which discards the whole list.
	 * Each image path is prefixed with the server's upload base.
	 */
	private static List<Product> parseHotwords(Context context, String data){
		List<Product> products = new ArrayList<Product>();

		try {
			if (data != null && !"".equals(data)) {
				// keep only the part after the first quote, minus the last character
				data = data.substring(data.indexOf("\"") + 1, data.length() - 1);
				JSONArray productArray = new JSONArray(data);
				if (productArray != null && productArray.length() > 0) {
					for (int i = 0; i < productArray.length(); i++) {
						if (!productArray.getJSONObject(i).isNull("goods_name")) {
							Product p = new Product();
							p.name = productArray.getJSONObject(i).getString("goods_name");
							p.brief = productArray.getJSONObject(i).getString("goods_brief");
							String imgPath = productArray.getJSONObject(i).getString("goods_img");
							p.imageUrl = "http://203.0.113.52/HotKeysDisplay/upload/" + imgPath;
							p.keywords = productArray.getJSONObject(i).getString("keywords");
							products.add(p);
						}
					}
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return products;
	}

	/**
	 * A null or blank reply returns null without parsing.
	 */
	public static List<Product> fetchHotwords(String hotwordListUrl, Context context){
		String data = HotwordLoader.requestHotwords(hotwordListUrl, context, 0);

		if (data == null || "".equals(data.trim())) {
			return null;
		}

		return parseHotwords(context, data);
	}

	/**
	 * Cached text is in the network's wrapped format, hence parseHotwords. The raw resource is
	 * parsed directly. An empty array or malformed JSON there yields null.
	 */
	public static List<Product> loadHotwords(Context context){
		List<Product> products = new ArrayList<Product>();
		String data = readCache(context);

		if (data != null && !"".equals(data.trim())) {
			products = parseHotwords(context, data);
		} else {
			data = readStream(context.getResources().openRawResource(R.raw.hotwords));

			try {
				JSONArray productArray = new JSONArray(data);
				if (productArray != null && productArray.length() > 0) {
					for (int i = 0; i < productArray.length(); i++) {
						if (!productArray.getJSONObject(i).isNull("goods_name")) {
							Product p = new Product();
							p.name = productArray.getJSONObject(i).getString("goods_name");
							p.brief = productArray.getJSONObject(i).getString("goods_brief");
							p.imageUrl = productArray.getJSONObject(i).getString("goods_img");
							p.keywords = productArray.getJSONObject(i).getString("keywords");
							products.add(p);
						}
					}
					return products;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			products = null;
		}
		return products;
	}
	
	/**
	 * Failures are only logged, so callers cannot tell whether the cache was written.
	 */
	private static void saveCache(Context context, String data) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput("cache.tmp", Context.MODE_PRIVATE);
			fos.write(data.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A missing or unreadable file returns "", which callers treat the same as no cache. The whole
	 * file is read with one read call sized by available().
	 */
	private static String readCache(Context context) {
		String data = null;

		FileInputStream fis = null;
		try {
			fis = context.openFileInput("cache.tmp");
			if (fis == null) {
				return data;
			}
			int length = fis.available();
			byte[] buf = new byte[length];
			fis.read(buf);
			data = new String(buf, "utf-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}

	/**
	 * Reads byte by byte to end of stream, closes it and decodes as UTF-8. An I/O error returns "".
	 */
	private static String readStream(InputStream is) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int i = is.read();
			while (i != -1) {
				bo.write(i);
				i = is.read();
			}
			return bo.toString("utf-8");
		} catch (IOException e) {
			return "";
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only on an active MOBILE network with a non-empty default proxy host. Wi-Fi, other
	 * network types and no network all give false.
	 */
	public static boolean isProxyNeeded(Context context){
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		String proxyHost = Proxy.getDefaultHost();
		if(connMgr!=null){
			NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
			if(netInfo!=null){
				if(netInfo.getTypeName().equalsIgnoreCase("WIFI")){
					return false;
				}else if(netInfo.getTypeName().equalsIgnoreCase("MOBILE")){
					return proxyHost != null && !proxyHost.equals("");
				}
			}
		}
		return false;
	}

}
