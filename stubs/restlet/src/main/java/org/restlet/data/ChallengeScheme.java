// Stand-in for Restlet's ChallengeScheme: an HTTP authentication scheme.
package org.restlet.data;

/**
 * Only Basic here, while Restlet defines many more schemes.
 */
public class ChallengeScheme {
    public static final ChallengeScheme HTTP_BASIC = new ChallengeScheme("HTTP_BASIC", "Basic");

    private final String name;
    private final String technicalName;

    public ChallengeScheme(String name, String technicalName) {
        this.name = name;
        this.technicalName = technicalName;
    }

    public String getName() {
        return name;
    }

    public String getTechnicalName() {
        return technicalName;
    }
}
