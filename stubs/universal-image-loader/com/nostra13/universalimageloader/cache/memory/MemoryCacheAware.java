/*
 * Stand-in for the unpublished universal-image-loader variant that this app was written against;
 * written from the app's calls.
 */
package com.nostra13.universalimageloader.cache.memory;

import java.util.Collection;

/**
 * Memory cache of decoded images, keyed by the image URI and the decoded size.
 */
public interface MemoryCacheAware<K, V> {

    boolean put(K key, V value);

    V get(K key);

    void remove(K key);

    Collection<K> keys();

    void clear();
}
