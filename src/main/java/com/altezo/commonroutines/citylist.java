/*
 * Lets the user pick a city from the ZCITY SQLite table and stores it as the current location.
 * onCreate opens the database through DataBaseHelper, then fills cities with ReadCitiesDatabase
 * and binds it to the list. Each edit of the search box refills cities with a name-prefix query
 * and binds a fresh adapter. Tapping a row saves that City to shared preferences and finishes with
 * RESULT_OK, and onStop closes the helper.
 */
package com.altezo.commonroutines;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalix.OpenTypeTextWriter.FastStringToGlyph;
import com.altezo.clockwidget.ClockPaintingRoutines;
import com.altezo.hengaamlibrary.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class citylist extends Activity {
	/**
	 * Backing list for whichever adapter is current; it is refilled in place, so a clicked
	 * position indexes straight into it.
	 */
	List<City> cities = new ArrayList<City>(); 
	DataBaseHelper myDbHelper;
	private ListView lv1;
		   @Override
		   public void onCreate(Bundle savedInstanceState)
		   {
		      super.onCreate(savedInstanceState);
			   
			setContentView(R.layout.citylist);
			
			if(ClockPaintingRoutines.font != null){
				((TextView) findViewById(R.id.lblCityName)).setTypeface(ClockPaintingRoutines.font);
				((TextView) findViewById(R.id.lblCitySelectHint)).setTypeface(ClockPaintingRoutines.font);
			}
			
			myDbHelper = new DataBaseHelper(this);
	     
	     try { 
	    	 
	     	// If either call throws an IOException, onCreate ends early, and no click listener,
	     	// adapter or search watcher is attached.
	     	myDbHelper.createDataBase();
	     	myDbHelper.openDataBase();
 
	 	} catch (IOException ioe) {
	 
	 		ioe.printStackTrace(); 
	 		return;
	     }
	     
			lv1 = (ListView) findViewById(R.id.ListView01);
			lv1.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							SaveCurrentCity(cities.get(position));
							setResult(RESULT_OK);
							finish();
						}
					});
			
			// An empty search becomes the pattern "%", so the first list shows rows from the whole
			// table, up to the query limit of 1000.
			ReadCitiesDatabase("");
			
			ArrayAdapter<City> adap = new ArrayAdapter<City>(this,R.layout.city_list_item, cities);
			lv1.setAdapter(adap); 
			
			
			
			final EditText editText = (EditText) findViewById(R.id.EditText01);

				
			editText.addTextChangedListener(new TextWatcher()
					{

						public void afterTextChanged(Editable s)
						{
							
							ReadCitiesDatabase(editText.getText().toString());
							
							ArrayAdapter<City> adap = new ArrayAdapter<City>(citylist.this,R.layout.city_list_item, cities);
							lv1.setAdapter(adap); 
						}

						public void beforeTextChanged(CharSequence s, int start,int count, int after)
						{
						}

						public void onTextChanged(CharSequence s, int start,int before, int count)
						{
						}

					});
			
			
			}
			

			
				private void ReadCitiesDatabase(String searchfor) {
					
					
					 
					try{
						
						cities.clear();
				         String searchText = FastStringToGlyph.InverseYehAndKaf(searchfor);	
						SQLiteDatabase readableDb = myDbHelper.getReadableDatabase();
						// LIKE with a trailing % matches names that begin with the search text.
						// Columns come back in the listed order, and the getString and getDouble
						// indexes below rely on that order.
						Cursor cursor = readableDb.query ("ZCITY", new String[] {"ZCITYNAME", "ZCOUNTRYNAME", "ZLONGITUDE", "ZLATITUDE", "ZTIMEZONE"}, "ZCITYNAME like ?", new String[] {searchText + "%"}, null, null, null, "1000");
						// The rows are copied into cities, so the cursor is closed right after.
			             int count = 0;
			             while(cursor.moveToNext()){
			            	
			            	City ct = new City();
			            	ct.cityName = cursor.getString(0);
			            	ct.countryName = cursor.getString(1);
			            	ct.longi = cursor.getDouble(2); 
			            	ct.lati = cursor.getDouble(3);
			            	ct.timezone = cursor.getDouble(4);
			            	
			            
			            	cities.add(ct);  		           	
			            	count++;
			            	
			            	if(count>1000)
			            		break;				
							}			            
			             cursor.close();
					       
					}catch(SQLException sqle){
					      
						// Query failures are rethrown unchanged, so they propagate out of onCreate
						// or the text watcher.
						throw sqle;
					}
			
				}
				
				private void SaveCurrentCity(City city) {
						
					// Mode 0 is Context.MODE_PRIVATE; these keys hold the chosen location in the
					// OFFICECLOCK preferences.
					SharedPreferences settings = getSharedPreferences("OFFICECLOCK", 0);
					SharedPreferences.Editor editor = settings.edit();
					
					 editor.putString("locationmode", "cityselection");
					 editor.putString("locationname", city.cityName);
					 editor.putString("locationcountryname", city.countryName);
					 // The doubles are narrowed to float, because SharedPreferences has no double
					 // setter.
					 editor.putFloat("longitude", (float) city.longi);
					 editor.putFloat("latitude", (float) city.lati);
					 editor.putFloat("timezone", (float) city.timezone); 
					 // commit writes synchronously, so the values are stored before the click
					 // handler calls setResult and finish.
					 editor.commit();
					}
				
		      @Override
		      protected void onStop()
		      {
		         // This runs even after a failed database setup, because the helper is created
		         // before the try.
		         myDbHelper.close();
		         super.onStop();
		      }
		}
