/*
 * Plain record for one list cell: its type (element or date separator), a cursor row position, and
 * a title shown for separators.
 */
package albetec.mtl.appxoid.adapters;

public final class ListEntry {
	
	public static final short TYPE_LIST_ELEMENT = 0;
	public static final short TYPE_LIST_DATE_SEPARATOR = 1;
	
	public short type;
	public int position;
	public String title;
	
	public ListEntry(short type, int position, String title) {
		this.type = type;
		this.position = position;
		this.title = title;
	}
}
