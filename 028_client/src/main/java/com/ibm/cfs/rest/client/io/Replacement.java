/*
 * Key and value pair that JSONRequestBody substitutes into its request template, replacing every
 * $key$ token with the value.
 */
package com.ibm.cfs.rest.client.io;

import com.ibm.cfs.rest.client.internal.Messages;

public class Replacement {

	  protected String replacementKey;
	  protected String replacementVal;

	  public Replacement(String key, String val) {
	    this.replacementKey = key;
	    this.replacementVal = val;
	  }

	  public String getKey() {
	    return this.replacementKey;
	  }

	  /**
	   * Returns the previous key, like setValue.
	   */
	  public String setReplacementKey(String key) {
	    String oldKey = this.replacementKey;
	    this.replacementKey = key;
	    return oldKey;
	  }

	  public String getValue() {
	    return this.replacementVal;
	  }

	  public String setValue(String val) {
	    String oldVal = this.replacementVal;
	    this.replacementVal = val;
	    return oldVal;
	  }

	  /**
	   * Overloads rather than overrides Object.equals, so collection calls such as contains still
	   * compare by identity; a null argument throws rather than returning false.
	   */
	  public boolean equals(Replacement replacement) {
		  if(replacement == null){
		      throw new IllegalArgumentException(  Messages.getInstance().getString("exception.illegal.argument.null.compare.value"));
		  }

		  if (replacement.getKey().equals(this.replacementKey) &&
		      replacement.getValue().equals(this.replacementVal)) {
		    return true;
		  }
		  return false;
	  }
	}
