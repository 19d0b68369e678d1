/*
 * Every lookup walks the list from start and compares keys with equals, so findEntry, put and
 * remove each take time linear in the entry count. createNode appends at end, and remove relinks
 * the neighbours of a node, which keeps start and end on the first and last nodes.
 */
package unnamed;

import java.util.Map;

/**
 * Entries kept in insertion order as a doubly linked list; a node's linked field is the node put
 * before it.
 */
public class BaseCache<K, V> {
    /**
     * start and end are both null when the cache is empty; otherwise they point to the first and
     * last nodes.
     */
    private Node<K, V> start;
    private Node<K, V> end;

    public Node<K, V> findEntry(K key) {
        Node<K, V> node = start;
        while (node != null) {
            // A stored null key throws here when equals is called on it; a null lookup key simply
            // never matches.
            if (node.key.equals(key)) return node;
            node = node.next;
        }
        // Reaching this point means node is null, so an absent key returns null.
        return node;
    }

    /**
     * Keeps the value already stored under key and returns it; otherwise stores value.
     */
    public V put(K key, V value) {
        Node<K, V> entry = findEntry(key);
        // Returns the existing value without replacing it: put(a,1) then put(a,2) returns 1, and a
        // still maps to 1.
        if (entry != null) return entry.value;
        createNode(key, value);
        return null;
    }

    protected Node<K, V> createNode(K key, V value) {
        Node<K, V> node = new Node<>(key, value);
        if (end == null) {
            start = node;
        } else {
            end.next = node;
            node.linked = end;
        }
        end = node;
        return node;
    }

    public V remove(K key) {
        Node<K, V> node = findEntry(key);
        if (node == null) return null;
        // With no previous node the removed node was first, so start moves to its successor.
        if (node.linked != null) node.linked.next = node.next;
        else start = node.next;
        // With no next node it was last, so end moves back to its predecessor.
        if (node.next != null) node.next.linked = node.linked;
        else end = node.linked;
        // Clearing both links fully detaches the returned node from the list.
        node.next = null;
        node.linked = null;
        return node.value;
    }

    /**
     * An immutable entry: value is final and setValue always throws.
     */
    public static class Node<K, V> implements Map.Entry<K, V> {
        public final K key;
        public final V value;
        public Node<K, V> linked;
        Node<K, V> next;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException();
        }
    }
}
