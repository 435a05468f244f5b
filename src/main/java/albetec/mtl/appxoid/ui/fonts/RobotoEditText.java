package albetec.mtl.appxoid.ui.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import albetec.mtl.appxoid.R;

/**
 * EditText drawn with a cached Roboto face, chosen by its typeface attribute.
 */
public class RobotoEditText extends EditText {

	public RobotoEditText(Context context) {
		super(context);
		initTypeface(context, null, 0);
	}

	public RobotoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface(context, attrs, 0);
	}

	public RobotoEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTypeface(context, attrs, defStyle);
	}

	private void initTypeface(Context context, AttributeSet attrs, int defStyle) {
		// the following check will ensure that typefaces are not loaded during
		// UI editing - doing so may result in an exception.
		if (!isInEditMode()) {
			int textType = Typeface.NORMAL;
			if (attrs != null) {
				TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView,
						defStyle, 0);
				// Values outside 0 to 3 make TypefaceCache throw while this view is inflated.
				textType = a.getInt(R.styleable.RobotoTextView_typeface, Typeface.NORMAL);
				a.recycle();
			}
			Typeface tf = TypefaceCache.getTypeface(context, textType);
			setTypeface(tf);
		}
	}
}
