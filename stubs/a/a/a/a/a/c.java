// Stand-in for the message bar's message (obfuscated name): holds a Crouton 1.8.5 Crouton.
package a.a.a.a.a;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public final class c {

	final Crouton crouton;

	private c(Crouton crouton) {
		this.crouton = crouton;
	}

	/** Makes a message with the text in the given style. */
	public static c a(Activity activity, CharSequence text, h style) {
		return new c(Crouton.makeText(activity, text, style.style));
	}
}
