/*
 * Runs WebSpider.download for params[0] on a background thread, optionally with a custom
 * User-Agent.
 */
package com.welnoto.webSpider;

import android.os.AsyncTask;

public class WebSpiderAsync extends AsyncTask<String,Integer,String>{
	private String useragent=null;
	public WebSpiderAsync(){}
	public WebSpiderAsync(String User_Agent){
		useragent=User_Agent;
	}
	@Override
	protected String doInBackground(String... params) {
		WebSpider ws=new WebSpider(params[0]);
		if(useragent!=null) ws.setUserAgent(useragent);
		ws.download();
		// This is null after a non-200 reply and the exception text after a failure.
		return ws.getWebSource();
	}
}
