/*
 * Mutable key/value pair used for substitutions. Both setters return the value they replace.
 */
package com.ibm.cfs.director.client.common.io;

import com.ibm.cfs.director.client.common.internal.Messages;

/**
 * Simple class to store a key-value pair for use in replacing values in request json.
 */
public class Replacement {

  protected String replacementKey;
  protected String replacementVal;

  public Replacement(String key, String val) {
    this.replacementKey = key;
    this.replacementVal = val;
  }

  public String getKey() {
    return replacementKey;
  }

  public String setReplacementKey(String key) {
    String oldKey = replacementKey;
    this.replacementKey = key;
    return oldKey;
  }

  public String getValue() {
    return this.replacementVal;
  }

  public String setValue(String val) {
    String oldVal = replacementVal;
    this.replacementVal = val;
    return oldVal;
  }

  /**
   * Equal only when both key and value match. A null argument raises IllegalArgumentException
   * rather than returning false.
   */
  public boolean equals(Replacement replacement) {
    if (replacement == null)
      throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.null.compare"));

    if (replacement.getKey().equals(replacementKey)
            && replacement.getValue().equals(replacementVal))
      return true;
    else
      return false;
  }
}
