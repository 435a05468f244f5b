/*
 * Runs once, on the first global layout after translucent bars are turned on. It unregisters
 * itself, then gives the first child of the content frame a full-size layout whose top margin is
 * the action bar height plus the status bar height, so the content starts below both bars.
 */
package albetec.mtl.appxoid.activities;

import android.os.Build;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import albetec.mtl.appxoid.util.AppUtils;

final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final DrawerActivity activity;
	
	GlobalLayoutListener(DrawerActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout() {
		// The removal method was renamed in Jelly Bean; older releases get the deprecated name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}

		FrameLayout.LayoutParams params =
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, 
			    		FrameLayout.LayoutParams.MATCH_PARENT);
		TypedValue typedValue = new TypedValue();
		int abHeight = 0;
		// If the theme does not resolve actionBarSize, the height stays 0 and only the status bar
		// is cleared; for example, 56 dp at a density of 2.0 resolves to 112 px.
		if (activity.getTheme().resolveAttribute(
				android.R.attr.actionBarSize, typedValue, true)) {
			abHeight = TypedValue.complexToDimensionPixelSize(
					typedValue.data, activity.getResources().getDisplayMetrics());
		}
		params.setMargins(0, abHeight + AppUtils.getStatusBarHeight(activity), 0, 0);
	    ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		root.getChildAt(0).setLayoutParams(params);
	}
}
