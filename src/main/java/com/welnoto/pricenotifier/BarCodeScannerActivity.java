package com.welnoto.pricenotifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Scans with the camera, asks the user to confirm the code, and returns it in extra BARCODENAME
 * with result code BARCODE_RESULT_SUCCESS.
 */
public class BarCodeScannerActivity extends Activity implements ZBarScannerView.ResultHandler {
    private ZBarScannerView mScannerView;
    public static final String BARCODENAME="barCode";
    public static final String BARCODEFORMAT="barFormat";
    private String code;
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }
    
    @Override
    public void handleResult(Result rawResult) {
        code = rawResult.getContents();
    
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Add the buttons
        builder.setMessage(code);
        builder.setPositiveButton(R.string.searchdone, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Reuses the launching intent as result data. BARCODE_RESULT_SUCCESS is not
                       // RESULT_OK, so the caller must check for it.
                       Intent intent = getIntent();
                       intent.putExtra(BARCODENAME, code);
                       setResult(MainActivity.BARCODE_RESULT_SUCCESS,intent);
                       finish();
                   }
               });
        builder.setNegativeButton(R.string.searchcancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {                       
                	   // Cancel restarts the camera so another code can be scanned.
                	   mScannerView.startCamera();
                   }
               });        
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
    	dialog.show();       
    }
}
