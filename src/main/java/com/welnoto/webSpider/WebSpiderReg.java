/*
 * Downloads a page with GET and either keeps the whole body or scans it line by line with regular
 * expressions. A result pattern replaces the collected text with one capture group from the first
 * matching line, and an end pattern stops reading early. Set it up through the constructor or the
 * setters, call downloadandparse, then read getResult.
 */
package com.welnoto.webSpider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebSpiderReg {	
	private String url="";
	private String result="";
	private int ConnectTimeOut = 3000;	
	private String ResultReg="";
	private String EndReg="";
	private String UserAgent = "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36";
	private int GroupPosition=1;
	private Pattern resultpat=null;
	private Pattern endpat=null;
	
	/**
	 * Arguments are the URL, the result regex and the end regex, in that order. The end regex is
	 * set only when exactly three arguments are given, and an invalid regex makes Pattern.compile
	 * throw here or in the setters.
	 */
	public WebSpiderReg(String... args){
		
		int length=args.length;
		if(length>=1){
			setUrl(args[0]);
			if(length>=2){
				setResultRegex(args[1]);
				if(length==3){
					setEndRegex(args[2]);
				}
			}
		}
	}	
	public void setUrl(String _url){url=_url;}
	public void setTimeout(int v){ConnectTimeOut=v;}
	public void setResultRegex(String rr){ResultReg=rr;resultpat=Pattern.compile(ResultReg);}
	public void setEndRegex(String er){EndReg=er;endpat=Pattern.compile(EndReg);}	
	public void setUserAgent(String ua){UserAgent=ua;}	
	public void setGroupPosition(int v){GroupPosition=v;}
	
	public static String convertStreamToString(InputStream is) {
		Scanner s=new Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}
	
	public boolean downloadandparse() {
		boolean successed = true;
		// An empty URL skips the request and returns true with result unchanged.
		if(url.length()>0){
			HttpURLConnection httpConn=null;
			try {			
				URL Url = new URL(url);
				httpConn = (HttpURLConnection) Url.openConnection();
				httpConn.setRequestMethod("GET");
				httpConn.setRequestProperty("User-Agent", UserAgent);
				httpConn.setConnectTimeout(ConnectTimeOut);
				result="";			
				if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {	
					successed = false;
				} else {
					boolean useresultreg=true,useendreg=true;
					boolean foundresult=false;
					if(ResultReg.length()==0)
						useresultreg=false;
					if(EndReg.length()==0)
						useendreg=false;
					InputStream in = httpConn.getInputStream();
					if(useresultreg||useendreg){
						// read line by line until the result or the end pattern matches
						BufferedReader bf=new BufferedReader(new InputStreamReader(in));
						String line;						
						while((line=bf.readLine())!=null){
							// Lines are joined with no separator; with only an end pattern, the
							// result is every line up to and including the first one that matches.
							result+=line;
							Matcher match;
							// The result pattern is tried before the end pattern, so a line
							// matching both still yields the group. The pattern price:(\d+) on the
							// line "price:42" with GroupPosition 1 gives "42".
							if(useresultreg&&(match=resultpat.matcher(line)).find()){
								result=match.group(GroupPosition);
								foundresult=true;
								break;
							}if(useendreg){
								Matcher match1=endpat.matcher(line);
								if(match1.find()) break;
							}
						}
						// A result pattern that never matched counts as a failure, even when the
						// end pattern stopped reading.
						if(useresultreg&&foundresult==false) successed=false;						
					}else{
						result=convertStreamToString(in);
					}										
				}
			} catch (Exception ex) {
				successed = false;
			} finally {
				if(httpConn!=null)
					httpConn.disconnect();
				// Any failure clears result, so getResult returns "" rather than partial text.
				if(!successed)
					result="";
			}			
		}
		return successed;
	}
	public String getResult(){
		return result;
	}
}
