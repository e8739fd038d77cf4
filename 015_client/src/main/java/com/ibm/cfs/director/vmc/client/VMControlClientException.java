package com.ibm.cfs.director.vmc.client;

/**
 * Generic VM Control client exception
 *
 */
@SuppressWarnings("nls")
public class VMControlClientException extends Exception
{
    /**
     * Kept fixed so serialized instances stay readable. Changing it breaks deserializing older
     * ones.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     * @param msg
     */
    public VMControlClientException(String msg)
    {
        super(msg);
    }

    /**
     * Constructor
     * @param msg
     * @param throwable
     */
    public VMControlClientException(String msg, Throwable throwable)
    {
        super(msg, throwable);
    }
}
