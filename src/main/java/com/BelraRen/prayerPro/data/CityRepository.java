/*
 * Reads continents, countries and cities from the bundled cities database into plain Continent,
 * Country and City arrays. The constructor builds CitiesDbHelper so that the bundled file is
 * copied into the app's databases directory before anything opens it by name. Each query method
 * reopens the shared database field, runs one query, fills an array sized from the cursor's row
 * count, then closes the cursor and the database. Countries are filtered by continent code, and
 * cities live in one table per country, named city_ plus the country code. Methods return null
 * when no row matches.
 */
package com.BelraRen.prayerPro.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CityRepository {
 CitiesDbHelper helper ;
 Context context;
 /**
  * Same file name the helper copies to, so openOrCreateDatabase opens the copied data.
  */
 String dbName="cities_seperated.sqlite";
 /**
  * Reassigned by every query method and closed again before a normal return.
  */
 SQLiteDatabase database; 
	public CityRepository(Context context) {
		// Constructing the helper copies the bundled database if it cannot be opened yet, which
		// must happen before any openOrCreateDatabase call below.
		helper = new CitiesDbHelper(context);
		database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null); 
		this.context=context;
		database.close();
	}
	
	/**
	 * Returns every country whose Continent_Code equals the argument, with the code bound as a
	 * parameter. There is no try block here, so a database error reaches the caller, unlike the
	 * city methods.
	 */
	public Country[] getCountriesByContinent(String continentCode){
		Country[] countries=null;
		database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null); 
		String query="select * from Countries where Continent_Code=? ;";
		Cursor cur =database.rawQuery(query, new String[]{String.valueOf(continentCode)});
		if (cur.getCount()!=0){
			// The array is sized from getCount, and the loop advances the cursor once per slot, so
			// every slot gets one row.
			countries= new Country[cur.getCount()];
			if(cur.moveToFirst())
				for (int i = 0; i <countries.length; i++) {
					countries[i]=new Country();
					countries[i].code=cur.getString(cur.getColumnIndex("Code"));
					countries[i].continentCode=cur.getString(cur.getColumnIndex("Continent_Code"));
					// dls, mazhab and way are read as integers and copied unchanged.
					countries[i].dls= cur.getInt(cur.getColumnIndex("dls"));
					countries[i].mazhab=cur.getInt(cur.getColumnIndex("mazhab"));
					countries[i].way=cur.getInt(cur.getColumnIndex("way"));
					countries[i].englishName=cur.getString(cur.getColumnIndex("En_Name"));
					countries[i].arabicName=cur.getString(cur.getColumnIndex("Ar_Name"));
					countries[i].englishFullName=cur.getString(cur.getColumnIndex("En_Full_Name"));
					cur.moveToNext();
				}
			// The cursor and database are closed on both branches, so each call leaves no
			// connection open.
			cur.close();
			database.close();
		}else{
			cur.close();
			database.close();
		}
		return countries;
	}
	
	/**
	 * Returns all rows of Continents, with the code and both names, or null if the table is empty.
	 */
	public Continent[] getContinents(){
		Continent[] continents=null;
		database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null); 
		String query="select * from Continents;";
		Cursor cur =database.rawQuery(query, null);
		if (cur.getCount()!=0){
			continents= new Continent[cur.getCount()];
			if(cur.moveToFirst())
				for (int i = 0; i <continents.length; i++) {
					continents[i]=new Continent();
					continents[i].code=cur.getString(cur.getColumnIndex("Code"));
					continents[i].englishName=cur.getString(cur.getColumnIndex("En_Name"));
					continents[i].arabicName=cur.getString(cur.getColumnIndex("Ar_Name"));
					cur.moveToNext();
				}
			cur.close();
			database.close();
		}else{
			cur.close();
			database.close();
		}
		return continents;
	}

	/**
	 * Table names cannot be bound as SQL parameters, so the country code is concatenated into the
	 * name: code ab queries city_ab.
	 */
	public City[] getCities(String country){
		City[] cities=null;
		try{
			database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null); 
		String query="select * from city_"+country+" ;";
		Cursor cur =database.rawQuery(query, null);
		if (cur.getCount()!=0){
			cities= new City[cur.getCount()];
			if(cur.moveToFirst())
				for (int i = 0; i <cities.length; i++) {
					cities[i]=new City();
					cities[i].locId= cur.getInt(cur.getColumnIndex("locId"));
					cities[i].latitude=cur.getFloat(cur.getColumnIndex("latitude"));
					cities[i].longitude=cur.getFloat(cur.getColumnIndex("longitude"));
					cities[i].timeZone=cur.getInt(cur.getColumnIndex("time_zone"));
					cities[i].city=cur.getString(cur.getColumnIndex("city"));
					cities[i].arabicName=cur.getString(cur.getColumnIndex("arabic_name"));
					cities[i].country=cur.getString(cur.getColumnIndex("country"));
					cities[i].region=cur.getInt(cur.getColumnIndex("region"));
					cur.moveToNext();
				}
			
			
		}
		cur.close();
		database.close();
		}catch(Exception e){
			// Any error, such as a missing city table for the code, is logged, and the method
			// returns what cities holds: null, or an array whose unread slots stay null.
			Log.d("tag2","error_in_database="+e.getMessage());
			
		}
		return cities;
	}
	/**
	 * Matches countries of one continent whose Ar_Name starts with the prefix; prefix ab becomes
	 * the pattern ab%. Characters % and _ inside the prefix act as LIKE wildcards.
	 */
	public Country[]  searchCountriesByArabicPrefix(String continentCode,String prefix){
		Country[] countries=null;
		database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null); 
		String query="select * from Countries where Continent_Code=? AND Ar_Name LIKE ?  ;";
		Cursor cur =database.rawQuery(query, new String[]{String.valueOf(continentCode), prefix+"%"});
		if (cur.getCount()!=0){
			countries= new Country[cur.getCount()];
			if(cur.moveToFirst())
				for (int i = 0; i < countries.length; i++) {
					countries[i]=new Country();
					countries[i].code=cur.getString(cur.getColumnIndex("Code"));
					countries[i].continentCode=cur.getString(cur.getColumnIndex("Continent_Code"));
					countries[i].dls= cur.getInt(cur.getColumnIndex("dls"));
					countries[i].mazhab=cur.getInt(cur.getColumnIndex("mazhab"));
					countries[i].way=cur.getInt(cur.getColumnIndex("way"));
					countries[i].englishName=cur.getString(cur.getColumnIndex("En_Name"));
					countries[i].arabicName=cur.getString(cur.getColumnIndex("Ar_Name"));
					countries[i].englishFullName=cur.getString(cur.getColumnIndex("En_Full_Name"));
					cur.moveToNext();
				}
			
			cur.close();
			database.close();
		}else{
			cur.close();
			database.close();
		}
		return countries;
	}
	
	
	/**
	 * Same as the Arabic search but on En_Name; SQLite's built-in LIKE ignores case only for ASCII
	 * letters, so ab also matches Ab.
	 */
	public Country[]  searchCountriesByEnglishPrefix(String continentCode,String prefix){
		Country[] countries=null;
		database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null); 
		String query="select * from Countries where Continent_Code=? and En_Name LIKE ?  ;";
		Cursor cur =database.rawQuery(query, new String[]{String.valueOf(continentCode), prefix+"%"});
		if (cur.getCount()!=0){
			countries= new Country[cur.getCount()];
			if(cur.moveToFirst())
				for (int i = 0; i < countries.length; i++) {
					countries[i]=new Country();
					countries[i].code=cur.getString(cur.getColumnIndex("Code"));
					countries[i].continentCode=cur.getString(cur.getColumnIndex("Continent_Code"));
					countries[i].dls= cur.getInt(cur.getColumnIndex("dls"));
					countries[i].mazhab=cur.getInt(cur.getColumnIndex("mazhab"));
					countries[i].way=cur.getInt(cur.getColumnIndex("way"));
					countries[i].englishName=cur.getString(cur.getColumnIndex("En_Name"));
					countries[i].arabicName=cur.getString(cur.getColumnIndex("Ar_Name"));
					countries[i].englishFullName=cur.getString(cur.getColumnIndex("En_Full_Name"));
					cur.moveToNext();
				}
				cur.close();
			database.close();
		}else{
			cur.close();
			database.close();
		}
		return countries;
	}
	/**
	 * The pattern starts with a space, so prefix ab becomes " ab%" and matches only arabic_name
	 * values that begin with a space before the prefix.
	 */
	public City[] searchCitiesByArabicPrefix(String country,String prefix){
			City[] cities=null;
			try{
				database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null); 
			// As in getCities, the table name is built from the country code, while the prefix is
			// bound.
			String query="select * from city_"+country+" where arabic_name LIKE ? ;";
			Cursor cur =database.rawQuery(query, new String[]{" "+prefix+"%"});
			
			if (cur.getCount()!=0){
				cities= new City[cur.getCount()];
				if(cur.moveToFirst())
					for (int i = 0; i <cities.length; i++) {
						cities[i]=new City();
						cities[i].locId= cur.getInt(cur.getColumnIndex("locId"));
						cities[i].latitude=cur.getFloat(cur.getColumnIndex("latitude"));
						cities[i].longitude=cur.getFloat(cur.getColumnIndex("longitude"));
						cities[i].timeZone=cur.getInt(cur.getColumnIndex("time_zone"));
						cities[i].city=cur.getString(cur.getColumnIndex("city"));
						cities[i].arabicName=cur.getString(cur.getColumnIndex("arabic_name"));
						cities[i].country=cur.getString(cur.getColumnIndex("country"));
						cities[i].region=cur.getInt(cur.getColumnIndex("region"));
						cur.moveToNext();
					}
				
				
			}
			cur.close();
			database.close();
			}catch(Exception e){
				// Errors are logged and swallowed, as in getCities.
				Log.d("tag2","error_in_database="+e.getMessage());
				
			}
			return cities;
		}
	
	/**
	 * City search on the English city column with the pattern prefix plus %, with no leading
	 * space, so ab becomes ab%.
	 */
	public City[] searchCitiesByEnglishPrefix(String country,String prefix){
		City[] cities=null;
		try{
			database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null); 
		String query="select * from city_"+country+" where city LIKE ? ;";
		Cursor cur =database.rawQuery(query, new String[]{prefix+"%"});
		
		if (cur.getCount()!=0){
			cities= new City[cur.getCount()];
			if(cur.moveToFirst())
				for (int i = 0; i <cities.length; i++) {
					cities[i]=new City();
					cities[i].locId= cur.getInt(cur.getColumnIndex("locId"));
					cities[i].latitude=cur.getFloat(cur.getColumnIndex("latitude"));
					cities[i].longitude=cur.getFloat(cur.getColumnIndex("longitude"));
					cities[i].timeZone=cur.getInt(cur.getColumnIndex("time_zone"));
					cities[i].city=cur.getString(cur.getColumnIndex("city"));
					cities[i].arabicName=cur.getString(cur.getColumnIndex("arabic_name"));
					cities[i].country=cur.getString(cur.getColumnIndex("country"));
					cities[i].region=cur.getInt(cur.getColumnIndex("region"));
					cur.moveToNext();
				}			
		}
		cur.close();
		database.close();
		}catch(Exception e){
			// Same error handling as getCities: the error is logged, then null or a partly filled
			// array is returned.
			Log.d("tag2","error_in_database="+e.getMessage());
		}
		return cities;
	}
	
}
