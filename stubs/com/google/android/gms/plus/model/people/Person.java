// Stand-in for Google Play services' Person (not served): a profile made from an account name
// such as "jane.doe@example.com" (given name "jane", family name "doe").
package com.google.android.gms.plus.model.people;

import java.util.Locale;

public final class Person {

	private final String id;
	private final Name name;

	public Person(String accountName) {
		int at = accountName.indexOf('@');
		id = at < 0 ? accountName : accountName.substring(0, at);
		int dot = id.indexOf('.');
		name = dot < 0 ? new Name(id, "") : new Name(id.substring(0, dot), id.substring(dot + 1));
	}

	public String getDisplayName() {
		return (name.givenName + " " + name.familyName).trim();
	}

	public Name getName() {
		return name;
	}

	/**
	 * In this stub the URL is built on a fixed made-up host from the account name; in Google Play
	 * services it comes from the profile.
	 */
	public String getUrl() {
		return "http://profiles.example/" + id;
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public Image getImage() {
		return new Image(getUrl() + "/photo.png");
	}

	public static final class Name {

		final String givenName;
		final String familyName;

		Name(String givenName, String familyName) {
			this.givenName = givenName;
			this.familyName = familyName;
		}

		public String getGivenName() {
			return givenName;
		}

		public String getFamilyName() {
			return familyName;
		}
	}

	public static final class Image {

		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
