/*
 * Keeps one SQLite connection in a static field and runs every read and write of the app-deal data
 * through static methods over three tables: applications, categories and comments. The connection
 * is opened by the constructor, normally through getInstance, and every static method uses it, so
 * one of those must run first; until then the field is null. saveApplication is the write path: it
 * inserts or updates the application row by pname, then links that pname to a category slug.
 * Queries return open cursors that the caller must close, and deleteOldApplications prunes old
 * applications together with their category links and comments.
 */
package albetec.mtl.appxoid.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Date;

public final class ApplicationDatabase{
    /**
     * Shared by all static methods and set by each constructor call, so building a second
     * ApplicationDatabase replaces the connection every method uses.
     */
    private static SQLiteDatabase database = null;
    
    /* Getting Singleton */
    Context context;
    private static ApplicationDatabase instance = null;
	/**
	 * The first call creates the instance with its context; later calls return that same instance
	 * and ignore the context they pass.
	 */
	public static ApplicationDatabase getInstance(Context ctx) {
		if (instance == null) {
			instance = new ApplicationDatabase(ctx);
		}
		return instance;
	}
	
	/**
	 * Creates or opens the database, then save the instance in memory
	 * @param context
	 */
    public ApplicationDatabase(Context context) {
    	final DatabaseHelper databaseHelper = new DatabaseHelper(this,context);
    	this.context = context;
    	// getWritableDatabase makes DatabaseHelper create the tables on a new file, or drop and
    	// rebuild them when the stored schema version is older.
    	database = databaseHelper.getWritableDatabase();
	}
    
	public static  SQLiteDatabase getDatabase(){
	    return database;	    
	}
	
	/* Database manipulations */
    private  static long insertApplication(final AppInfo appInfo) {
    	// Returns the new row id, or -1 when appInfo is null or SQLite rejects the insert. Because
    	// the table is UNIQUE(pname) ON CONFLICT REPLACE, inserting an existing pname replaces
    	// that row and resets already_liked.
    	long i;
		if (appInfo != null) {
			final ContentValues addValue = new ContentValues();
			
			addValue.put("additionnal_content", appInfo.additionalContent);
			addValue.put("additionnal_content_unformated", appInfo.additionalContentText);
			addValue.put("android_required", appInfo.androidRequired);
			addValue.put("description", appInfo.description);
			addValue.put("category", appInfo.category);
			addValue.put("category_name", appInfo.categoryName);
			addValue.put("direct_url", appInfo.directUrl);
			// A null endOffer throws here and is caught, so end_offer is left out and stored as
			// NULL.
			try {
				addValue.put("end_offer",appInfo.endOffer.getTime());
			} catch (NullPointerException e) {
				// Pas de date de fin
			}
			addValue.put("creator",appInfo.creator);
			
			try {
				// A null pubDate leaves pub_date NULL in the row, while only the in-memory object
				// gets the current date. A NULL pub_date matches neither the pub_date >= test in
				// getTodayApplications nor the pub_date <= test in deleteOldApplications.
				addValue.put("pub_date", appInfo.pubDate.getTime());
			} catch (NullPointerException e) {
				appInfo.pubDate = new Date();
				// Pas de date précisée, pour compatibilité
			}

			addValue.put("icon_url", appInfo.iconUrl);
			addValue.put("img1", appInfo.image1);
			addValue.put("img2", appInfo.image2);
			addValue.put("img3", appInfo.image3);
			addValue.put("cover_image", appInfo.coverImage);
			addValue.put("img4", appInfo.image4);
			addValue.put("img5", appInfo.image5);
			addValue.put("new_price", appInfo.newPrice);
			addValue.put("old_price", appInfo.oldPrice);
			addValue.put("pname", appInfo.packageName);
			addValue.put("smartphone",appInfo.smartphone);
			addValue.put("tablet",appInfo.tablet);
			addValue.put("title", appInfo.title);
			addValue.put("type", appInfo.listCategory);
			// updateApplication never writes this column, so an update keeps the user's like
			// state.
			addValue.put("already_liked",0); //Default
			addValue.put("likes", appInfo.likes);
			addValue.put("dislikes", appInfo.dislikes);
			// SQL Insertion
			i = database.insert("applications", null, addValue);
			
		} else {
			i = -1;
		}
		return i;
	}

