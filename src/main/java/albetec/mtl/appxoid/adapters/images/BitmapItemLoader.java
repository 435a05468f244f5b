/*
 * Smoothie item loader that fetches the two icons of each list row. getItemParams asks the adapter
 * for the row's icon URLs and appends a resize query built from the thumbnail dimension. Each part
 * is looked up in the shared BitmapLruCache memory tier, then on disk, and is downloaded and
 * cached on a miss. displayItemPart finds the row's ViewHolder array in the view tag and sets the
 * icon of the matching column.
 */
package albetec.mtl.appxoid.adapters.images;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.Adapter;

import albetec.mtl.appxoid.R;
import albetec.mtl.appxoid.adapters.ViewHolder;
import albetec.mtl.appxoid.util.NetUtils;

import org.lucasr.smoothie.ItemLoader;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public final class BitmapItemLoader extends ItemLoader {

	private final String sizeSuffix;
	private final BitmapLruCache cache;

	public BitmapItemLoader(Context context, BitmapLruCache cache) {
		super();
		this.cache = cache;
		// Example: a 64 px thumbnail dimension gives ?resize=64,64; getDimension returns pixels,
		// and the cast truncates any fraction.
		this.sizeSuffix = "?resize=" + (int)context.getResources().getDimension(R.dimen.list_apps_thumbnail_size) 
							+ "," + (int)context.getResources().getDimension(R.dimen.list_apps_thumbnail_size);
	}

	@Override
	public final Object getItemParams(Adapter adapter, int position) {
		return appendSizeSuffix(adapter, position);
	}

	@Override
	public final Object loadItemPartFromMemory(Object data, int subitemPosition) {
	    String[] uris = (String[])data;
	    // Memory-only lookup, returning null on a miss.
	    return cache.getFromMemoryCache(uris[subitemPosition]);
	}

	@Override
	public final Object loadItemPart(Object data, int subitemPosition) {
		// Tries memory, then disk, and downloads through NetUtils only when both return null.
		String uri = ((String[])data)[subitemPosition];
		CacheableBitmapDrawable result = cache.getFromMemoryCache(uri);
		if(result == null) {
			result = cache.getFromDiskCache(uri, null);
		}
		if(result == null) {
	        // put stores the downloaded stream under the URI and returns the drawable built from
	        // it.
	        return cache.put(uri, NetUtils.openStream(uri));
		}
		return result;
	}

	@Override
	public final int getItemPartCount() {
		// Two parts per row, matching the two columns and the two-element arrays from getItem.
		return 2;
	}

	private String[] appendSizeSuffix(Adapter adapter, int position) {
		String[] data;
		try {
			// getIconUrls builds a new array on each call, so appending in place leaves the
			// adapter's data unchanged. Empty URLs also get the suffix.
			data = (String[])adapter.getItem(position);
			for (int i=0; i!=data.length; i++) {
				data[i] = data[i].concat(sizeSuffix);
			}
		} catch (Exception e) {
			data = new String[2];
			data[0] = "";
			data[1] = "";
		}
		return data;
	}

	@Override
	public final void displayItemPart(View view, Object data, int subitemPosition, boolean fromMemory) {
		CacheableBitmapDrawable result = (CacheableBitmapDrawable)data;
		// The row root's tag holds the ViewHolder array set by AppsListAdapter.getView.
		ViewHolder[] holders = (ViewHolder[]) view.getTag();
		// A one-column row has a null second holder; the resulting exception is swallowed, so
		// nothing is shown for that part.
		try {
			if (result != null) {
				// Images from memory are shown at once; loaded ones fade in from an empty bitmap
				// over 200 ms.
				if (fromMemory) {
					holders[subitemPosition].iconView.setImageDrawable(result);
				} else {
					BitmapDrawable alpha = new BitmapDrawable(view.getResources());
		            TransitionDrawable transition = new TransitionDrawable(new Drawable[] { alpha, result });
		            holders[subitemPosition].iconView.setImageDrawable(transition);
		            transition.startTransition(200);
				}
			}
		} catch (Exception e) {}
	}
}
