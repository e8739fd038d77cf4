package com.ibm.cfs.license.sam.util;

/**
 * Thrown when there's some kind of problem with a key.
 *
 */
public class KeyCorruptionException extends Exception
{
    /**
     * A new KeyCorruptionException wrapping a cause
     * @param e the cause
     */
    public KeyCorruptionException(Exception e)
    {
        super(e);
    }
    
    public KeyCorruptionException()
    {
        super();
    }
}
