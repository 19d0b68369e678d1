/*
 * Adds a HashMap index over BaseCache nodes: put stores each new node under its key, findEntry and
 * contains consult the map, and remove clears the key from both BaseCache and the map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class HashCache<K, V> extends BaseCache<K, V> {
    public HashMap<K, BaseCache.Node<K, V>> entries = new HashMap<K, BaseCache.Node<K, V>>();

    @Override
    public BaseCache.Node<K, V> findEntry(K key) {
        return entries.get(key);
    }

    @Override
    public V put(K key, V value) {
        BaseCache.Node<K, V> entry = findEntry(key);
        // An existing key is left as it is, so put returns the stored value and ignores the new
        // one.
        if (entry != null)
            return entry.value;
        entries.put(key, createNode(key, value));
        return null;
    }

    public boolean contains(K key) {
        return entries.containsKey(key);
    }

    @Override
    public V remove(K key) {
        V output = super.remove(key);
        entries.remove(key);
        return output;
    }

    public Map.Entry<K, V> getEntry(K key) {
        // linked is read only after contains confirms the key, so a missing key gives null instead
        // of dereferencing an absent node.
        return (contains(key)) ? entries.get(key).linked : null;
    }
}
