// Stand-in for Google Play services' com.google.android.gms.plus.Plus (Google+ sign-in, retired): the person and account
// of a connected GoogleApiClient.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {

    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static class People {

        /** The connected account's person, or null when the client is not connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            String personId = client.getConnectedPersonId();
            return personId == null ? null : new Person(personId);
        }
    }

    public static class Account {

        public String getAccountName(GoogleApiClient client) {
            return client.getConnectedAccountName();
        }
    }
}
