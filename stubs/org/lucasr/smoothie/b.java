// Stand-in for Smoothie's item loader (org.lucasr.smoothie, not served; obfuscated name): tells
// ItemManager how to load the parts of a list row.
package org.lucasr.smoothie;

import android.view.View;
import android.widget.Adapter;

public abstract class b {

	/** The row's load parameters; main thread. */
	public abstract Object a(Adapter adapter, int position);

	/** A part from memory, or null; main thread. */
	public abstract Object a(Object params, int part);

	/** A part loaded from wherever it is, or null; a pool thread. */
	public abstract Object b(Object params, int part);

	/** Parts per row. */
	public abstract int a();

	/** Shows a loaded part on the row's view; main thread. */
	public abstract void a(View view, Object result, int part, boolean fromMemory);
}
