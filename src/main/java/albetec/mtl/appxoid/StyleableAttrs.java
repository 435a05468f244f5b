package albetec.mtl.appxoid;

/**
 * Attribute set read by the Roboto views: entry 0 is the typeface number (0 light, 1 light
 * italic, 2 medium, 3 condensed).
 */
public final class StyleableAttrs {
	public static final int[] RobotoTextView = R.styleable.RobotoTextView;
}
