/*
 * Carries one catalogue app between three forms. AppApi fills a new instance from JSON, the Cursor
 * constructor fills one from a stored row, and toContentValues turns it back into column values
 * for writing. Column names match the JSON keys, the additionnal spellings included. Both dates
 * travel as milliseconds in every form.
 */
package albetec.mtl.appxoid.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

/**
 * One application of the catalogue, as the server sends it and as the applications table holds it.
 */
public final class AppInfo {
	public String title;
	public String packageName;
	public String creator;
	public String description;
	public int category;
	public String categoryName;
	public String iconUrl;
	public String image1;
	public String image2;
	public String image3;
	public String image4;
	public String image5;
	public String coverImage;
	public float newPrice;
	public float oldPrice;
	public int likes;
	public int dislikes;
	/** The type: 1 featured, 2 free for a while, 3 discounted, 4 kept. */
	public int listCategory;
	public Date pubDate;
	public Date endOffer;
	public String directUrl;
	public String additionalContent;
	public String additionalContentText;
	public String androidRequired;
	public boolean smartphone;
	public boolean tablet;
	/**
	 * The row id, set only by the Cursor constructor. toContentValues leaves it out, so writes
	 * never set _id from it.
	 */
	public long storedId;

	public AppInfo() {
	}

	/**
	 * Reads the first row of a cursor over the applications table.
	 */
	public AppInfo(final Cursor c) {
		// The result of moveToFirst is not checked, so the cursor must hold at least one row. A
		// column missing from the query makes getColumnIndex return -1.
		c.moveToFirst();
		storedId = c.getLong(c.getColumnIndex("_id"));
		title = c.getString(c.getColumnIndex("title"));
		packageName = c.getString(c.getColumnIndex("pname"));
		creator = c.getString(c.getColumnIndex("creator"));
		description = c.getString(c.getColumnIndex("description"));
		category = c.getInt(c.getColumnIndex("category"));
		categoryName = c.getString(c.getColumnIndex("category_name"));
		iconUrl = c.getString(c.getColumnIndex("icon_url"));
		image1 = c.getString(c.getColumnIndex("img1"));
		image2 = c.getString(c.getColumnIndex("img2"));
		image3 = c.getString(c.getColumnIndex("img3"));
		image4 = c.getString(c.getColumnIndex("img4"));
		image5 = c.getString(c.getColumnIndex("img5"));
		coverImage = c.getString(c.getColumnIndex("cover_image"));
		newPrice = c.getFloat(c.getColumnIndex("new_price"));
		oldPrice = c.getFloat(c.getColumnIndex("old_price"));
		likes = c.getInt(c.getColumnIndex("likes"));
		dislikes = c.getInt(c.getColumnIndex("dislikes"));
		listCategory = c.getInt(c.getColumnIndex("type"));
		// A NULL column gives a null Date, which matches toContentValues leaving null dates out.
		pubDate = c.isNull(c.getColumnIndex("pub_date")) ? null : new Date(c.getLong(c.getColumnIndex("pub_date")));
		endOffer = c.isNull(c.getColumnIndex("end_offer")) ? null : new Date(c.getLong(c.getColumnIndex("end_offer")));
		directUrl = c.getString(c.getColumnIndex("direct_url"));
		additionalContent = c.getString(c.getColumnIndex("additionnal_content"));
		additionalContentText = c.getString(c.getColumnIndex("additionnal_content_unformated"));
		androidRequired = c.getString(c.getColumnIndex("android_required"));
		// Booleans are stored as integers, so any nonzero value reads as true.
		smartphone = c.getInt(c.getColumnIndex("smartphone")) != 0;
		tablet = c.getInt(c.getColumnIndex("tablet")) != 0;
	}

	/**
	 * The applications columns, without already_liked so that a stored vote is kept.
	 */
	public ContentValues toContentValues() {
		final ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("pname", packageName);
		cv.put("creator", creator);
		cv.put("description", description);
		cv.put("category", category);
		cv.put("category_name", categoryName);
		cv.put("icon_url", iconUrl);
		cv.put("img1", image1);
		cv.put("img2", image2);
		cv.put("img3", image3);
		cv.put("img4", image4);
		cv.put("img5", image5);
		cv.put("cover_image", coverImage);
		cv.put("new_price", newPrice);
		cv.put("old_price", oldPrice);
		cv.put("likes", likes);
		cv.put("dislikes", dislikes);
		cv.put("type", listCategory);
		// A null date is omitted rather than put as null. On insert the column takes its default,
		// and on update the stored date stays as it was.
		if (pubDate != null) cv.put("pub_date", pubDate.getTime());
		if (endOffer != null) cv.put("end_offer", endOffer.getTime());
		cv.put("direct_url", directUrl);
		cv.put("additionnal_content", additionalContent);
		cv.put("additionnal_content_unformated", additionalContentText);
		cv.put("android_required", androidRequired);
		// These go in as Boolean values, which SQLite stores as 1 or 0; the Cursor constructor
		// turns them back with != 0.
		cv.put("smartphone", smartphone);
		cv.put("tablet", tablet);
		return cv;
	}
}
