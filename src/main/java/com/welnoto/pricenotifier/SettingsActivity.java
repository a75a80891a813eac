/*
 * Edits the app's settings in a form. onCreate reads every value from the launching intent's
 * extras into the form, and onBackPressed reads the form back into a result intent under the same
 * keys and then finishes. The check interval travels as one count of seconds, which is split into
 * hour, minute and second fields for display and recombined on return. The region is held as an
 * index into AmznDataList.REGIONS_NAME and changed through a single-choice dialog. Nothing is
 * stored here, so the caller must read the extras from the result.
 */
package com.welnoto.pricenotifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ToggleButton;

public class SettingsActivity extends Activity {
	
	private EditText intervalHour;
	private EditText intervalMin;
	private EditText intervalSecond;
	private EditText emailEdit;
	private EditText priceEdit;
	private CheckBox wifiOnlyCheckBox;
	private CheckBox pushMessageCheckBox;
	private ToggleButton serviceToggle;
	private ToggleButton emailToggle;
	private ToggleButton priceToggle;
	private Button regionButton;
	private Button ratingButton;
	/**
	 * This is an index into AmznDataList.REGIONS_NAME; both the button label and the dialog's
	 * checked entry come from it.
	 */
	private int region_code;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTitle(getString(R.string.action_settings));
		
		this.setContentView(R.layout.activity_settings);
		intervalHour=(EditText)this.findViewById(R.id.intervalHour);
		intervalMin=(EditText)this.findViewById(R.id.intervalMin);
		intervalSecond=(EditText)this.findViewById(R.id.intervalSecond);
		emailEdit=(EditText)this.findViewById(R.id.emailAddress);
		priceEdit=(EditText)this.findViewById(R.id.pricePercent);
		wifiOnlyCheckBox=(CheckBox)this.findViewById(R.id.wifiOnlyEnable);
		pushMessageCheckBox=(CheckBox)this.findViewById(R.id.pushmessageenable);
		serviceToggle=(ToggleButton)this.findViewById(R.id.serviceRunEnable);
		emailToggle=(ToggleButton)this.findViewById(R.id.emailEnable);
		priceToggle=(ToggleButton)this.findViewById(R.id.priceDropEnable);
		regionButton=(Button)this.findViewById(R.id.regionButton);
		ratingButton=(Button)this.findViewById(R.id.ratingButton);
		// Every key read here is written back under the same name in onBackPressed.
		Bundle bl=this.getIntent().getExtras();
		boolean srun=bl.getBoolean("RUNSERVICE");
		int spostdelay=bl.getInt("POSTDELAY");
		boolean semailNotify=bl.getBoolean("EMAILENABLE");
		String semailAddress=bl.getString("EMAILADDRESS");
		boolean spriceNotify=bl.getBoolean("PRICEDROPENABLE");
		int spdp=bl.getInt("PRICEDROPPERCENT");
		boolean spm=bl.getBoolean("PUSHMESSAGE");
		boolean swifi=bl.getBoolean("WIFIONLY");
		
		region_code=bl.getInt("REGION_CODE");
		regionButton.setText(AmznDataList.REGIONS_NAME[region_code]);
		regionButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(SettingsActivity.this);
				builder.setTitle(getString(R.string.regiontitle));
				// The current region_code preselects its entry; picking an entry updates the field
				// and the label at once and closes the dialog, with no confirm step.
				builder.setSingleChoiceItems(AmznDataList.REGIONS_NAME,region_code,new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int item) {
						region_code=item;
						regionButton.setText(AmznDataList.REGIONS_NAME[region_code]);
						dialog.dismiss();
					}					
				});
				AlertDialog regionDialog=builder.create();
				regionDialog.show();
			}
		});
		
		
		ratingButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    Uri uri = Uri.parse("market://details?id=" + getPackageName());
			    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			    // The store app's market scheme is tried first; if starting it throws, for example
			    // when no app handles that scheme, the same details page opens as a web address.
			    try {
			    	 startActivity(goToMarket);
			    } catch (Exception e) {
			    	  startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
			    }
			}
		});
		serviceToggle.setChecked(srun);
		wifiOnlyCheckBox.setChecked(swifi);
		
		// split the delay in seconds into hours, minutes and seconds
		intervalSecond.setText(String.valueOf(spostdelay%60));
		// For 3725 seconds: 3725 % 60 gives 5 seconds, 62 % 60 gives 2 minutes, and 1 is left for
		// the hour field, which is not capped.
		spostdelay/=60;
		intervalMin.setText(String.valueOf(spostdelay%60));
		spostdelay/=60;
		intervalHour.setText(String.valueOf(spostdelay));
		
		emailEdit.setText(semailAddress);
		emailToggle.setChecked(semailNotify);
		priceToggle.setChecked(spriceNotify);
		priceEdit.setText(String.valueOf(spdp));
		pushMessageCheckBox.setChecked(spm);
	}

	@Override
	public void onBackPressed() {
		// This intent only carries the result extras back to the caller; it is never started.
		Intent setting = new Intent(SettingsActivity.this, SettingsActivity.class);
		setting.putExtra("RUNSERVICE",serviceToggle.isChecked());
		String hourstr=intervalHour.getText().toString();
		String minstr=intervalMin.getText().toString();
		String secondstr=intervalSecond.getText().toString();
		// Empty fields count as zero so that parseInt always gets digits.
		if(hourstr.length()==0) hourstr="0";
		if(minstr.length()==0) minstr="0";
		if(secondstr.length()==0) secondstr="0";

		// For 1 hour, 2 minutes and 5 seconds this gives 3600 + 120 + 5 = 3725. Field values above
		// 59 are simply added, so 90 minutes gives 5400.
		int spostdelay=Integer.parseInt(hourstr)*3600+Integer.parseInt(minstr)*60+Integer.parseInt(secondstr);
		// A total of zero becomes one second, so the returned delay is always at least 1.
		if(spostdelay==0) spostdelay=1;
		
		setting.putExtra("POSTDELAY",spostdelay);

		setting.putExtra("EMAILENABLE",emailToggle.isChecked());
		setting.putExtra("EMAILADDRESS",emailEdit.getText().toString());
		setting.putExtra("PRICEDROPENABLE",priceToggle.isChecked());
		String pricestr=priceEdit.getText().toString();
		// An empty percentage field is returned as 0.
		if(pricestr.length()==0) pricestr="0";
		setting.putExtra("PRICEDROPPERCENT",Integer.parseInt(pricestr));
		setting.putExtra("PUSHMESSAGE", true);
		setting.putExtra("WIFIONLY",wifiOnlyCheckBox.isChecked());
		setting.putExtra("PUSHMESSAGE",pushMessageCheckBox.isChecked());
		setting.putExtra("REGION_CODE", region_code);
		
        // The caller receives result code SETTING_RESULT with these extras.
        SettingsActivity.this.setResult(MainActivity.SETTING_RESULT, setting);
        SettingsActivity.this.finish();
	}
}
