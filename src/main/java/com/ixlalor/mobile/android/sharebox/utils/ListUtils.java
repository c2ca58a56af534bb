package com.ixlalor.mobile.android.sharebox.utils;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Library to split lists.
 * 
 */
public class ListUtils {

    /**
     * Splits a list into chops.
     * 
     * @param original
     *            the {@link List}.
     * @param L
     *            the size of each chop.
     * @return a {@link List} of the chops.
     */
    public static <T> List<List<T>> chopped(List<T> original, int L) {
        // Check input
        if (L <= 0) {
            throw new IllegalArgumentException("L must be positive");
        }

        // Create
        List<List<T>> parts = new ArrayList<List<T>>();
        final int N = original.size();
        for (int i = 0; i < N; i += L) {
            // subList is a view of the original, so it is copied. For example, 5 items with L = 2
            // give chops of 2, 2 and 1. An empty list gives no chops.
            parts.add(new ArrayList<T>(original.subList(i, Math.min(N, i + L))));
        }
        return parts;
    }

    /**
     * Splits a map into chops.
     * 
     * @param original
     *            the {@link Map}.
     * @param L
     *            the size of each chop.
     * @return a {@link List} of the chops {@link Map}.
     */
    public static <K, V> List<Map<K, V>> chopped(Map<K, V> original, int L) {
        // Check input
        if (L <= 0) {
            throw new IllegalArgumentException("L must be positive");
        }
        // Keys are split in keySet iteration order. Each chop is a HashMap, so the order within a
        // chop is not kept.
        final List<K> keys = new ArrayList<K>(original.keySet());
        final List<List<K>> choppedKeys = chopped(keys, L);

        final List<Map<K, V>> choppedMap = new ArrayList<>();
        for (List<K> chopOfKey : choppedKeys) {
            Map<K, V> chop = new HashMap<K, V>();
            for (K k : chopOfKey) {
                chop.put(k, original.get(k));
            }
            choppedMap.add(chop);
        }

        return choppedMap;
    }

    public static <E, F> List<E> listOfFirst(List<Pair<E, F>> pairs) {
        ArrayList<E> retValues = new ArrayList<E>();
        for (Pair<E, F> pair : pairs) {
            retValues.add(pair.first);
        }
        return retValues;
    }

    /**
     * Join two lists.
     * 
     */
    public static <T> List<T> join(final List<T> list1, final List<T> list2) {
        final List<T> joinList = new ArrayList<>();
        joinList.addAll(list1);
        joinList.addAll(list2);
        return joinList;
    }

    /**
     * Create an array with all elements of <code>array</code> except elements in <code>toExclude</code>.
     */
    public static <T> Collection<T> exclude(Collection<T> array, List<T> toExclude) {
        List<T> retValues = new ArrayList<T>(array);
        // removeAll drops every occurrence of each excluded element, not just one.
        retValues.removeAll(toExclude);
        return retValues;
    }

}
