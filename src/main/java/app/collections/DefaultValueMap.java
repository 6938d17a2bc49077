/*
 * Map that also returns a raw backing object through getRaw.
 */
package app.collections;

import java.util.Map;

import markers.MapMarker;

public interface DefaultValueMap<K, V> extends Map<K, V>, MapMarker {
    Object getRaw();
}
