/*
 * Insertion-ordered map: the inherited linked chain keeps order while a HashMap indexes nodes by
 * key, so findNode, and through it the inherited remove, run in constant time. put appends to the
 * tail and indexes the node; remove unlinks it, notifying iterators, then drops its index entry.
 */
package app.collections;

import java.util.HashMap;

public final class OrderedMap<K, V> extends IterableMap<K, V>
{
    // Index over the linked nodes for constant-time lookup
    public final HashMap<K, Node<K, V>> map = new HashMap<>();

    @Override
    public Node<K, V> findNode(K key)
    {
        return map.get(key);
    }

    @Override
    public V remove(K key)
    {
        V result = super.remove(key);
        map.remove(key);
        return result;
    }

    public V put(K key, V value)
    {
        // An existing key keeps its node; the call returns that node's current value.
        Node<K, V> node = findNode(key);
        V oldValue;

        if (node != null)
        {
            oldValue = node.value;
        } else
        {
            node = new Node<>(key, value);
            ++size;
            if (tail == null)
            {
                head = node;
            } else
            {
                tail.next = node;
                node.prev = tail;
            }
            tail = node;
            map.put(key, node);
            oldValue = null;
        }

        return oldValue;
    }
}
