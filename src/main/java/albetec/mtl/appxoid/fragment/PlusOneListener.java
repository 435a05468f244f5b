/*
 * Handles +1 button taps: while the PlusClient is disconnected, a tap only starts connecting; once
 * connected, the button's intent is launched for a result with request code 0.
 */
package albetec.mtl.appxoid.fragment;

import android.content.Intent;

import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;

final class PlusOneListener implements PlusOneButton.OnPlusOneClickListener {
    final AppDetailsFragment fragment;
    final PlusClient client;

    PlusOneListener(AppDetailsFragment fragment, PlusClient client) {
        this.fragment = fragment;
        this.client = client;
    }

    @Override
    public final void onPlusOneClick(Intent data) {
        if(!client.isConnected()) client.connect();
        else fragment.startActivityForResult(data, 0);
    }
}
