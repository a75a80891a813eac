/*
 * Fetches a URL over HTTP, either as a bitmap or as text kept in the object. download sends a GET
 * with a configurable User-Agent and follows redirects. On a 200 response it stores the body in
 * webSource and the URL's file part in urlFile, and callers read both through the getters after it
 * returns. downloadImage opens the address with default connection settings and decodes the
 * stream.
 */
package com.welnoto.webSpider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

public class WebSpider {
	/**
	 * Connect timeout in milliseconds, applied only by download.
	 */
	public int ConnectTimeOut = 3000;

	private String webAddress = "";
	/**
	 * This stays null until a 200 response or an exception sets it; a non-200 reply leaves it
	 * unchanged.
	 */
	private String webSource = null;
	private String urlFile;
	private String UserAgent = "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36";
	
	
	public WebSpider(){}
	public WebSpider(String url){
		webAddress=url;
	}
	public void setWebAddress(String webAddress) {
		this.webAddress = webAddress;
	}

	public String getWebSource(){
		return webSource;
	}

	public static String convertStreamToString(InputStream is,String charSet) {
		// The \A delimiter matches only at the start of input, so the whole stream becomes one
		// token; an empty stream returns "".
		Scanner s = new Scanner(is,charSet).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}
	
	public void setUserAgent(String s){
		UserAgent=s;
	}
	
	public Bitmap downloadImage(){
		// Every exception is swallowed, so null means failure; decodeStream also yields null for
		// data it cannot decode.
		Bitmap bitmap=null;
		try {			
			URL url=new URL(webAddress);
			URLConnection conn=url.openConnection();
			InputStream in=conn.getInputStream();
			try {
				bitmap=BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				if(conn instanceof HttpURLConnection)
					((HttpURLConnection)conn).disconnect();
			}
		} catch (Exception e) {}
		return bitmap;
	}
	
	public String getUrlFile(){
		return urlFile;
	}
	public boolean download() {
		return download("UTF-8");
	}
	public boolean download(String charSet) {
		boolean successed = true;
		HttpURLConnection httpConn=null;
		try {			
			URL url = new URL(webAddress);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			
			httpConn.setRequestProperty("User-Agent", UserAgent);
			httpConn.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
			httpConn.setConnectTimeout(ConnectTimeOut);
			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {	
				successed = false;
			} else {
				InputStream in = httpConn.getInputStream();
				InputStreamReader read = new InputStreamReader(in,charSet); 
				BufferedReader reader = new BufferedReader(read);
				urlFile=httpConn.getURL().getFile();
				StringBuilder result=new StringBuilder();
				String newLine =System.getProperty("line.separator");
				boolean flag=false;
				String line;
				while((line=reader.readLine())!=null){
			        // A separator goes before every line but the first, so lines "a" and "b"
			        // become "a", separator, "b", with no trailing separator; the body's own line
			        // endings are replaced by the platform's.
			        result.append(flag? newLine: "").append(line);
			        flag=true;
			    }
				webSource=result.toString();				
			}
		} catch (Exception ex) {
			// After a failure the exception text becomes the source, so getWebSource may return
			// that text rather than null.
			webSource = ex.toString();
			successed = false;
		} finally {
			if(httpConn!=null)
				httpConn.disconnect();
		}
		return successed;
	}
}
