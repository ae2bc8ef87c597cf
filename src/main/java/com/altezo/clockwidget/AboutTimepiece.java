/*
 * Shows an about screen: it fills a label with the installed package's version name and wires two
 * links. One link opens a chooser for composing a support email and the other opens the web site
 * in a viewer. All the work happens in onCreate.
 */
package com.altezo.clockwidget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altezo.hengaamlibrary.R;

public class AboutTimepiece extends Activity {
	private TextView lblVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_about_timepiece);
		lblVersion = (TextView) findViewById(R.id.lblVersion);
		// Looks up this package's own info; any failure is only logged, leaving the label with its
		// layout text.
		try {
				PackageManager manager = this.getPackageManager();
		        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		        lblVersion.setText(String.format("Version : %s", info.versionName));	        
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		findViewById(R.id.linkEmail).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wrapping ACTION_SEND in a chooser lets the user pick which app sends the
				// message.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@clockmaker.example" });
				intent.putExtra(Intent.EXTRA_SUBJECT, "Question about Timepiece");
				intent.putExtra(Intent.EXTRA_TEXT, "");
				AboutTimepiece.this.startActivity(Intent.createChooser(intent, "Contact Clockmaker"));				
			}
		});
		
		findViewById(R.id.linkWeb).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.clockmaker.example"));
				AboutTimepiece.this.startActivity(browserIntent);
			}
		});
	}
	
}
