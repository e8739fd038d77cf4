package com.ibm.cfs.cloud.vmc.io.internal;

/**
 * A generic interface for data converters
 *
 * @param <S> the type of the original data to convert
 * @param <T> the type of the resulting data
 */
public interface Converter<S,T> {
    /**
     * Convert the given data into the target data type
     * @param data the origin data
     * @return the resulting data as a <T> type
     */
    public T convert(S data);
}
