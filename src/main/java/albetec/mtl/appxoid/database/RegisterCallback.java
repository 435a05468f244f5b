/*
 * Receives the outcome of a user registration: the server's user id, or failure.
 */
package albetec.mtl.appxoid.database;

public interface RegisterCallback {
	public void onRegistered(int id);
	public void onRegisterFailed();
}
