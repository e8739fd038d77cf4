// Stand-in for Restlet's Language: a language tag from Accept-Language.
package org.restlet.data;

public class Language extends Metadata {
    public Language(String name) {
        super(name);
    }
}
