/*
 * Models one option or chosen value that is either a single text content or a list of multi-column
 * properties. The selectionType flag records which form is in use, and each of the two setters
 * sets it. It stays null until one of them is called. The inner property type carries per-column
 * description, value, type, an editable flag and optional rules, and toString renders whichever
 * form the flag names.
 */
package com.ibm.cfs.director.vmc.client.resources;

import java.util.List;

public class CustomizationPropertyOption
{
    private String id;
    private String content;
    
    private List<MultipleSelectionOptionProperty> properties;
    /**
     * Set only by setSingleSelection and setProperties; the one called last wins, and the other
     * form's data is not cleared.
     */
    public SelectionType selectionType;
    
    
    public enum SelectionType{
        SINGLE,
        MULTIPLE
    }
    /**
     * An inner, non-static class, so each instance must be created through an enclosing
     * CustomizationPropertyOption.
     */
    public class MultipleSelectionOptionProperty{
        private String description;
        private String value;
        private String columnId;
        private String type;
        private boolean changeble;
        private CustomizationPropertyRules rules;
        
        public String getDescription() {
            return description;
        }
        public void setDescription(String description) {
            this.description = description;
        }
        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
        public String getColumnId() {
            return columnId;
        }
        public void setColumnId(String cID) {
            this.columnId = cID;
        }
        public String getType() {
            return type;
        } 
        public void setType(String t) {
            this.type = t;
        } 
        public boolean geChangeble() {
            return changeble;
        } 
        public void setChangeble(boolean c) {
            this.changeble = c;
        }
        public CustomizationPropertyRules getRules() {
            return rules;
        }
        public void setRules(CustomizationPropertyRules r) {
            rules = r;
        }
        public String toString() {
            return getDescription() + ": " + getValue();
        }
        /**
         * Hashes the "description: value" text, so two properties with equal description and value
         * always get the same hash code, e.g. both rendering "CPU: 2".
         */
        public int hashCode(){
            return toString().hashCode();
        }
    }
    public SelectionType getSelectionType(){
        return selectionType;
    }
    public List<MultipleSelectionOptionProperty> getProperties() {
        return properties;
    }
    /**
     * Marks the option MULTIPLE even when the list is null or empty.
     */
    public void setProperties(List<MultipleSelectionOptionProperty> properties) {
        this.properties = properties;
        selectionType = SelectionType.MULTIPLE;
    }
    public String getContent()
    {
        return content;
    }
    /**
     * Marks the option SINGLE; any earlier properties list stays stored but is no longer printed
     * by toString.
     */
    public void setSingleSelection(String content){
        this.content=content;
        selectionType = SelectionType.SINGLE;
    }
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
    	this.id=id;
    
    }
    /**
     * With id "a" and single content "b", this gives "(id:a Content:b)\n". A MULTIPLE option
     * prints its property list in place of the content. With no selection type set, only "(id:a "
     * is returned.
     */
    public String toString()
    {
        String rep = "(id:"+ getId() + " ";
        if (selectionType != null)
            if (selectionType == SelectionType.SINGLE )
                rep += "Content:" + getContent() + ")\n";
            else
                rep += "Properties" + ":"+getProperties() + ")";
        
        return rep;        
    }   
    
}
