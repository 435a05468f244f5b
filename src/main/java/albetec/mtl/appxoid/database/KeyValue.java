/*
 * Both strings are final and set once in the constructor; either may be null.
 */
package albetec.mtl.appxoid.database;

/**
 * A pair of strings.
 */
public final class KeyValue {
	public final String key;
	public final String value;

	public KeyValue(final String key, final String value) {
		this.key = key;
		this.value = value;
	}
}
