/*
 * Array adapter for the sliding menu in which names give each row's text. slugs and icons, indexed
 * by the same position, give the row's slug and the title's left drawable. Rows are recycled
 * through a MenuItemHolder kept in the view's tag, so the lookup by id happens only when a row is
 * first inflated.
 */
package albetec.mtl.appxoid.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.ui.fonts.RobotoTextView;

final class SlidingMenuAdapter extends ArrayAdapter<String> {

    private String []slugs;
    private int []icons;
    final SlidingMenuFragment fragment;

    public SlidingMenuAdapter(SlidingMenuFragment fragment, Context context, String []names, String []slugs, int []icons) {

        // Items come from names, so getItem() returns those strings; getView below inflates
        // its own layout.
        super(context, R.layout.detailsapp_comments, names);

        this.fragment = fragment;
        this.slugs = slugs;
        this.icons = icons;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        MenuItemHolder itemHolder;
        // A new row inflates its layout and caches a holder; a recycled row reuses its holder,
        // which is why the slug, text and icon are all reset below on every call.
        if(convertView == null) {

            itemHolder = new MenuItemHolder(this.fragment);
            // With a null root, the inflated view gets no layout params from a parent here; the
            // list supplies them when it adds the row.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.slidingmenu_item_content, null);


            itemHolder.title = (RobotoTextView)convertView.findViewById(R.id.txt);
			convertView.setTag(itemHolder);
        }
        else
            itemHolder = (MenuItemHolder)convertView.getTag();
        // The slug must be set on each bind, because a recycled view may last have shown another
        // position.
        itemHolder.slug = this.slugs[position];


        itemHolder.title.setText(getItem(position));
        // icons needs an entry for every position of names, or this throws.
        itemHolder.title.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);

        return convertView;
    }
}
