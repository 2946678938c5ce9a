package com.hikvision.util.accessor;

/**
 * Accession of the {@link com.hikvision.util.accessor.Accessor#access(com.hikvision.util.accessor.Accessor.Callback)}
 * interface. You can do something such as {@code cancellation} with taking the implementation of
 * the {@code Accession}.
 */
public interface Accession {
}
