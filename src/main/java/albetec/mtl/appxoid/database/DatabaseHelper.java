/*
 * Opens the file appxoid.db at schema version 6, creates the applications, categories and comments
 * tables on first open, and rebuilds them on any upgrade. SQLiteOpenHelper calls onCreate or
 * onUpgrade when ApplicationDatabase asks for a writable database. Each upgrade drops the existing
 * tables and recreates the current schema, so all stored rows are lost. The UNIQUE clauses shape
 * the writes: applications keeps one row per pname and categories one row per slug and pname pair,
 * both replacing on conflict, while comments reject a second row for the same pname and user_id.
 */
package albetec.mtl.appxoid.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates and upgrades the application database.
 */
final class DatabaseHelper extends SQLiteOpenHelper {
	final ApplicationDatabase owner;
    public DatabaseHelper(final ApplicationDatabase owner,final Context context) {
    	// Raising this version number makes the next open run onUpgrade and wipe the stored data.
    	super(context, "appxoid.db", null, 6);
    	this.owner = owner;
	}

    
	@Override
	public final void onCreate(final SQLiteDatabase db) {
    	
        // With ON CONFLICT REPLACE, inserting an existing pname deletes the old row and adds a new
        // one with a new _id.
        db.execSQL("CREATE TABLE applications ("
        		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                +"category NUMERIC,"
                +"category_name TEXT,"
                +"creator TEXT,"
                +"android_required TEXT,"
                +"description TEXT,"
                +"title TEXT,"
                +"pname TEXT,"
                +"additionnal_content TEXT," 
                +"additionnal_content_unformated TEXT," 
                +"cover_image TEXT,"
                +"new_price FLOAT,"
                +"old_price FLOAT,"
                +"likes NUMERIC,"
			    +"dislikes NUMERIC,"
			    +"already_liked NUMERIC,"
                +"icon_url TEXT,"
                +"direct_url TEXT,"
                +"img1 TEXT,"
                +"img2 TEXT,"
                +"img3 TEXT,"
                +"img4 TEXT,"
                +"img5 TEXT,"
                +"type NUMERIC,"
                +"pub_date NUMERIC,"
			    +"end_offer NUMERIC,"
			    +"smartphone BOOLEAN,"
                +"tablet BOOLEAN,"
			    +" UNIQUE(pname) ON CONFLICT REPLACE"
                +");");

        db.execSQL("CREATE TABLE categories ("
        		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"      
        		+"pname TEXT,"
			    +"catSlug TEXT,"
			    +" UNIQUE(catSlug,pname) ON CONFLICT REPLACE"
        		+");");
        
        // This UNIQUE clause has no conflict action, so SQLite's default ABORT rejects a duplicate
        // pname and user_id pair.
        db.execSQL("CREATE TABLE comments ("
        		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
        		+"pname TEXT,"
        		+"date NUMERIC,"
        		+"user_icon TEXT,"
        		+"comment TEXT,"
        		+"user_url TEXT,"
        		+"user_name TEXT,"
        		+"user_id TEXT,"
				+" UNIQUE (pname,user_id));");
    }

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// A version-1 database loses only table_applications; every other old version drops all
		// three tables before onCreate rebuilds them.
		if(oldVersion == 1){
			db.execSQL("DROP TABLE IF EXISTS table_applications");
		}else{
        	db.execSQL("DROP TABLE IF EXISTS applications"); 
        	db.execSQL("DROP TABLE IF EXISTS categories");
        	db.execSQL("DROP TABLE IF EXISTS comments");
        }
        onCreate(db);
    }
}
