/*
 * Unit tests of OrderedMap and the iterators of IterableMap: insertion order, put keeping the
 * first value, equality by content and order, and iterators that keep working while entries are
 * removed or appended. Iterators made by hand are put into the map's listeners, so that removals
 * are reported to them.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class IterableMapTest {

    /**
     * Values are the key positions, so map("a", "b", "c") holds a=0, b=1, c=2.
     */
    private static OrderedMap<String, Integer> map(String... keys) {
        OrderedMap<String, Integer> map = new OrderedMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], i);
        }
        return map;
    }

    private static List<Object> rest(Iterator<?> it) {
        List<Object> keys = new ArrayList<>();
        while (it.hasNext()) {
            keys.add(((Map.Entry<?, ?>) it.next()).getKey());
        }
        return keys;
    }

    @Test
    public void keepsInsertionOrderAndFirstValue() {
        OrderedMap<String, Integer> map = map("a", "b", "c");
        // put on an existing key returns the old value 1 and, as the toString check shows, keeps
        // it instead of storing 9.
        assertEquals(Integer.valueOf(1), map.put("b", 9));
        assertEquals("[a=0, b=1, c=2]", map.toString());
        assertEquals(Integer.valueOf(1), map.remove("b"));
        assertNull(map.remove("b"));
        assertEquals(2, map.size);
        OrderedMap<String, Integer> same = map("a");
        same.put("c", 2);
        // Equal content in the same order gives equal maps and hash codes; the three-entry map
        // differs only by its extra key.
        assertEquals(same, map);
        assertEquals(same.hashCode(), map.hashCode());
        assertFalse(map.equals(map("a", "b", "c")));
    }

    @Test
    public void ascendingIteratorSurvivesRemovalUnderCursorAndBound() {
        OrderedMap<String, Integer> map = map("a", "b", "c", "d");
        Iterator<Map.Entry<String, Integer>> it = map.iterator();
        assertEquals("a", it.next().getKey());
        // After a, removing the next node b and the last node d, then appending e, leaves only c:
        // the ascending iterator stops at its bound and never reaches e.
        map.remove("b");
        map.remove("d");
        map.put("e", 5);
        assertEquals(List.of("c"), rest(it));
    }

    @Test
    public void descendingIteratorMovesItsBoundTowardTheTail() {
        OrderedMap<String, Integer> map = map("a", "b", "c");
        // Built from tail to head, it walks backward; removing both ends moves its start and its
        // bound, so only b remains.
        IterableMap.DescendingIterator<String, Integer> it = new IterableMap.DescendingIterator<>(map.tail, map.head);
        map.listeners.put(it, false);
        map.remove("c");
        map.remove("a");
        assertEquals(List.of("b"), rest(it));
    }

    @Test
    public void forwardIteratorReachesAppendedNodes() {
        OrderedMap<String, Integer> map = map("a", "b");
        // Unlike the ascending iterator, this one also reaches c, appended after it was made.
        IterableMap<String, Integer>.ForwardIterator it = map.new ForwardIterator();
        map.listeners.put(it, false);
        assertEquals("a", ((Map.Entry<?, ?>) it.next()).getKey());
        map.remove("a");
        map.put("c", 2);
        assertEquals(List.of("b", "c"), rest(it));
    }
}
