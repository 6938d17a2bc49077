/*
 * Builds maps from KeyValuePair items that keep their insertion order, picking a shared empty map
 * or a singleton map for zero or one pairs.
 */
package app.collections;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import maps.MapSupport;

import pairs.KeyValuePair;

public class MapUtils extends MapSupport {
    public static final LinkedHashMap mapOfPairs(KeyValuePair... keyValuePairs) {
        // Insertion order is kept; for a duplicate key the later value replaces the earlier one,
        // but the key keeps its first position.
        LinkedHashMap map = new LinkedHashMap<>(capacityFor(keyValuePairs.length));
        for (KeyValuePair pair : keyValuePairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }

    public static final Map mapOfList(ArrayList keyValuePairs) {
        Map result;
        int size = keyValuePairs.size();
        if (size == 0) {
            // Zero pairs reuse one shared empty map, and one pair gives a singleton map, so only
            // lists of two or more pairs allocate a LinkedHashMap.
            result = Question.EMPTY_MAP;
        } else if (size != 1) {
            LinkedHashMap map = new LinkedHashMap<>(capacityFor(keyValuePairs.size()));
            result = map;
            putAllPairs(keyValuePairs, map);
        } else {
            result = singletonMap((KeyValuePair) keyValuePairs.get(0));
        }
        return result;
    }

    public static final void putAllPairs(ArrayList pairs, LinkedHashMap map) {
        // The unchecked cast means any element that is not a KeyValuePair throws
        // ClassCastException partway through the fill.
        for (KeyValuePair pair : (ArrayList<KeyValuePair>) pairs) {
            map.put(pair.key, pair.value);
        }
    }
}
