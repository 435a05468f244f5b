package albetec.mtl.appxoid.database;

/**
 * Told on the main thread whether PostCommentTask reached the server.
 */
public interface CommentListener {
	public void onSuccess();
	public void onError();
}
