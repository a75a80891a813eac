/*
 * Downloads and decodes the bitmap at params[0] on a background thread; the result is null on
 * failure.
 */
package com.welnoto.webSpider;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class ImageSpiderAsync extends AsyncTask<String,Integer,Bitmap>{

	@Override
	protected Bitmap doInBackground(String... params) {
		WebSpider ws=new WebSpider();
		ws.setWebAddress(params[0]);
		return ws.downloadImage();
	}
}