    private  static long updateApplication(final AppInfo appInfo) {
    	// Returns the number of rows changed, or -1 for a null appInfo.
    	long i;
		if (appInfo != null) {
			final ContentValues values = new ContentValues();
			values.put("additionnal_content", appInfo.additionalContent);
			values.put("additionnal_content_unformated", appInfo.additionalContentText);
			values.put("android_required", appInfo.androidRequired);
			values.put("category_name" , appInfo.categoryName);
			values.put("direct_url" , appInfo.directUrl);
			// Unlike the insert path, a null endOffer here keeps the end_offer already stored.
			try {values.put("end_offer" ,appInfo.endOffer.getTime());} catch (NullPointerException e) {}
			values.put("creator" , appInfo.creator);
			values.put("description" , appInfo.description);
			values.put("category" ,appInfo.category);
			// A null pubDate keeps the stored pub_date.
			if(appInfo.pubDate!=null) 
				values.put("pub_date", appInfo.pubDate.getTime());
			
			values.put("icon_url" , appInfo.iconUrl);
			values.put("img1" , appInfo.image1);
			values.put("img2" , appInfo.image2);
			values.put("img3" , appInfo.image3);
			values.put("img4" , appInfo.image4);
			values.put("img5" , appInfo.image5);
			values.put("cover_image",appInfo.coverImage);
			values.put("new_price" ,appInfo.newPrice);
			values.put("old_price" ,appInfo.oldPrice);
			values.put("pname" ,appInfo.packageName);
			values.put("smartphone",appInfo.smartphone);
			values.put("tablet",appInfo.tablet);
			
			values.put("title" ,appInfo.title);
			values.put("type",appInfo.listCategory);
			values.put("likes",appInfo.likes);
			values.put("dislikes",appInfo.dislikes);
			
			// Matches on pname alone, as the table keeps one row per pname; an app listed under a
			// new type takes that type.
			i = database.update("applications", values, "pname = ?", new String[]{String.valueOf(appInfo.packageName)});
		} else {
			i = -1;
		}
		return i;
	}

    
    public  static int getAlreadyLiked(final String pname,final int type){
		// The value is 0 for no vote, 1 for liked and 2 for disliked, as written by updateLikes.
		// With no matching row the cursor is empty and getInt throws.
		final Cursor c = database.query("applications", new String[]{"already_liked"}, "pname = ? AND type = " +type , new String[]{String.valueOf(pname)}, null, null, null);
		c.moveToFirst();
		
		final int alreadyLiked = c.getInt(c.getColumnIndex("already_liked"));
		c.close();
		return alreadyLiked;
	}
	
    /**
     * @param packageName
     * @param type
     * @param likeDislikeUpdate 1 	for like
     *  				    	2 	for unlike
	 *							-1 	for dislike
	 *							-2 	for undislike 
     * @return number of updated rows
     */
    public  static int updateLikes(final String packageName, final int type,final int likeDislikeUpdate) {
		final ContentValues cv = new ContentValues();
		
		// Any value above 0 other than 2 counts as a like, and any other value, 0 included, counts
		// as a dislike unless it is -2. For example, with likes at 10, a 1 stores 11 and
		// already_liked 1, while a 2 stores 9 and already_liked 0.
		if(likeDislikeUpdate>0){
			final Cursor c = database.query("applications", new String[]{"likes"}, "pname = ? AND type = " +type , new String[]{String.valueOf(packageName)}, null, null, null);
			c.moveToFirst();
			
			final int oldNbLike = c.getInt(c.getColumnIndex("likes"));
			cv.put("likes", (likeDislikeUpdate==2)? oldNbLike-1 : oldNbLike + 1);
			c.close();
			cv.put("already_liked",(likeDislikeUpdate==2)?0:1);
		}else{
			final Cursor c = database.query("applications", new String[]{"dislikes"}, "pname = ? AND type = " +type , new String[]{String.valueOf(packageName)}, null, null, null);
			c.moveToFirst();
			
			final int oldNbDislike = c.getInt(c.getColumnIndex("dislikes"));			
			// For example, with dislikes at 3, a -1 stores 4 and already_liked 2, while a -2
			// stores 2 and already_liked 0.
			cv.put("dislikes", (likeDislikeUpdate==-2)? oldNbDislike-1 : oldNbDislike + 1);
			c.close();

			cv.put("already_liked",(likeDislikeUpdate==-2)?0:2);
		}
		// The count was read by the query above and the new value is written here, as two separate
		// statements.
		return database.update("applications", cv, "pname = ? AND type = " +type, new String[]{String.valueOf(packageName)});
	}
    /**
     * Insertion of a comment
     * @param comment
     */
    public  static void insertComment(final Comment comment) {
		// The UNIQUE(pname, user_id) constraint has no conflict clause, so a second comment by the
		// same user on the same app is rejected. SQLiteDatabase.insert then returns -1, and that
		// value is discarded here.
		final ContentValues addValue = new ContentValues();
		
		addValue.put("date", comment.updated);
		addValue.put("comment", comment.text);
		addValue.put("user_icon", comment.userIcon);
		addValue.put("user_id", comment.userId);
		addValue.put("user_name", comment.userName);
		addValue.put("pname", comment.appPname);
		addValue.put("user_url", comment.userUrl);
		database.insert("comments", null, addValue);
	}
    
