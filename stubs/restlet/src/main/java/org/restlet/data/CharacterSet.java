// Stand-in for Restlet's CharacterSet: a charset name from Accept-Charset.
package org.restlet.data;

public class CharacterSet extends Metadata {
    public static final CharacterSet ALL = new CharacterSet("*");
    public static final CharacterSet UTF_8 = new CharacterSet("UTF-8");

    public CharacterSet(String name) {
        super(name);
    }
}
