/*
 * Receives account and profile fields read by DrawerActivity once the Plus client connects.
 */
package albetec.mtl.appxoid.activities;

public interface AccountInfoCallback {
	void onAccountInfo(String accountName, String displayName, String givenName, String familyName,
			String profileUrl, String language, String pictureUrl);
}
