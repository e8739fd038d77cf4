/*
 * Keeps contributions keyed by type, version and hypervisor, and answers lookups with the closest
 * match. add wraps the keys in an element whose equals and hashCode use only the normalized keys,
 * so a second add with the same keys replaces the first. query scores every element: per key, an
 * exact match adds 2, a stored "All" wildcard adds 1, and anything else rules the element out. A
 * score of 6 (all three exact) returns at once; otherwise the highest score wins.
 */
package com.ibm.cfs.core.extensions;

import com.ibm.cfs.core.internal.Log;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic implementation of an contributionStore
 */
public class BasicCloudContributionStore<T> implements CloudContributionStore<T> {

    /**
     * List order matters: among equal scores query keeps the earliest element.
     */
    private List<ContributionStoreElement<T>>   store = new ArrayList<ContributionStoreElement<T>>();

    /**
     * Supplies the localized texts for the IllegalArgumentException messages thrown by the element
     * class.
     */
    private static final LocalizedMessages messages = Messages.getInstance();

    public BasicCloudContributionStore() {}

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.cfs.core.extensions.CloudContributionStore#add(java.lang.String, java.lang.String, java.lang.String, T)
     */
    @Override
    public void add(String type, String version, String hypervisor, T cloudResource) {
        // Building the element rejects null keys and a null resource before the store is touched.
        ContributionStoreElement<T> element = new ContributionStoreElement<T>(type, version, hypervisor, cloudResource);

        // contains and remove match on the normalized keys only, so " VMM " replaces "VMM"; the
        // replacement goes to the end of the list, which changes its place in tie-breaking.
        if (store.contains(element)) {
            Log.getInstance().finer(String.format("Store already contains contribution for [%s, %s, %s]. Removing previous contribution.", type, version, hypervisor));
            store.remove(element);
        }
        store.add(element);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.cfs.core.extensions.CloudContributionStore#query(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public T query(String type, String version, String hypervisor) {
        // Starting at 0 means elements that score 0 are never picked; an empty store returns null
        // without checking the arguments for null.
        int bestMatch = 0;
        T matchedElement = null;

        for (ContributionStoreElement<T> element : store) {
            int matchScore = element.getMatchScore(type, version, hypervisor);
            if (element.isExactMatch(matchScore)) {
                return element.getElement();
            } else if (matchScore > bestMatch) {
                matchedElement = element.getElement();
                bestMatch = matchScore;
            }
        }

        return matchedElement;
    }

    /*
     * Inner class to store details about a particular contribution.
     */
    private class ContributionStoreElement<S> {
        private static final String ALL = "All";

        private static final int EXACT_MATCH = 2;

        private static final int ALL_MATCH = 1;

        /**
         * Equals 6, reachable only when all three keys score EXACT_MATCH; any wildcard leaves the
         * total at 5 or less.
         */
        private static final int PERFECT_MATCH = EXACT_MATCH * 3;

        private final S element;

        private final String type;

        private final String version;

        private final String hypervisor;

        ContributionStoreElement(String type, String version, String hypervisor, S cloudResource) {
            assertIdentifiers(type, version, hypervisor);

            if (cloudResource == null) {
                throw new IllegalArgumentException(messages.getString("illegal.argument.null.store.element"));
            }

            // Keys are stored normalized so equality, hashing and scoring all compare the same
            // forms.
            this.type = format(type);
            this.version = format(version);
            this.hypervisor = format(hypervisor);
            this.element = cloudResource;
        }

        private void assertIdentifiers(String type, String version, String hypervisor) {
            if (type == null) {
                throw new IllegalArgumentException(messages.getString("illegal.argument.null.type"));
            }
            if (version == null) {
                throw new IllegalArgumentException(messages.getString("illegal.argument.null.version"));
            }
            if (hypervisor == null) {
                throw new IllegalArgumentException(messages.getString("illegal.argument.null.hypervisor"));
            }
        }

        boolean isExactMatch(int score) {
            if (score == PERFECT_MATCH) {
                return true;
            }
            return false;
        }

        int getMatchScore(String type, String version, String hypervisor) {
            assertIdentifiers(type, version, hypervisor);

            int score = 0;

            // A query for "all" in any casing becomes "All" and so scores as an exact match
            // against a stored wildcard.
            type = format(type);
            version = format(version);
            hypervisor = format(hypervisor);

            if (this.type.equals(type)) {
                score += EXACT_MATCH;
            } else if (this.type.equals(ALL)) {
                score += ALL_MATCH;
            } else {
                // One key failing rules the whole element out, without checking the remaining
                // keys.
                return 0;
            }

            if (this.version.equals(version)) {
                score += EXACT_MATCH;
            } else if (this.version.equals(ALL)) {
                score += ALL_MATCH;
            } else {
                return 0;
            }

            if (this.hypervisor.equals(hypervisor)) {
                score += EXACT_MATCH;
            } else if (this.hypervisor.equals(ALL)) {
                score += ALL_MATCH;
            } else {
                return 0;
            }

            return score;
        }

        private String format(String string) {
            string = string.trim();
            // Only "all" is folded case-insensitively; other values stay case-sensitive, so "vmm"
            // and "VMM" are different keys.
            if (ALL.equalsIgnoreCase(string)) {
                string = ALL;
            }
            return string;
        }

        S getElement() {
            return element;
        }

        @Override
        public int hashCode() {
            int code = 17;
            code = 31 * code + type.hashCode();
            code = 31 * code + version.hashCode();
            code = 31 * code + hypervisor.hashCode();
            return code;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;

            if (o instanceof ContributionStoreElement) {
                ContributionStoreElement<?> other = (ContributionStoreElement<?>) o;
                // The stored resource is ignored, so two elements with the same keys are equal
                // whatever they hold.
                return type.equals(other.type) && version.equals(other.version) && hypervisor.equals(other.hypervisor);
            }

            return false;
        }

        @Override
        public String toString() {
            return new StringBuilder("ContributionStoreElement for ").append(type).append(" ").append(version).append(" ").append(hypervisor).toString();
        }
    }
}
