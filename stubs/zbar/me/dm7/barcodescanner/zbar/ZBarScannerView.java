/*
 * Stand-in for ZBarScannerView of the me.dm7.barcodescanner:zbar library, whose real view drives
 * the device camera and a native decoder that this host does not have. It is a plain empty view
 * with the members the app calls; a scan reaches the app as a Result handed to its ResultHandler.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {

	public interface ResultHandler {
		void handleResult(Result rawResult);
	}

	private ResultHandler mResultHandler;

	public ZBarScannerView(Context context) {
		super(context);
	}

	public void setResultHandler(ResultHandler resultHandler) {
		mResultHandler = resultHandler;
	}

	/** No camera here: the view stays empty until stopCamera. */
	public void startCamera() {
	}

	public void stopCamera() {
	}
}
