// Stand-in for the message bar's style (obfuscated name): wraps a Crouton 1.8.5 Style.
package a.a.a.a.a;

import de.keyboardsurfer.android.widget.crouton.Style;

public final class h {

	/** The alert style. */
	public static final h a = new h(Style.ALERT);

	final Style style;

	private h(Style style) {
		this.style = style;
	}
}
