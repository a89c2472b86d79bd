/*
 * Returns a copy of a map whose iteration order follows ascending values, by sorting its entries
 * and reinserting them into a LinkedHashMap.
 */
package org.alradex.font;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class MapSorter {

    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
        // Collections.sort is stable, so entries with equal values keep the input map's iteration
        // order; a null value throws NullPointerException.
        Collections.sort(list, new Comparator<Object>() {
            @SuppressWarnings("unchecked")
            @Override
            public final int compare(Object o1, Object o2) {
                return ((Comparable<V>) ((Map.Entry<K, V>) (o1)).getValue())
                        .compareTo(((Map.Entry<K, V>) (o2)).getValue());
            }
        });
        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Iterator<Map.Entry<K, V>> it = list.iterator(); it.hasNext();) {
            Map.Entry<K, V> entry = it.next();
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
