/*
 * Reads rows of the bundled azkar database into Zekr objects, opening and closing the database on
 * each call.
 */
package com.BelraRen.prayerPro.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AzkarRepository {
AzkarDbHelper helper ;
Context context;
String dbName="azkar.sqlite";
SQLiteDatabase database; 
	public AzkarRepository(Context context) {
		// Building the helper first copies the bundled file into place when it is missing;
		// otherwise openOrCreateDatabase would create an empty database under the same name.
		helper = new AzkarDbHelper(context);
		database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null); 
		this.context=context;
		database.close();	
	}

	public Zekr[] loadAzkarByType(int typeId){
		Zekr[] azkar=null;
		try{
			database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null); 
		String query="select * from Azkar where TypeID='"+typeId+"'; ";
		Cursor cur =database.rawQuery(query, null);
		if (cur.getCount()!=0){
			azkar= new Zekr[cur.getCount()];
			if(cur.moveToFirst())
				for (int i = 0; i <azkar.length; i++) {
					azkar[i]=new Zekr();
					azkar[i].id= cur.getInt(cur.getColumnIndex("ZekrID"));
					azkar[i].repeatCount=cur.getInt(cur.getColumnIndex("ZekrNoOfRep"));
					azkar[i].content=cur.getString(cur.getColumnIndex("ZekrContent"));
					azkar[i].virtue=cur.getString(cur.getColumnIndex("Fadl"));
					cur.moveToNext();
				}
			
			
		}
		
		cur.close();
		database.close();
		}catch(Exception e){
			
		}
		// Returns null when no row has that TypeID, or when the open or query throws; errors are
		// swallowed.
		return azkar;
	}
}