    /**
     * Saves everything about an application
     * @param appInfo
     * @param categorySlug
     */
    public  static long saveApplication(final AppInfo appInfo, final String categorySlug){
    	// The result means different things on each path: a new application returns its row id,
    	// for example 42, and an existing one returns the updated row count, normally 1.
    	long result = -1;

    	// The existence check uses pname alone, as updateApplication does.
    	final Cursor c = database.query("applications", null, "pname = ?", new String[]{String.valueOf(appInfo.packageName)}, null, null, null);
    	if(c.getCount()==0){
    		// storedId is filled only when the row is newly inserted.
    		appInfo.storedId = insertApplication(appInfo);
    		result = appInfo.storedId;
    	}else
    		result = updateApplication(appInfo);
    	
    	final String pname = appInfo.packageName;
    	final Cursor p = database.query("categories", null, "pname = ? AND catSlug = ?", new String[]{String.valueOf(pname), String.valueOf(categorySlug)}, null, null, null);
    	// The category link is added only when this pname and slug pair is missing, so saving the
    	// same app again under the same slug adds no row.
    	if(p.getCount()==0){
    		final ContentValues cv = new ContentValues();
    		cv.put("catSlug", categorySlug);
    		cv.put("pname", pname);
    		database.insert("categories", null, cv);    		
    	}
    	p.close();
    	c.close();
    	return result;
    }
    
    /**
     * Applications published since today's date with its hour set to 0
     * @return cursor over the matching applications
     */
    public  static Cursor getTodayApplications(){
		Date d = new Date();
		// The bound is today's midnight, in local time.
		d.setHours(0);
		d.setMinutes(0);
		d.setSeconds(0);
		// setSeconds leaves the milliseconds in place, so they are subtracted here. For example, a
		// call at 14:35:07.250 gives today at 00:00:00.000.
		d.setTime(d.getTime() - d.getTime() % 1000);
		return database.query("applications", null, "pub_date >= ?", new String[]{d.getTime()+""}, null, null, null);
	}
	
    public  static Cursor getApplication(final String pname){
    	// The caller owns the returned cursor and must close it.
    	return database.query("applications", null, "pname =? ", new String[]{pname}, null, null, null, null);
    }
	/**
	 * Queries the database in order to get the applications of one category
	 * @param limit (Limit of cursor result)
	 * @param categorySlug (Category's name)
	 * @param type  (0 for every type above 0, else only that type)
	 * @return cursor over the matching applications, newest first
	 */
    public  static Cursor queryApplicationsByCategory(final String limit, final String categorySlug, final int type){		
		// type and limit are concatenated into the SQL, and only categorySlug is bound. For
		// example, type 0 with limit "20" gives AND a.type > 0 ... LIMIT 20, and type 3 gives AND
		// a.type = 3. Rows carry the columns of both tables, so _id and pname appear twice.
		final StringBuilder sb = new StringBuilder();
		
		sb.append("SELECT * FROM applications a, categories c WHERE a.pname = c.pname ");

		if(type==0){
			sb.append("AND a.type > 0 ");
		}else{
			sb.append("AND a.type = "+type+" ");
		}
		sb.append("AND c.catSlug = ? ORDER BY a.pub_date DESC LIMIT ").
		append(limit).
		append(";");
		
		return database.rawQuery(sb.toString(), new String[]{String.valueOf(categorySlug)});
	}
	


		
	
	public  static Cursor getComments(final String pname){
		// Newest comments come first by their date column.
		return database.query("comments", null, "pname = ?" , new String[]{String.valueOf(pname)}, null, null, "date DESC", null);
		
	}


	public  static Cursor getDirectUrl(final String pname) {
		return database.query("applications", new String[]{"direct_url"}, "pname =? ", new String[]{pname}, null, null, null);
	}

	/**
	 * @param pname
	 * @return number of deleted comments
	 */
	public static long deleteComments(final String pname) {
		// The int count from delete is widened to long.
		return database.delete("comments", "pname = ?", new String[]{String.valueOf(pname)});
	}
	
	/**
	 * Deletes the applications published more than 15 days ago, except those
	 * of type 4, together with their categories and comments.
	 */
	public  static void deleteOldApplications(){
		final Calendar cal = Calendar.getInstance();
        // For a GregorianCalendar, adding to DAY_OF_WEEK moves the date by whole days, so the
        // cutoff is the current time 15 days earlier.
        cal.add(Calendar.DAY_OF_WEEK, -15);
		final String day = "pub_date <= "+cal.getTimeInMillis()+" AND type != 4";
		final Cursor pnames = database.query("applications", new String[]{"pname"}, day, null, null, null, null);
		if(pnames.getCount()>0){
			pnames.moveToFirst();
			do{
				// Category links and comments are removed for each old pname first, because once
				// the application rows are gone the list of pnames is lost.
				database.delete("categories", "pname = ?", new String[]{String.valueOf(pnames.getString(pnames.getColumnIndex("pname")))});
				database.delete("comments", "pname = ?", new String[]{String.valueOf(pnames.getString(pnames.getColumnIndex("pname")))});
			} while (pnames.moveToNext());
			// cal is not read again, so this delete uses the same cutoff as the query that listed
			// the pnames.
			database.delete("applications", "pub_date <= "+cal.getTimeInMillis()+" AND type != 4", null);
		}
		pnames.close();
	}

	
}
