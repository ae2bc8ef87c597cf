/*
 * Parses a weather JSON string, given at construction, into Celsius and Fahrenheit temperature
 * strings and, for one layout, a weather-condition string. Process and Process_openweathermap each
 * read a different response layout from the same jsonText and write the same public fields.
 * Callers construct the object, call one of the two methods, check its boolean, and then read the
 * fields.
 */
package com.altezo.commonroutines;

import com.altezo.clockwidget.ClockApp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

public class WeatherJSON {
    /**
     * Raw response text kept from the constructor; each Process call parses it afresh.
     */
    String jsonText;
    public String temperature_C;
    public String temperature_F;
    public String weather_condition;

    public WeatherJSON(String jsonText) {
	this.jsonText = jsonText;
	
    }

    /**
     * Expects data.current_condition[0] with string temp_C and temp_F. Any parse or cast failure
     * is printed, and false is returned then.
     */
    public boolean Process(){
	
	// Reset before parsing so that a failure leaves empty strings instead of values from an
	// earlier call.
	temperature_F = "";
	temperature_C = "";
	try {

	    JSONParser parser = new JSONParser(); // uses
						// org.json.simple.parser.JSONParser
	    ContainerFactory containerFactory = new ContainerFactory() {	// organizes JSON data in memory
		public List creatArrayContainer() {
		    return new LinkedList();
		}

		public Map createObjectContainer() {
		    return new LinkedHashMap();
		}

	    };

	    
	    // ****** Data ******   {"temp_C": "7", "temp_F": "45", "weatherCode": "122"}
	    Map json = (Map) parser.parse(jsonText, containerFactory);
	    Map data = (Map) json.get("data");
	    
	    
	    // *** Current Condition ***
	    LinkedList currentcondition = (LinkedList) data.get("current_condition"); // json array
	    
	    // Only the first current_condition entry is read; an empty array throws, and the method
	    // returns false.
	    LinkedHashMap values = (LinkedHashMap) currentcondition.get(0); //json object
	    temperature_C = (String) values.get("temp_C");
	    temperature_F = (String) values.get("temp_F");
	    
		
	} catch (Exception e) {
	    System.out.println(e);
	    return false;
	}
	return true;
	
    }
    
    
    /**
     * Expects weather[0].main and main.temp. It returns false when parsing failed.
     */
    public boolean Process_openweathermap(){
   	
   	temperature_F = "";
   	temperature_C = "";
   	// Cleared to null rather than to an empty string, so after a failed call weather_condition
   	// reads null.
   	weather_condition = null;
   	try {

   	    JSONParser parser = new JSONParser(); // uses
   						// org.json.simple.parser.JSONParser
   	    ContainerFactory containerFactory = new ContainerFactory() {	// organizes JSON data in memory
   		public List creatArrayContainer() {
   		    return new LinkedList();
   		}

   		public Map createObjectContainer() {
   		    return new LinkedHashMap();
   		}

   	    };

   	    
   	    Map json = (Map) parser.parse(jsonText, containerFactory);
   	    
   	    // *** Weather Condition ***
   	    LinkedList weatherList = (LinkedList) json.get( "weather" );
   	    // Only the first weather entry is used; getFirst on an empty list throws, and the method
   	    // returns false.
   	    HashMap w = (HashMap) weatherList.getFirst();
   	    
   	    weather_condition = (String) w.get("main");
   	    
   	    // *** Temperature ***
   	    LinkedHashMap values = (LinkedHashMap) json.get("main"); //json object
   	    temperature_C = values.get("temp").toString();
   	    // The cast truncates toward zero instead of rounding: a temp of 7.6 becomes "7", and -3.7
   	    // becomes "-3".
   	    temperature_C = String.format(ClockApp.enLocale, "%d", (int)Double.parseDouble(temperature_C));
   	    // Fahrenheit is computed from the already truncated Celsius integer: "7" gives 32 + 7 *
   	    // 1.8 = 44.6, which is cast down to "44".
   	    temperature_F = String.format(ClockApp.enLocale, "%d", (int)(32.0f + (float)Integer.parseInt(temperature_C) * 1.8f) );    
   		
   	} catch (Exception e) {
   	    System.out.println(e);
   	    return false;
   	}
   	return true;
   	
       }
}
