package com.BelraRen.prayerPro.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.BelraRen.prayerPro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AzkarDbHelper extends SQLiteOpenHelper{

	Context context;
	String databasePath,dbName;
	/**
	 * The constructor copies the bundled raw database into place when no openable file exists at
	 * databasePath.
	 */
	public AzkarDbHelper(Context context) {
		super(context, "azkar.sqlite", null, 1);
		this.context = context;
		try{
		// Must name the same file as the super() call and AzkarRepository.dbName.
		databasePath = context.getDatabasePath("azkar.sqlite").getPath();
		dbName = "azkar";
		boolean  dbExist = databaseExists();
		if (!dbExist){
			
			// Creates the databases directory and an empty file for the copy below to overwrite,
			// closed first so that no connection or journal of the empty file outlives the copy.
			this.getReadableDatabase();
			this.close();
			try {
				copyDatabase();
			} catch (IOException e) {
				// Error is not an Exception, so the outer catch does not stop it.
				throw new Error("Error copying database");
			}
		}
		
		}catch(Exception ex) {
		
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
	
	
	
	/**
	 * Overwrites databasePath with R.raw.azkar byte for byte.
	 */
	void copyDatabase() throws IOException {
			File f = new File(databasePath);
			//Open your local db as the input stream  
			InputStream input=context.getResources().openRawResource(R.raw.azkar);
			
			//Open the empty db as the output stream  
			OutputStream output = new FileOutputStream(f);
			//Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024]; 

			int length;
			while ((length = input.read(buffer)) > 0)
			{
				output.write(buffer, 0, length);
			}
			//Close the streams
			input.close();
			output.close();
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
