/*
 * Keeps key/value pairs in a doubly linked chain of Node entries with head, tail and a size count;
 * lookup walks the chain and iteration follows link order. Each iterator handed out by iterator()
 * is registered in a weak-keyed listener map. remove tells every registered listener about the
 * doomed node before unlinking it, so a live iterator can move its cursor or bound off that node
 * while its links are still intact. equals, hashCode and toString all go through iterator(), so
 * each of those calls also registers an iterator. No method here adds nodes; OrderedMap.put does.
 */
package app.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class IterableMap<K, V> implements Iterable<Map.Entry<K, V>>
{
    /**
     * Keys are held weakly, so an iterator that is no longer referenced drops out after garbage
     * collection instead of staying subscribed; the Boolean value is never read here.
     */
    public final WeakHashMap<RemoveListener<K, V>, Boolean> listeners = new WeakHashMap<>();

    public Node<K, V> head;
    public Node<K, V> tail;
    /**
     * Kept in step by remove here and by subclass insertions; nothing recounts the chain.
     */
    public int size = 0;

    /**
     * Scans from head using the stored key's equals, so cost grows with the chain; returns the
     * first match, or null when the key is absent or the map is empty. OrderedMap overrides this
     * with a hash lookup, and remove calls it virtually.
     */
    public Node<K, V> findNode(K key)
    {
        Node<K, V> node = head;

        while (node != null && !node.key.equals(key))
        {
            node = node.next;
        }

        return node;
    }

    @Override
    public final boolean equals(Object rhs)
    {
        if (rhs == this)
        {
            return true;
        }

        if (!(rhs instanceof IterableMap))
        {
            return false;
        }

        IterableMap rhm = (IterableMap) rhs;

        // Equal sizes still compare entry by entry in link order, so the same pairs in a different
        // order are unequal.
        if (size != rhm.size)
        {
            return false;
        }

        Iterator<Map.Entry<K, V>> liThis = iterator();
        Iterator rilt = rhm.iterator();

        while (liThis.hasNext() && rilt.hasNext())
        {
            Map.Entry iThis = liThis.next();
            Object iRHS = rilt.next();

            if (iThis == null && iRHS != null)
            {
                return false;
            }

            if (iThis != null && !iThis.equals(iRHS))
            {
                return false;
            }
        }

        // True only if both iterators ran out together.
        return liThis.hasNext() == rilt.hasNext();
    }

    /**
     * Returns the removed value, or null when the key is absent, which also happens for a stored
     * null value. Order matters: size drops, listeners see the node while its prev and next still
     * point into the chain, then the neighbours are relinked.
     */
    public V remove(K key)
    {
        Node<K, V> node = findNode(key);

        if (node == null)
        {
            return null;
        }

        --size;

        WeakHashMap<RemoveListener<K, V>, Boolean> l = listeners;

        // Let live iterators step past the node before it is unlinked
        if (!l.isEmpty())
        {
            for (RemoveListener<K, V> listener : l.keySet())
            {
                listener.onNodeRemoved(node);
            }
        }

        Node<K, V> pNode = node.prev;
        Node<K, V> nNode = node.next;

        // No predecessor means the node was head; removing A from A,B,C makes B the head with a
        // null prev.
        if (pNode != null)
        {
            pNode.next = nNode;
        } else
        {
            head = nNode;
        }

        if (nNode != null)
        {
            nNode.prev = pNode;
        } else
        {
            tail = pNode;
        }

        // Detaches the removed node so it no longer references its former neighbours.
        node.next = null;
        node.prev = null;
        return node.value;
    }

    @Override
    public final int hashCode()
    {
        // Sums entry hashes, so two maps that equals accepts (same entries, same order) get the
        // same value; an empty map hashes to 0.
        Iterator<Map.Entry<K, V>> it = iterator();
        int result = 0;

        while (it.hasNext())
        {
            result += it.next().hashCode();
        }

        return result;
    }

    @Override
    public final Iterator<Map.Entry<K, V>> iterator()
    {
        // Walks head through tail inclusive; on an empty map both are null and hasNext is false at
        // once.
        AscendingIterator<K, V> it = new AscendingIterator<>(head, tail);

        // Registration is what lets remove keep this iterator pointing at live nodes.
        listeners.put(it, false);
        return it;
    }

    @Override
    public final String toString()
    {
        String startDel = "[";
        String endDel = "]";
        String del = ", ";

        boolean first = true;
        StringBuilder result = new StringBuilder(startDel);
        Iterator<Map.Entry<K, V>> iter = iterator();
        while (iter.hasNext())
        {
            if (!first)
            {
                result.append(del);
            } else
            {
                first = false;
            }

            result.append(iter.next().toString());
        }

        return result.append(endDel).toString();
    }

    /**
     * Bounded iterator where cursor is the next node to hand out and end the last one, inclusive;
     * subclasses pick the direction through advance and advanceBound. Items come back as Node
     * objects through the raw Iterator type.
     */
    public static abstract class ListIteratorBase<K, V> implements Iterator, RemoveListener<K, V>
    {
        public ListIteratorBase(Node<K, V> cursor, Node<K, V> end)
        {
            this.end = end;
            this.cursor = cursor;
        }

        public abstract Node<K, V> advanceBound(Node<K, V> end);

        public abstract Node<K, V> advance(Node<K, V> cursor);

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // Removing the only node left in range, as in a one-entry map, empties the iterator;
            // the two checks below then skip because both fields are null.
            if (end == node && node == cursor)
            {
                cursor = null;
                end = null;
            }

            // A removed bound pulls back one step toward the cursor: ascending over A,B,C with end
            // C, removing C makes B the last node returned.
            if (end == node)
            {
                end = advanceBound(end);
            }

            // A cursor on the removed node steps on using links that remove has not cleared yet.
            if (cursor == node)
            {
                cursor = cursor != end && end != null ? advance(cursor) : null;
            }
        }

        @Override
        public final boolean hasNext()
        {
            return !(cursor == null);
        }

        @Override
        public final Object next()
        {
            Object result = cursor;
            // Once the returned node is end, cursor becomes null so hasNext turns false; a further
            // next returns null instead of throwing.
            cursor = cursor != end && end != null ? advance(cursor) : null;
            return result;
        }

        public Node<K, V> cursor;
        public Node<K, V> end;
    }

    public static final class AscendingIterator<K, V> extends ListIteratorBase<K, V>
    {
        public AscendingIterator(Node<K, V> cursor, Node<K, V> end)
        {
            super(cursor, end);
        }

        @Override
        public final Node<K, V> advanceBound(Node<K, V> bound) {
            return bound.prev;
        }

        @Override
        public final Node<K, V> advance(Node<K, V> cursor) {
            return cursor.next;
        }
    }

    public static final class DescendingIterator<K, V> extends ListIteratorBase<K, V>
    {
        public DescendingIterator(Node<K, V> cursor, Node<K, V> end)
        {
            super(cursor, end);
        }

        @Override
        public final Node<K, V> advanceBound(Node<K, V> bound) {
            return bound.next;
        }

        @Override
        public final Node<K, V> advance(Node<K, V> cursor) {
            return cursor.prev;
        }
    }

    /**
     * Unbounded inner iterator that reads the outer head live; current is the node last returned
     * and atStart means nothing has been returned yet.
     */
    public final class ForwardIterator implements Iterator, RemoveListener<K, V>
    {
        public boolean atStart = true;
        public Node<K, V> current;

        @Override
        public void onNodeRemoved(Node<K, V> node)
        {
            // If the node just returned is removed, current falls back to its predecessor so next
            // yields the removed node's successor; with no predecessor it restarts from the new
            // head. After returning A from A,B, removing A sets atStart and next returns B.
            if (node == current)
            {
                current = current.prev;
                atStart = current == null;
            }
        }

        @Override
        public boolean hasNext()
        {
            return atStart ? head != null : current != null && current.next != null;
        }

        @Override
        public Object next()
        {
            Node<K, V> result;

            if (atStart)
            {
                atStart = false;
                result = head;
            } else
            {
                // Past the last node this yields null, and current stays null so hasNext remains
                // false.
                result = current != null ? current.next : null;
            }

            current = result;
            return result;
        }
    }

    public interface RemoveListener<K, V>
    {
        void onNodeRemoved(Node<K, V> node);
    }

    /**
     * Key and value are final and setValue always throws, so a value changes only by replacing the
     * node; only the links are mutable.
     */
    public static final class Node<K, V> implements Map.Entry<K, V>
    {
        public final K key;
        public final V value;
        public Node<K, V> prev;
        public Node<K, V> next;

        public Node(K key, V value)
        {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object rhs)
        {
            if (rhs == this)
            {
                return true;
            }

            if (!(rhs instanceof Node))
            {
                return false;
            }

            Node rhn = (Node) rhs;

            // Only another Node can compare equal, matched on key and value through their equals.
            return key.equals(rhn.key) && value.equals(rhn.value);
        }

        @Override
        public K getKey()
        {
            return key;
        }

        @Override
        public int hashCode()
        {
            // Same XOR of key and value hashes that Map.Entry prescribes for non-null key and
            // value.
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public final V setValue(V object)
        {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public final String toString()
        {
            return key + "=" + value;
        }

        @Override
        public V getValue() {
            return value;
        }
    }
}
