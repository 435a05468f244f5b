package albetec.mtl.appxoid.ui.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import albetec.mtl.appxoid.R;

/**
 * TextView drawn with a cached Roboto face, chosen by its typeface attribute.
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
        initTypeface(context, null, 0);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(context, attrs, 0);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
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
                // Defaults to Typeface.NORMAL (0), the light face; values outside 0 to 3 make
                // TypefaceCache throw.
                textType = a.getInt(R.styleable.RobotoTextView_typeface, Typeface.NORMAL);
                a.recycle();
            }
            // The Typeface is shared by every Roboto view asking for the same type.
            Typeface tf = TypefaceCache.getTypeface(context, textType);
            setTypeface(tf);
        }
    }
}
