/*
 * Returns a Roboto typeface for text types 0 to 3, loading the font asset only on the first
 * request for that type and keeping it in a static SparseArray for later calls.
 */
package albetec.mtl.appxoid.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Loads the Roboto typefaces from the assets once and keeps them by text type.
 */
public final class TypefaceCache {
	private static final SparseArray<Typeface> typefaces = new SparseArray<Typeface>(20);

	public static Typeface getTypeface(Context context, int textType) {
		Typeface result = typefaces.get(textType);
		if (result == null) {
			switch (textType) {
			case 0:
				result = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
				break;
			case 1:
				result = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-LightItalic.ttf");
				break;
			case 2:
				result = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
				break;
			case 3:
				result = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Condensed.ttf");
				break;
			default:
				// Any other value throws before the put below, so nothing is cached for it and
				// each such call throws again.
				throw new IllegalArgumentException("Unknown `typeface` attribute value " + textType);
			}
			typefaces.put(textType, result);
		}
		return result;
	}
}
