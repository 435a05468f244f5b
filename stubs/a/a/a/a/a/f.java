// Stand-in for the message bar's manager (obfuscated name); Crouton 1.8.5 queues and shows.
package a.a.a.a.a;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public final class f {

	private static final f instance = new f();

	public static f a() {
		return instance;
	}

	/** Queues the message for showing. */
	public void a(c message) {
		message.crouton.show();
	}

	/** Clears every queued and shown message. */
	public void b() {
		Crouton.cancelAllCroutons();
	}
}
