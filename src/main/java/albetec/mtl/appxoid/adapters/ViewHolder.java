/*
 * Holds the child views of one app column plus its cursor position and list row. AppsListAdapter
 * binds data through it without repeating findViewById, and the adapter field records the creating
 * adapter.
 */
package albetec.mtl.appxoid.adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.senab.bitmapcache.CacheableImageView;

public final class ViewHolder {
	public int tagId;
	public int position;
	public TextView nameView;
	public TextView categoryView;
	public TextView priceView;
	public TextView additionalView;
	public ViewGroup backgroundView;
	public CacheableImageView iconView;
	final AppsListAdapter adapter;

	public ViewHolder(AppsListAdapter adapter) {
		this.adapter = adapter;
	}
}
