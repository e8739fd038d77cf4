package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Container for a list of sets of {@link DeploymentProperty} instances. This class is used to
 * provide logical grouping of multiple sets of property values.
 *
 */
public class DeploymentProperties implements Iterable<DeploymentProperty> {

    /** Key string with lead string. */
    public static final String KEY_START = "{";

    /** Key string with trail string. */
    public static final String KEY_END = "}";

    /** Key regex string with leading and trailing strings. */
    private static final String KEY_REGEX = "\\" + KEY_START + "(\\w+)" + "\\" + KEY_END;

    /** Key pattern for extracting key values from property names. */
    private static final Pattern KEY_PATTERN = Pattern.compile(KEY_REGEX);

    /** Shared messages class for producing localized text. */
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * Internal list structure containing sets of deployment properties. This list is intentionally
     * non-sparse such that any invalid index is illegal.
     */
    private final List<DeploymentPropertyList> properties = new ArrayList<DeploymentPropertyList>();

    /**
     * @see java.lang.Iterable#iterator()
     */
    @Override
    public Iterator<DeploymentProperty> iterator() {
        // This iterates a fresh flattened copy. Removal through the iterator is unsupported, and
        // later changes to this set are not seen.
        return asList().iterator();
    }

    /**
     * Tests for set empty condition.
     *
     * @return True if the property lists is empty; false otherwise.
     */
    public boolean isEmpty() {
        // Lists can exist yet hold nothing. The set counts as empty unless at least one list holds
        // a property.
        if (properties.isEmpty()) {
            return true;
        }
        for (DeploymentPropertyList subList : getAllProperties()) {
            if (!subList.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return The total number of deployment properties across all property lists.
     */
    public int size() {
        // The count comes from building the full flattened copy, so the cost grows with the total
        // number of properties.
        return asList().size();
    }

    /**
     * Extract the key and return it separately. The key is enclosed within the
     * {@link #KEY_START} and the {@link #KEY_END} values.
     *
     * @param keyedString Starting string which may include a key reference.
     *
     * @return The key extracted from the starting string or null if a proper key is not included.
     */
    private String extractKey(String keyedString) {
        if (keyedString == null) {
            return null;
        }

        Matcher matcher = KEY_PATTERN.matcher(keyedString);
        String lastKey = null;
        int lastEnd = -1;
        // Every match is scanned so only the last key counts. For "disk{a}{2}" the key is "2". For
        // "disk{2}x" no key is returned, because text follows the last key.
        while (matcher.find()) {
            lastKey = matcher.toMatchResult().group();
            lastEnd = matcher.end();
        }

        /*
         * Verify that the last key within the string also terminates the string (ignoring any
         * trailing whitespace).
         */
        if (lastKey != null && keyedString.substring(lastEnd).trim().isEmpty()) {
            // group() includes the braces, so they are stripped here; "{2}" yields "2".
            return lastKey.trim().replace(KEY_START, "").replace(KEY_END, "");
        }
        return null;
    }

    /**
     * Test if the indicated string has an integer key value or not.
     *
     * @param keyedString Starting string which may include an indexed key reference.
     *
     * @return True if the key is found to be an index value; false otherwise.
     */
    private boolean isKeyedAsInteger(String keyedString) {
        return extractKeyAsInteger(keyedString) != null;
    }

    /**
     * Extract an integer key value from the indicated string.
     *
     * @param keyedString keyedString Starting string which may include an indexed key reference.
     *
     * @return An integer value if there is a valid index key for the string or null if there is no
     *         integer index key.
     */
    private Integer extractKeyAsInteger(String keyedString) {
        Integer value = null;
        String key = extractKey(keyedString);

        if (key != null) {
            try {
                // A key such as "007" parses to 7. A key too large for an int, or one holding
                // letters or underscores, fails here and is then treated as a string key. A
                // negative index never reaches this point, because the key pattern does not match
                // "-".
                value = Integer.parseInt(key);
            } catch (Exception e) {
                /* ignore; return null value */
            }
        }

        return value;
    }

    /**
     * Remove all deployment property lists.
     */
    public void clear() {
        properties.clear();
    }

    /**
     * Tests for an existing property with the indicated name.
     *
     * @param property Deployment property being searched.
     * @return True if the property name (including index or key) was located; false otherwise.
     */
    public boolean contains(DeploymentProperty property) {
        // Matching is by name only, including any key suffix. A null property name raises
        // IllegalArgumentException from findByName.
        if (findByName(property.getName()) != null) {
            return true;
        }
        return false;
    }

    /**
     * Add a collection of deployment properties to the list. The property list be allocated within
     * the internal list.
     *
     * @param properties List of {@link DeploymentProperty} instances to be added.
     *
     * @return True if all property instances were appropriately added; false otherwise.
     * */
    public boolean addAll(List<DeploymentProperty> properties) {
        if (properties == null) {
            throw new IllegalArgumentException(
                    MESSAGES.getString("illegal.argument.exception.null.deployment.properties.add"));
        }

        boolean addedAll = true;
        for (DeploymentProperty property : properties) {
            // The &= does not short-circuit, so every property is tried even after an earlier one
            // is refused. The result is false if any add was refused.
            addedAll &= add(property);
        }
        return addedAll;
    }

    /**
     * Add a collection of deployment properties to the list. The property list be allocated within
     * the internal list.
     *
     * @param properties Set of {@link DeploymentProperties} instances to be added.
     *
     * @return True if all property instances were appropriately added; false otherwise.
     * */
    public boolean addAll(DeploymentProperties properties) {
        if (properties == null) {
            throw new IllegalArgumentException(
                    MESSAGES.getString("illegal.argument.exception.null.deployment.properties.add"));
        }

        // asList() returns a snapshot, so adding a set to itself loops over a fixed copy rather
        // than a list that grows during the loop.
        return addAll(properties.asList());
    }

    /**
     * Check for a valid index value.
     *
     * @param index Index to a given set of attached deployment properties.
     *
     * @return True if the index is valid; false otherwise.
     */
    public boolean containsIndex(int index) {
        // With no lists, size() - 1 is -1, so every index is rejected.
        if (index < 0 || index > (properties.size() - 1)) {
            return false;
        }
        return true;
    }

    /**
     * Check for a valid key value.
     *
     * @param key Key for a given set of attached deployment properties.
     *
     * @return True if a corresponding key exists; false otherwise.
     */
    public boolean containsKey(String key) {
        return (findByKey(key) != null);
    }

    /**
     * Generate a property name containing the indicated {@code key} reference.
     * <p>
     * If the key is null or if there is already a key defined in the property name then the
     * property name remains unchanged. Otherwise, the key is added to the value and returned
     * withing the leading property name parameter string.
     *
     * @param propertyName Source property name value.
     * @param key Key value to be potentially added to the property name.
     *
     * @return A keyed property name or the original property name if it already contains a key.
     */
    public String buildKeyedProperty(String propertyName, String key) {
        if (propertyName == null) {
            throw new IllegalArgumentException(
                    MESSAGES.getString("illegal.argument.exception.null.deployment.property.name"));
        }

        // A null key, or a name that is already keyed, leaves the name exactly as given,
        // untrimmed.
        if (key != null && extractKey(propertyName) == null) {
            // Only the name is trimmed before the suffix is added; "disk " with key "2" becomes
            // "disk{2}". A key with characters other than letters, digits and underscore is not
            // read back as a key by extractKey.
            StringBuilder buff = new StringBuilder(propertyName.trim());

            buff.append(KEY_START);
            buff.append(key.trim());
            buff.append(KEY_END);

            return buff.toString();
        }

        return propertyName;
    }

    /**
     * Generate a property name containing the indicated {@code index} reference.
     * <p>
     * If there is already a key defined in the property name then the property name remains
     * unchanged. Otherwise, the index is added to the value and returned withing the leading
     * property name parameter string.
     *
     * @param propertyName Source property name value.
     * @param index Index value to be potentially added to the property name.
     *
     * @return An indexed property name or the original property name if it already contains a key.
     */
    public String buildIndexedProperty(String propertyName, int index) {
        // Index 3 gives "name{3}", which add later reads as position 3.
        return buildKeyedProperty(propertyName, String.valueOf(index));
    }

    /**
     * Special case of add method. The property name is built as a keyed value using the indicated
     * {@code key}. If there is already a key value defined in the property name then the
     * {@code key} parameter is ignored.
     *
     * @param property Deployment property instance to add.
     * @param key String index value.
     * @return True if the property is added; false if the index entry does not exist.
     *
     * @see DeploymentProperties#add(DeploymentProperty)
     */
    public boolean add(DeploymentProperty property, String key) {
        if (property == null) {
            throw new IllegalArgumentException(
                    MESSAGES.getString("illegal.argument.exception.null.deployment.property.add"));
        }

        // The name is changed before the add is tried, so it stays keyed even when add returns
        // false. If the name already carries a key, the given key is ignored.
        property.setName(buildKeyedProperty(property.getName(), key));
        return add(property);
    }

    /**
     * Special case of add method. The property name is built as a keyed value using the indicated
     * {@code index}.
     *
     * @param property Deployment property instance to add.
     * @param index Integer index value.
     * @return True if the property is added; false if the index entry does not exist.
     *
     * @see DeploymentProperties#add(DeploymentProperty)
     */
    public boolean add(DeploymentProperty property, int index) {
        // If the name is already keyed, this index is ignored and the existing key decides where
        // the property goes.
        return add(property, String.valueOf(index));
    }

    /**
     * Add a {@link DeploymentProperty} instance to the attached <code>DeploymentPropertyList</code>
     * instance. If the property is specified as an indexed attribute (name ending with an index
     * key), then the value is placed at the additional index requested. Any eligible index
     * <strong>must</strong> exist for the add action to succeed.
     *
     * @param property Deployment property instance to add.
     * @return True if the property is added; false if the indexed entry does not exist.
     *
     * @see #containsIndex(int)
     */
    public boolean add(DeploymentProperty property) {
        if (property == null) {
            throw new IllegalArgumentException(
                    MESSAGES.getString("illegal.argument.exception.null.deployment.property.add"));
        }

        // An integer key picks a list by its position in the internal list, not by that list's own
        // key, and it never creates a list. Any other key finds or creates the list with that key.
        // An unkeyed name goes to the first list.
        if (isKeyedAsInteger(property.getName())) {
            int index = extractKeyAsInteger(property.getName());

            if (!containsIndex(index)) {
                return false;
            }
            return properties.get(index).add(property);
        } else {
            return propertyList(extractKey(property.getName())).add(property);
        }
    }

    /**
     * Remove a deployment property value from the list for a given key. The deployment property is
     * directly found unless the name is keyed by an integer ({@code index}). In that case, the
     * deployment property must exist in the corresponding {@code index} set of deployment property
     * values.
     *
     * @param property Non-null deployment property value.
     *
     * @return True if the deployment property is successfully located and removed; false otherwise.
     */
    public boolean remove(DeploymentProperty property) {
        if (property == null) {
            throw new IllegalArgumentException(MESSAGES
                    .getString("illegal.argument.exception.null.deployment.property.remove"));
        }

        if (properties.isEmpty()) {
            return false;
        }

        if (isKeyedAsInteger(property.getName())) {
            int index = extractKeyAsInteger(property.getName());

            // An integer key past the last list returns false rather than creating or searching
            // any list.
            if (!containsIndex(index)) {
                return false;
            }
            return properties.get(index).remove(property);
        } else if (containsKey(extractKey(property.getName()))) {
            return findByKey(extractKey(property.getName())).remove(property);
        }
        return false;
    }

    /**
     * Update or add new {@link DeploymentProperty} instance depending on whether the deployment
     * property exists or not. If the {@code name} carries a valid index, the corresponding
     * deployment property collection is updated; otherwise the collection for the name's key is
     * used, allocating it if needed. If non-null the value is added to the deployment property.
     * Otherwise, the contents of the deployment property are cleared.
     *
     * @param name Name of existing deployment property to update or keyed index property for the
     *            list of property values to whom the property will be added. If {@code null} then
     *            the first property set is updated.
     * @param value Value for the corresponding name.
     * @param isBasic Basic indicator for the given name.
     *
     * @see #setDeploymentProperty(String, List, Boolean)
     */
    public void setDeploymentProperty(String name, String value, Boolean isBasic) {
        // An integer key outside the current range does not fail here. It falls through and
        // creates a new list keyed by the digit string, appended at the end rather than placed at
        // that position.
        if (isKeyedAsInteger(name) && containsIndex(extractKeyAsInteger(name))) {
            properties.get(extractKeyAsInteger(name)).setDeploymentProperty(name, value, isBasic);
        } else {
            propertyList(extractKey(name)).setDeploymentProperty(name, value, isBasic);
        }
    }

    /**
     * Update or add new {@link DeploymentProperty} instance depending on whether the deployment
     * property exists, or not. Any valid index and value will cause the corresponding deployment
     * property collection to be updated. If non-null the values are added to the deployment
     * property. Otherwise, the contents of the deployment property are cleared.
     * <p>
     * If the requested deployment property list does not exist then it is allocated and
     * initialized.
     *
     * @param name Name of existing deployment property to update or keyed index property for the
     *            list of property values to whom the property will be added. If {@code null} then
     *            the first property set is updated.
     * @param values Values for the corresponding name. If null, then the attached property name is
     *            cleared.
     * @param isBasic Basic indicator for the given name.
     *
     * @see #containsIndex(int)
     * @see #setDeploymentProperty(String, String, Boolean)
     */
    public void setDeploymentProperty(String name, List<String> values, Boolean isBasic) {
        // This uses the same dispatch as the single-value form, so an out-of-range integer key
        // also creates a list keyed by its digit string.
        if (isKeyedAsInteger(name) && containsIndex(extractKeyAsInteger(name))) {
            properties.get(extractKeyAsInteger(name)).setDeploymentProperty(name, values, isBasic);
        } else {
            propertyList(extractKey(name)).setDeploymentProperty(name, values, isBasic);
        }
    }

    /**
     * Retrieve a deployment property set at a given location within the list.
     *
     * @param index Index to a given set of attached deployment properties.
     *
     * @return The set of deployment properties for the indicated index, or {@code null} if the
     *         index interval is invalid.
     */
    public DeploymentPropertyList findByIndex(int index) {
        if (!containsIndex(index)) {
            return null;
        }

        return properties.get(index);
    }

    /**
     * Retrieve a deployment property set at a given location identified by a key.
     *
     * @param key Key for a given set of attached deployment properties.
     *
     * @return The set of deployment properties for a key, or {@code null} for an invalid key
     *         value.
     */
    public DeploymentPropertyList findByKey(String key) {
        if (properties.isEmpty()) {
            return null;
        }

        // A null key means the first list, which is returned whenever at least one list exists.
        if (key == null) {
            /* This information is intentionally global so return first entry. */
            return properties.get(0);
        }

        for (DeploymentPropertyList subList : properties) {
            if (key.equals(subList.getKey())) {
                return subList;
            }
        }

        return null;
    }

    /**
     * Retrieve a deployment property set at a given location. Note that the property {@code name}
     * <strong>may</strong> have a suffixed index or key value. The name <strong>must</strong> exist
     * at the given {@code index} interval.
     *
     * @param propertyName Name of an existing deployment property at a given index set. Note that
     *            if the name is specified with a numeric suffix it <strong>must</strong> correspond
     *            to a valid index value.
     *
     * @return A reference to the deployment property or null if the property is not found based on
     *         the {@code name} value.
     *
     * @see DeploymentProperty#findByName(List, String)
     */
    public DeploymentProperty findByName(String propertyName) {
        if (propertyName == null) {
            throw new IllegalArgumentException(
                    MESSAGES.getString("illegal.argument.exception.null.deployment.property.name"));
        }

        if (properties.isEmpty()) {
            return null;
        }

        // An unkeyed name is searched only in the first list and never in the keyed ones. An
        // integer key is resolved by position, and any other key by the list's key.
        String key = extractKey(propertyName);
        if (key == null) {
            /* All deployment properties should be present in the zeroeth property. */
            return DeploymentProperty.findByName(properties.get(0), propertyName);
        }

        if (isKeyedAsInteger(propertyName)) {
            int index = extractKeyAsInteger(propertyName);
            return containsIndex(index) ? DeploymentProperty.findByName(findByIndex(index), propertyName)
                    : null;
        }

        return containsKey(key) ? DeploymentProperty.findByName(findByKey(key), propertyName)
                : null;
    }

    /**
     * Convert all property instances into a single list.
     *
     * @return The {@link DeploymentPropertyList} instances converted to a unified list instance.
     *
     * @see Collections#unmodifiableList(List)
     * @see java.util.ArrayList
     */
    public List<DeploymentProperty> asList() {
        // A null-keyed list is used only as a scratch container. The caller receives an
        // unmodifiable copy that does not follow later changes.
        List<DeploymentProperty> completeList = new DeploymentPropertyList(null);

        for (List<DeploymentProperty> subList : properties) {
            completeList.addAll(subList);
        }

        return Collections.unmodifiableList(completeList);
    }

    /**
     * @return The entire set of deployment property value collections.
     */
    public List<DeploymentPropertyList> getAllProperties() {
        // This returns the live internal list, so changes made through it alter this set directly,
        // including the rule that positions stay contiguous.
        return this.properties;
    }

    /**
     * Retrieve a property list for a given key. If the key <strong>does not</strong> exist, then it
     * is allocated and returned.
     * <p>
     * If the key is null then the first deployment property list is returned.
     *
     * @param key Key for a given set of attached deployment properties.
     *
     * @return <code>DeploymentPropertyList</code> corresponding to the {@code key} value.
     *
     * @see #findByKey(String)
     */
    private DeploymentPropertyList propertyList(String key) {
        DeploymentPropertyList list = null;
        if (key == null) {
            // A null key with no lists creates an unkeyed list at position 0. That list then
            // serves as the default for unkeyed names.
            if (properties.isEmpty()) {
                list = new DeploymentPropertyList(null);
                properties.add(list);
                return list;
            }

            return properties.get(0);
        }

        list = findByKey(key);
        if (list != null) {
            return list;
        }

        // New keyed lists are appended, so their position, and with it any integer index that
        // reaches them, depends on the order of insertion.
        list = new DeploymentPropertyList(key);
        properties.add(list);

        return list;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();

        int index = 0;
        for (DeploymentPropertyList subList : properties) {
            // Each list is prefixed with its position, for example "(0)
            // DeploymentPropertyList[null]".
            buff.append("(" + index + ") " + subList + "\n");
            index++;
        }

        return buff.toString();
    }

    /**
     * The <code>DeploymentPropertyList</code> provides an extension of the {@link List} class for
     * the convenience of identifying logical deployment property associations. Multiple (but
     * ordered) sets of deployment properties are managed through the
     * {@link DeploymentProperties}.
     *
     */
    public static class DeploymentPropertyList extends ArrayList<DeploymentProperty> {

        /** Serialization identifier for class. */
        private static final long serialVersionUID = -3965994150366882686L;

        /** Grouping key for the attached list. */
        private String key;

        /**
         * Public constructor.
         *
         * @param key Grouping key for the attached list.
         */
        public DeploymentPropertyList(String key) {
            this.key = key;
        }

        /**
         * @return The grouping key for the list.
         */
        public String getKey() {
            return this.key;
        }

        /**
         * Update or add new {@link DeploymentProperty} instance depending on whether the deployment
         * property exists or not. If non-null the value is added to the deployment property.
         * Otherwise, the contents of the deployment property are cleared.
         *
         * @param name Name of existing deployment property to update or new deployment property
         *            name that will be added to this property list.
         * @param value Value to serve as the basis for a new deployment property instance or to
         *            update an existing deployment property.
         * @param isBasic Basic indicator for the given name.
         *
         * @see #setDeploymentProperty(String, List, Boolean)
         */
        public void setDeploymentProperty(String name, String value, Boolean isBasic) {
            DeploymentProperty existingProperty = DeploymentProperty.findByName(this, name);

            if (existingProperty == null) {
                // A new property is created even when the value is null. The basic flag and
                // touch() are applied on both paths.
                existingProperty = new DeploymentProperty(name, value);
                existingProperty.setBasic(isBasic);
                existingProperty.touch();
                this.add(existingProperty);
            } else {
                // Old values are cleared before the new one is added, so the property ends with at
                // most this one value; a null value leaves it empty.
                existingProperty.clearValues();
                if (value != null) {
                    existingProperty.addValue(value);
                }
                existingProperty.setBasic(isBasic);
                existingProperty.touch();
            }
        }

        /**
         * Update or add new {@link DeploymentProperty} instance depending on whether the deployment
         * property exists or not. If non-null the values are added to the deployment property.
         * Otherwise, the contents of the deployment property are cleared.
         *
         * @param name Name of existing deployment property to update or new deployment property
         *            name that will be added to this property list.
         * @param values Values to serve as the basis for a new deployment property instance or to
         *            update an existing deployment property.
         * @param isBasic Basic indicator for the given name.
         */
        public void setDeploymentProperty(String name, List<String> values, Boolean isBasic) {
            DeploymentProperty existingProperty = DeploymentProperty.findByName(this, name);

            if (existingProperty == null) {
                existingProperty = new DeploymentProperty(name, values);
                existingProperty.setBasic(isBasic);
                existingProperty.touch();
                this.add(existingProperty);
            } else {
                // Clearing first makes this a replacement, and null values leave the property with
                // no values.
                existingProperty.clearValues();
                if (values != null) {
                    for (String value : values) {
                        existingProperty.addValue(value);
                    }
                }
                existingProperty.setBasic(isBasic);
                existingProperty.touch();
            }
        }

        /**
         * @see java.util.AbstractCollection#toString()
         */
        @Override
        public String toString() {
            StringBuilder buff = new StringBuilder("DeploymentPropertyList[" + getKey() + "]\n");

            for (DeploymentProperty prop : this) {
                buff.append("\t" + prop.toString() + "\n");
            }

            return buff.toString();
        }

        /**
         * @see java.util.AbstractList#hashCode()
         */
        @Override
        public int hashCode() {
            int code = 17;

            // A null key contributes 1. The key and the elements both feed the hash, in line with
            // equals.
            code = 31 * code + (getKey() == null ? 1 : getKey().hashCode());
            code = 31 * code + super.hashCode();

            return code;
        }

        /**
         * @see java.util.AbstractCollection#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }

            if (o instanceof DeploymentPropertyList) {
                DeploymentPropertyList otherList = (DeploymentPropertyList) o;
                // Two lists are equal only when their keys match, with two nulls counting as a
                // match, and they hold equal elements in the same order.
                if (Objects.equals(getKey(), otherList.getKey()) && super.equals(otherList)) {
                    return true;
                }
                return false;
            }

            return false;
        }

    }

}
