/*
 * Shows the bundled about.html page in a WebView inside a dialog, with a titled header and a close
 * button that dismisses it.
 */
package albetec.mtl.appxoid.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.ui.fonts.RobotoButton;

import uk.co.androidalliance.edgeeffectoverride.WebView;

public final class AboutFragment extends DialogFragment implements android.view.View.OnClickListener {
	private WebView webView;
 private RobotoButton closeButton;


 @Override
 public final View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
  View view = inflater.inflate(R.layout.about, null);
  webView = (WebView) view.findViewById(R.id.webview);
  closeButton = (RobotoButton) view.findViewById(R.id.closeRate);
  // The button may be absent from some layout variants, so the click listener is only set when it
  // is found.
  if (closeButton != null) {
   closeButton.setOnClickListener(this);
  }
  // getDialog() is null when the fragment is embedded rather than shown as a dialog, in which case
  // no title is set.
  if (getDialog() != null) {
   getDialog().setTitle(getString(R.string.about));
  }
  return view;
 }

 @Override
 public final void onActivityCreated(final Bundle savedInstanceState) {
  super.onActivityCreated(savedInstanceState);
  // The page loads here, after onCreateView has assigned webView.
  webView.loadUrl("file:///android_asset/about.html");
 }

 @Override
 public final void onClick(View v) {
  // closeRate is the only view that registers this listener; other ids are ignored.
  switch (v.getId()) {
  case R.id.closeRate:
   dismiss();
   break;
  default:
   break;
  }

 }
}
