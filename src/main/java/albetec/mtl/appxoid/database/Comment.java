package albetec.mtl.appxoid.database;

/**
 * One comment on an application, as the server sends it and as the comments table holds it.
 */
public final class Comment {
	/** Time of the comment in milliseconds. */
	public long updated;
	public String text;
	public String userIcon;
	public String userId;
	public String userName;
	public String appPname;
	public String userUrl;
}
