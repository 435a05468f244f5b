/*
 * Builds request URLs under one base address, sends GET or form POST requests through a new Apache
 * HTTP client each time, and turns the JSON array replies into AppInfo or Comment objects.
 * fetchApps and fetchComments both go through download, while post serves PostCommentTask and
 * TrackingTask. BasicResponseHandler hands back the body as a string. A body that is not a JSON
 * array makes the JSONArray constructor throw, so a caller gets either a whole result or an
 * exception.
 */
package albetec.mtl.appxoid.database;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks JSON with the server. Every failure, a status of 300 or above included, is thrown to the
 * caller.
 */
public final class AppApi {
	static final String url = "http://social.appcatalog.example/json/";

	private AppApi() {
	}

	/**
	 * One page of 21 apps, newest first.
	 * @param page first page is 1
	 * @param category category slug, "" for all
	 * @param type 0 for every type above 0, else only that type
	 */
	public static ArrayList<AppInfo> fetchApps(final int page, final String category, final int type) throws IOException, JSONException {
		// The category is URL-encoded, so a slug holding spaces or & stays one parameter. For
		// example, page 2 with an empty category and type 0 requests apps?page=2&category=&type=0.
		final JSONArray array = new JSONArray(download(url + "apps?page=" + page + "&category="
				+ URLEncoder.encode(category, "UTF-8") + "&type=" + type));
		final ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		for (int i = 0; i != array.length(); i++) {
			final JSONObject o = array.getJSONObject(i);
			final AppInfo app = new AppInfo();
			// title, pname and type are read with get, so a missing key throws JSONException and
			// fails the whole page. The opt reads give an empty string, 0 or the stated default
			// instead.
			app.title = o.getString("title");
			app.packageName = o.getString("pname");
			app.creator = o.optString("creator");
			app.description = o.optString("description");
			app.category = o.optInt("category");
			app.categoryName = o.optString("category_name");
			app.iconUrl = o.optString("icon_url");
			app.image1 = o.optString("img1");
			app.image2 = o.optString("img2");
			app.image3 = o.optString("img3");
			app.image4 = o.optString("img4");
			app.image5 = o.optString("img5");
			app.coverImage = o.optString("cover_image");
			// A missing price becomes 0, and each price is narrowed from double to float.
			app.newPrice = (float) o.optDouble("new_price", 0);
			app.oldPrice = (float) o.optDouble("old_price", 0);
			app.likes = o.optInt("likes");
			app.dislikes = o.optInt("dislikes");
			app.listCategory = o.getInt("type");
			// Dates arrive as milliseconds; a missing key leaves the date null rather than epoch.
			app.pubDate = o.has("pub_date") ? new Date(o.getLong("pub_date")) : null;
			app.endOffer = o.has("end_offer") ? new Date(o.getLong("end_offer")) : null;
			app.directUrl = o.optString("direct_url");
			app.additionalContent = o.optString("additionnal_content");
			app.additionalContentText = o.optString("additionnal_content_unformated");
			app.androidRequired = o.optString("android_required");
			// A missing flag counts as true, so the app is taken to suit both device kinds.
			app.smartphone = o.optBoolean("smartphone", true);
			app.tablet = o.optBoolean("tablet", true);
			apps.add(app);
		}
		return apps;
	}

	/**
	 * The comments on one app, newest first.
	 */
	public static Comment[] fetchComments(final String pname) throws IOException, JSONException {
		final JSONArray array = new JSONArray(download(url + "comments?pname=" + URLEncoder.encode(pname, "UTF-8")));
		// The array is sized from the reply, so an empty reply gives an empty array rather than
		// null. Each comment carries the requested pname, not one taken from the server.
		final Comment[] comments = new Comment[array.length()];
		for (int i = 0; i != comments.length; i++) {
			final JSONObject o = array.getJSONObject(i);
			comments[i] = new Comment();
			comments[i].appPname = pname;
			comments[i].updated = o.getLong("date");
			comments[i].text = o.getString("comment");
			comments[i].userId = o.getString("user_id");
			comments[i].userName = o.optString("user_name");
			comments[i].userIcon = o.optString("user_icon");
			comments[i].userUrl = o.optString("user_url");
		}
		return comments;
	}

	/**
	 * The body of a GET on the url.
	 */
	public static String download(final String url) throws IOException {
		final HttpClient client = new DefaultHttpClient();
		return client.execute(new HttpGet(url), new BasicResponseHandler());
	}

	/**
	 * Posts form fields to a path under the json url and returns the body.
	 */
	static String post(final String path, final List<NameValuePair> pairs) throws IOException {
		final HttpClient client = new DefaultHttpClient();
		final HttpPost post = new HttpPost(url + path);
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return client.execute(post, new BasicResponseHandler());
	}
}
