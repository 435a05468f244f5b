/*
 * Drawer-based screen that shows a bundled HTML about page in a single-column web view. It
 * inflates its own options menu and closes when the home item is tapped.
 */
package albetec.mtl.appxoid.activities;

import android.os.Bundle;
import android.webkit.WebSettings;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import albetec.mtl.appxoid.R;

import uk.co.androidalliance.edgeeffectoverride.WebView;

public class AboutActivity extends DrawerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initContent(savedInstanceState, true);

		WebView webview = new WebView(this);
	    webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    // Loads the page from the APK assets folder, so no network is needed.
	    webview.loadUrl("file:///android_asset/about.html");
	    // Sets the web view as the whole content view, after initContent has run.
	    setContentView(webview);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.about, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home item finishes the activity instead of navigating to a parent
            // screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
