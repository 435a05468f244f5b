/*
 * Registers a user on a background thread by posting seven profile fields as a UTF-8 form to a
 * fixed HTTPS endpoint and reading an integer id from the JSON reply. The listener is called from
 * doInBackground, so onRegistered and onRegisterFailed run on the background thread, not the UI
 * thread. Any exception in the request goes to onRegisterFailed. This includes a network error, a
 * non-success status, a reply without an id, or fewer than seven strings passed to execute. The
 * task's own result is always null.
 */
package albetec.mtl.appxoid.database;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class RegisterUserTask extends AsyncTask<String,String,Void> {
	public final String url = "https://social.dealsapp.example/json/register_user";
	/**
	 * May be null, in which case the outcome is only logged or dropped.
	 */
	RegisterCallback listener;
	
	public RegisterUserTask(RegisterCallback listener){
		this.listener = listener;
	}
	
	@Override
	protected Void doInBackground(String... datas) {
	    return registerUser( datas);
	}
	
	 /**
     * Sends the user information to the server and passes the user id
     * returned by the server to the listener.
     * @param params : email, username, first name, last name,
     *                 profile link, locale, picture
     * @return null
     */
    private  Void registerUser( String... params){
    	HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
    	try {
    		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
    		// params must hold at least seven strings in this order; a shorter array throws
    		// ArrayIndexOutOfBoundsException, which leads to onRegisterFailed.
    		pairs.add(new BasicNameValuePair("email", params[0]));
    		pairs.add(new BasicNameValuePair("username", params[1]));
    		pairs.add(new BasicNameValuePair("first_name", params[2]));
    		pairs.add(new BasicNameValuePair("last_name", params[3]));
    		pairs.add(new BasicNameValuePair("google_plus_link", params[4]));
    		pairs.add(new BasicNameValuePair("locale", params[5]));
    		pairs.add(new BasicNameValuePair("picture", params[6]));

    		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
    		// BasicResponseHandler returns the body as a string for a status below 300 and throws
    		// HttpResponseException otherwise.
    		String result = client.execute(post, new BasicResponseHandler());
    		// getInt throws JSONException when the reply has no id, or an id that cannot be read
    		// as an int.
    		int userId = new JSONObject(result).getInt("id");
    		
    		if(listener!=null) listener.onRegistered(userId);
    	} catch (Exception e) {
    		
    		e.printStackTrace();
    		if(listener!=null) listener.onRegisterFailed();
    	} 
		return null;
    }
}
