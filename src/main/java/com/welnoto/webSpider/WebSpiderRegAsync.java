/*
 * Runs WebSpiderReg with params (URL, result regex, end regex) in the background and returns its
 * result, or "" on failure.
 */
package com.welnoto.webSpider;

import android.os.AsyncTask;

public class WebSpiderRegAsync extends AsyncTask<String,Integer,String>{

	@Override
	protected String doInBackground(String... params) {
		WebSpiderReg ws=new WebSpiderReg(params);
		if(ws.downloadandparse())
			return ws.getResult();
		return "";
	}
	

}
