// Stand-in for Restlet's ClientInfo: the client's preferences and whether it was authenticated.
package org.restlet.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only languages and charsets, while Restlet's adds media types and encodings.
 */
public class ClientInfo {
    private final List<Preference<Language>> acceptedLanguages = new ArrayList<Preference<Language>>();
    private final List<Preference<CharacterSet>> acceptedCharacterSets = new ArrayList<Preference<CharacterSet>>();
    private boolean authenticated;

    public List<Preference<Language>> getAcceptedLanguages() {
        return acceptedLanguages;
    }

    public List<Preference<CharacterSet>> getAcceptedCharacterSets() {
        return acceptedCharacterSets;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }
}
