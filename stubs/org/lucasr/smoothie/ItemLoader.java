// Stand-in for Smoothie's ItemLoader (org.lucasr.smoothie, not served): tells ItemManager how to
// load the parts of a list row.
package org.lucasr.smoothie;

import android.view.View;
import android.widget.Adapter;

public abstract class ItemLoader {

	/** The row's load parameters; main thread. */
	public abstract Object getItemParams(Adapter adapter, int position);

	/** A part from memory, or null; main thread. */
	public abstract Object loadItemPartFromMemory(Object params, int part);

	/** A part loaded from wherever it is, or null; a pool thread. */
	public abstract Object loadItemPart(Object params, int part);

	/** Parts per row. */
	public abstract int getItemPartCount();

	/** Shows a loaded part on the row's view; main thread. */
	public abstract void displayItemPart(View view, Object result, int part, boolean fromMemory);
}
