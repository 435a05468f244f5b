/*
 * List adapter that turns rows of ListEntry arrays into three kinds of items: date separators, app
 * rows with one or two columns read from a shared Cursor, and one footer after the last row. Each
 * entry's position is a cursor row index, so the cursor is moved before every read. getItem
 * returns a row's pair of icon URLs, which BitmapItemLoader reads through getItemParams.
 * updateData swaps rows and cursor together and refreshes the list.
 */
package albetec.mtl.appxoid.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.util.AppUtils;

import java.util.ArrayList;

import uk.co.senab.bitmapcache.CacheableImageView;

public final class AppsListAdapter extends BaseAdapter {

	/**
	 * True when the is_smartphone resource is false. Tablets mark price with an icon instead of a
	 * row background and skip the additional text.
	 */
	private boolean isTablet;
	private Context context;
	private View.OnClickListener clickListener;

	/**
	 * Each element is one row: entry 0 decides the type, and entry 1, if present, fills the second
	 * column.
	 */
	public ArrayList<ListEntry[]> rows;
	/**
	 * Shared cursor; every read moves it first, so its position between calls carries no meaning.
	 */
	public Cursor cursor;

	public AppsListAdapter(ArrayList<ListEntry[]> rows, Cursor cursor, Context context, View.OnClickListener clickListener) {
		this.rows = rows;
		this.cursor = cursor;
		this.context = context;
		this.clickListener = clickListener;
		this.isTablet = !context.getResources().getBoolean(R.bool.is_smartphone);
	}

	public final void updateData(ArrayList<ListEntry[]> rows, Cursor cursor) {
		this.rows = rows;
		this.cursor = cursor;
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// One extra slot for the footer; with no rows the list shows only the footer.
		return rows.size() + 1;
	}
	
	@Override
	public final int getViewTypeCount() {
        // Types 0 and 1 match the ListEntry constants, and 2 is the footer.
        return 3;
    }

	@Override
	public final int getItemViewType(int position) {
		// Example: with 4 rows, getCount is 5, so position 4 is the footer.
		if (position == getCount() - 1) {
			return 2; // Last item is footer
		} else {
			return rows.get(position)[0].type;
		}
	}

	@Override
	public final Object getItem(int position) {
		return getIconUrls(position);
	}

	/**
	 * Always returns two URLs, using empty strings for separators, a missing second column or any
	 * failure. The footer position makes rows.get throw, and the outer catch handles it.
	 */
	private String[] getIconUrls(int position) {
		String[] icons;
		try {
			switch (rows.get(position)[0].type) {
				default: 
					// The default branch covers element rows; the cursor must be moved before each
					// read.
					cursor.moveToPosition(rows.get(position)[0].position);
					icons = new String[2];
					icons[0] = cursor.getString(cursor.getColumnIndex("icon_url"));
					try {
						cursor.moveToPosition(rows.get(position)[1].position);
						icons[1] = cursor.getString(cursor.getColumnIndex("icon_url"));
					} catch (Exception e) {
						icons[1] = "";
					}
					break;
				case ListEntry.TYPE_LIST_DATE_SEPARATOR:
				case 2:
					icons = new String[2];
					icons[0] = "";
					icons[1] = "";
					break;
			}
		} catch (Exception e) {
			icons = new String[2];
			icons[0] = "";
			icons[1] = "";
		}
		return icons;
	}

