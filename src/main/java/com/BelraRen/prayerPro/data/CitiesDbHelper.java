package com.BelraRen.prayerPro.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.BelraRen.prayerPro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The constructor copies R.raw.cities_seperated into place when no openable file exists at
 * databasePath.
 */
public class CitiesDbHelper extends SQLiteOpenHelper {
	Context context;
	String databasePath,dbName;
	
	public CitiesDbHelper(Context context) {
		super(context, "cities_seperated.sqlite", null, 1);
		this.context = context;
		// Must name the same file as the super() call and CityRepository.dbName.
		databasePath = context.getDatabasePath("cities_seperated.sqlite").getPath();
		dbName = "cities_seperated";
		boolean  dbExist = databaseExists();
		if (!dbExist){
		// Creates the databases directory and an empty file for copyDatabase to overwrite, closed
		// first so that no connection or journal of the empty file outlives the copy.
		this.getReadableDatabase();
		this.close();
		// A failed copy is only logged, and the constructor returns normally.
		copyDatabase();
		}
		
	}
	
	private boolean databaseExists() {
		SQLiteDatabase checkDB = null;
		try{
			// Existence means "opens read-write". A failed open is treated as absent.
			checkDB = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
		}catch(SQLException e){
			//database doesn't exist  
		}
		
		if(checkDB != null){
			checkDB.close();
		}
		return checkDB != null;
	}
	
	
	
	void copyDatabase(){
		try{
			File f = new File(databasePath);
			//Open your local db as the input stream  
			InputStream input=context.getResources().openRawResource(R.raw.cities_seperated);
			
			//Open the empty db as the output stream  
			OutputStream output = new FileOutputStream(f);
			//Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024]; 

			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = input.read(buffer)) > 0)
			{
				output.write(buffer, 0, length);
			}
			//Close the streams
			input.close();
			output.close();
		}catch(IOException e){
			Log.d("error copying database",e+"");
		}
		}


	/**
	 * Schema and data come only from the bundled file, so onCreate and onUpgrade do nothing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
