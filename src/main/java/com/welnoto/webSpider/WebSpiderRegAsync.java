package com.welnoto.webSpider;

import android.os.AsyncTask;

/**
 * Takes arguments as WebSpiderReg does and returns the parsed result, or "" on failure.
 */
public class WebSpiderRegAsync extends AsyncTask<String,Integer,String>{

	@Override
	protected String doInBackground(String... arg0) {
		WebSpiderReg ws=new WebSpiderReg(arg0);
		if(ws.downloadandparse())
			return ws.getResult();
		return "";
	}
	

}
