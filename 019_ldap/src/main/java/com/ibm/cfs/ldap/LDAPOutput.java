package com.ibm.cfs.ldap;

/**
 * Defines how a value from a step within the ldap config file is translated.
 * 
 * The get element is the result attribute from the search and the attribute
 * is the attribute that the result value is mapped onto, for example:
 *   
 *   get/mail - attribute/spemail
 */
public class LDAPOutput implements Cloneable {
    private String getElement;
    private String passElement;
    private String attribute;
    
    // the actual value returned during a search
    private String value;

    public LDAPOutput(String get, String pass, String attributeToMap) {
        this.getElement = get;
        this.passElement = pass;
        this.attribute = attributeToMap;
    }

    public void setAttribute(String attrib) {
        this.attribute = attrib;
    }

    public String getAttribute() {
        return this.attribute;
    }

    /**
     * Does the output value have an attribute mapping
     * @return boolean - true if there is an attribute mapping
     */
    public boolean isAttribute() {
        // False when the <output> element had no "attribute" attribute.
        return this.attribute != null;
    }

    public void setGetElement(String getElement) {
        this.getElement = getElement;
    }

    public String getGetElement() {
        return this.getElement;
    }
    
    public void setPassElement(String passElement) {
        this.passElement = passElement;
    }

    public String getPassElement() {
        return this.passElement;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
    
    public String getValue() {
        return this.value;
    }
    
    /**
     * Make a copy of this object's mapping; the value is not copied
     * 
     * @return LDAPOutput
     */
    @Override
    public LDAPOutput clone() {
    	// The copy is built through the constructor rather than super.clone, so value starts as
    	// null. Each search can fill its own copy without touching the shared mapping.
    	return new LDAPOutput(this.getGetElement(), this.getPassElement(), this.getAttribute());
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        String rep = new String(super.toString()) + " ";
        rep += "Get/" + getGetElement() + " ";
        rep += "Pass/" + getPassElement() + " ";
        rep += "Attribte/" + getAttribute() + " ";
        rep += "Value/" + getValue();
        return rep;
    }
}