	@Override
	public final long getItemId(int position) {
		// Ids are not used; every row returns 0.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Three branches by view type: separators, element rows, and otherwise the footer. The
		// footer reuses a recycled view only when its id is footer and otherwise inflates the
		// bottom layout. The separator cast requires the separator layout's root to be a TextView.
		if (getItemViewType(position) == ListEntry.TYPE_LIST_DATE_SEPARATOR) {
			// Date separator
			if (view == null || !(view instanceof TextView)) {
				view = LayoutInflater.from(context).inflate(R.layout.list_apps_date, null);
			}
			((TextView) view).setText(rows.get(position)[0].title);
		} else if (getItemViewType(position) == ListEntry.TYPE_LIST_ELEMENT) {
			ViewHolder[] holders;
			// A fresh column layout is inflated unless the recycled view is a non-TextView,
			// non-footer view with no tag.
			if (view == null || view instanceof TextView || view.getTag() != null || view.getId() == R.id.footer) {
				holders = new ViewHolder[2];

				ViewHolder holder;

				// Without an app1 child, the whole inflated view serves as the single column.
				view = LayoutInflater.from(context).inflate(R.layout.list_apps_columns, null);
				View viewFeat = view.findViewById(R.id.app1);

				if (viewFeat == null) {
					holder = createViewHolder(view, rows.get(position)[0].position, position);
					holders[0] = holder;
				} else {
					holder = createViewHolder(viewFeat, rows.get(position)[0].position, position);
					holders[0] = holder;
					View viewHeart = view.findViewById(R.id.app2);
					if (viewHeart != null) {
						// A row with one entry throws here and leaves holders[1] null, which ends
						// the fill loop below.
						try {
							holder = createViewHolder(viewHeart, rows.get(position)[1].position, position);
							holders[1] = holder;
						} catch (Exception e) {
							// Well... there's no app on the 2nd column
						}
					}
				}

				// The row root's tag holds the holders, while each column view's own tag holds its
				// Integer cursor position.
				view.setTag(holders);
			} else {
				holders = (ViewHolder[]) view.getTag();
			}

			// c indexes both holders and row entries; the loop stops at the first missing holder
			// or entry.
			int c = 0;
			for (ViewHolder holder : holders) {
				if (holder != null && rows.get(position)[c] != null) {
					cursor.moveToPosition(rows.get(position)[c].position);

					holder.nameView.setText(cursor.getString(cursor.getColumnIndex("title")));
					holder.categoryView.setText(cursor.getString(cursor.getColumnIndex("category_name")));

					String price;
					// A new_price of exactly 0 shows the localized free text; any other value is
					// formatted by AppUtils.
					if (cursor.getFloat(cursor.getColumnIndex("new_price")) == 0) {
						price = context.getString(R.string.free);
					} else {
						price = AppUtils.formatPrice(cursor.getFloat(cursor.getColumnIndex("new_price")));
					}
					holder.priceView.setText(price);
					// Clears the icon left by a recycled row; BitmapItemLoader.displayItemPart
					// sets the new one.
					holder.iconView.setImageDrawable(null);
					if (!isTablet) {
						holder.additionalView.setText(cursor.getString(cursor.getColumnIndex("additionnal_content_unformated")));
					}

					// The type column picks the resources: 3 uses the discounted set, 1 the
					// featured set, and any other value the temporary-free set.
					switch (cursor.getInt(cursor.getColumnIndex("type"))) {
						default:
							holder.priceView.setBackgroundResource(R.color.priceFree);
							if (isTablet) {
								holder.priceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_apps_free, 0, 0, 0);
							} else {
								holder.backgroundView.setBackgroundResource(R.drawable.list_selector_temporary_free);
							}
							break;
						case 3:
							holder.priceView.setBackgroundResource(R.color.priceDiscounted);
							if (isTablet) {
								holder.priceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_apps_discounted, 0, 0, 0);
							} else {
								holder.backgroundView.setBackgroundResource(R.drawable.list_selector_discounted);
							}
							break;
						case 1:
							holder.priceView.setBackgroundResource(R.color.priceLastRelease);
							if (isTablet) {
								holder.priceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_apps_featured, 0, 0, 0);
							} else {
								holder.backgroundView.setBackgroundResource(R.drawable.list_selector_featured);
							}
							break;
					}	
					c++;
				} else {
					break;
				}	
			}
		} else if (view == null || !(view.getId() == R.id.footer)) {
			// Footer
			view = LayoutInflater.from(context).inflate(R.layout.list_apps_bottom, null);
		}

		return view;
	}

	/**
	 * Looks up the column's child views and attaches the shared click listener. When the layout
	 * has no cardBackground, the background falls back to the app1 view, then app2, which may be v
	 * itself. id is the cursor position, stored as the view tag and in the holder.
	 */
	private ViewHolder createViewHolder(View v, int id, int position) {
		ViewHolder holder = new ViewHolder(this);
		holder.nameView = (TextView) v.findViewById(R.id.appName);
		holder.categoryView = (TextView) v.findViewById(R.id.appCategory);
		holder.priceView = (TextView) v.findViewById(R.id.appPrice);
		holder.additionalView = (TextView) v.findViewById(R.id.additionalContent);
		holder.backgroundView = (ViewGroup) v.findViewById(R.id.cardBackground);
		if (holder.backgroundView == null) {
			holder.backgroundView = (ViewGroup) v.findViewById(R.id.app1);
			if (holder.backgroundView == null) {
				holder.backgroundView = (ViewGroup) v.findViewById(R.id.app2);
			}
		}
		holder.iconView = (CacheableImageView) v.findViewById(R.id.appIcon);
		v.setOnClickListener(clickListener);
		v.setTag(Integer.valueOf(id));
		holder.tagId = id;
		holder.position = position;
		return holder;
	}
}
