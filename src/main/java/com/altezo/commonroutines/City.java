/*
 * Holds one city's name, country, coordinates and time zone; toString gives the "City, Country"
 * label that list adapters display.
 */
package com.altezo.commonroutines;

public class City    
{
	public String cityName;
	public double longi;
	public double lati;
	public double timezone;
	public String countryName;
	
    @Override
    public String toString() {
       return cityName + ", " + countryName;
    }

}
