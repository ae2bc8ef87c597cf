/*
 * Edits two prayer-time angles, fajr and maghrib, stored as floats in the OFFICECLOCK shared
 * preferences. onCreate shows the saved values with one decimal, or 16.5 and 2.0 when they are
 * unset. OK validates and saves both values; Cancel closes without saving.
 */
package com.altezo.clockwidget;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telsalix.OpenTypeTextWriter.FastStringToGlyph;
import com.altezo.hengaamlibrary.R;

import java.text.NumberFormat;
import java.util.Locale;

public class PrayerTimeSettings extends Activity {
	
	private NumberFormat nf;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_prayer_angles);

		SharedPreferences settings = getSharedPreferences("OFFICECLOCK", 0);
		((EditText) this.findViewById(R.id.editFajr)).setText(FastStringToGlyph.EnglishNumbers(String.format("%.1f", settings.getFloat("fajrDegree", 16.5f))));
		((EditText) this.findViewById(R.id.editMaghrib)).setText(FastStringToGlyph.EnglishNumbers(String.format("%.1f", settings.getFloat("maghribDegree", 2.0f))));

		registerEvents();
	}
	
	private void registerEvents() {
		this.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				checkInputAndSave();		
			}
		});
		
		this.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();		
			}
		});
	}
	
	/*
	 * Convert a String to a double according to the current locale; 0 if it can't be parsed
	 */
	public double stringToDouble(String S) {
		
		// Created on first use with the default locale, so the separators follow the device
		// settings.
		if (nf == null) {
			nf = NumberFormat.getInstance(Locale.getDefault());			
		}
		
		double value = 0;
		try {
			// Text that fails to parse, including an empty field, comes back as 0.
			value = nf.parse(S).doubleValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return value;
	}

	protected void checkInputAndSave() {
		try {
			EditText fajrE = (EditText)this.findViewById(R.id.editFajr);
			EditText maghribE = (EditText)this.findViewById(R.id.editMaghrib);
			
			float fajr = (float)stringToDouble(FastStringToGlyph.EnglishNumbers(fajrE.getText().toString()));
			float maghrib = (float)stringToDouble(FastStringToGlyph.EnglishNumbers(maghribE.getText().toString()));
			
			// The limits are inclusive; a value outside them, including the 0 from unparseable
			// text, tints the field red and returns without saving either angle.
			if (fajr < 12 || fajr > 18) {
				fajrE.setBackgroundColor(0xffff9999);					
				return;
			}
			// Reached only when fajr has passed, so each tap tints at most one field.
			if (maghrib < 0.83 || maghrib > 5) {
				maghribE.setBackgroundColor(0xffff9999);					
				return;
			}
			
			SharedPreferences settings = getSharedPreferences("OFFICECLOCK", 0);
			SharedPreferences.Editor editor = settings.edit();
			// Type 2 is recorded alongside the angles whenever they are saved.
			editor.putInt("PrayerTimeSettingsType", 2);
			editor.putFloat("fajrDegree", fajr);
			editor.putFloat("maghribDegree", maghrib);
			// commit writes synchronously before the activity closes.
			editor.commit();
			finish();

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
