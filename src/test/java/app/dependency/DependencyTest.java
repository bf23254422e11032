/*
 * Unit tests of the component graph checks and of the providers built on InstanceProvider. The
 * helper builds a ComponentDescriptor from one provided class, a flag and its dependencies. The
 * tests expect the validator to throw on cycles and on clashing plain providers, the caching
 * providers to call their sources once, and Dependency to print its type and injection as words.
 */
package app.dependency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import inject.InstanceProvider;
import org.junit.Test;

public class DependencyTest {

    /**
     * The unchecked cast lets any class stand as the provided type; Set.of throws on duplicate
     * dependencies, so each call must pass distinct ones.
     */
    private static ComponentDescriptor<Object> component(Class<?> provides, int flag, Dependency... dependencies) {
        return new ComponentDescriptor<>(Set.of((Class<Object>) provides), flag, Set.of(dependencies));
    }

    @Test
    public void reportsACycleWithItsMembersAndPassesAnAcyclicGraph() {
        // a needs Integer, which b provides, and b needs String, which a provides, closing a
        // two-member cycle; c only depends on it, so the exception must name a and b but not c.
        ComponentDescriptor<Object> a = component(String.class, 0, new Dependency(1, 0, Integer.class));
        ComponentDescriptor<Object> b = component(Integer.class, 0, new Dependency(1, 0, String.class));
        ComponentDescriptor<Object> c = component(Long.class, 0, new Dependency(1, 0, String.class));
        try {
            DependencyValidator.checkForCycles(new ArrayList<>(List.of(a, b, c)));
            fail();
        } catch (DependencyCycleException e) {
            assertEquals(Set.of(a, b), Set.copyOf(e.cycle));
            assertTrue(e.getMessage().startsWith("Dependency cycle detected: "));
        }
        // A provider edge (injection 1) breaks the cycle.
        ComponentDescriptor<Object> lazyB = component(Integer.class, 0, new Dependency(1, 1, String.class));
        // With b's edge to String made injection 1, the same graph must pass without throwing.
        DependencyValidator.checkForCycles(new ArrayList<>(List.of(a, lazyB, c)));
    }

    @Test
    public void refusesTwoPlainProvidersButNotSetContributions() {
        // Flag 1 lets two components provide String, as set contributions; two with flag 0 must
        // throw with the class in the message.
        DependencyValidator.checkForCycles(new ArrayList<>(List.of(component(String.class, 1), component(String.class, 1))));
        try {
            DependencyValidator.checkForCycles(new ArrayList<>(List.of(component(String.class, 0), component(String.class, 0))));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Multiple components provide class java.lang.String.", e.getMessage());
        }
    }

    @Test
    public void lazySetFactoryAndDelegatingProviderCallTheirProvidersOnce() {
        AtomicInteger calls = new AtomicInteger();
        InstanceProvider<String> counting = () -> "v" + calls.incrementAndGet();
        Lazy<String> lazy = new Lazy<>(counting);
        // The second get returns v1 again, so Lazy calls its provider only once.
        assertEquals("v1", lazy.get());
        assertEquals("v1", lazy.get());
        SetFactory<String> factory = new SetFactory<>(List.of(counting, () -> "v2"));
        // The set holds v2 only: counting yields v2 on this second call, and the other provider's
        // v2 is the same element.
        assertEquals(Set.of("v2"), factory.get());
        assertEquals(Set.of("v2"), factory.get());
        // Two calls in all, one from lazy and one from the first factory get, show the factory
        // caches its set too.
        assertEquals(2, calls.get());
        DelegatingProvider<String> delegating = new DelegatingProvider<>();
        // With no delegate set, get returns null instead of throwing.
        assertNull(delegating.get());
        delegating.delegate = lazy;
        assertEquals("v1", delegating.get());
    }

    @Test
    public void dependencyEqualityAndText() {
        Dependency required = new Dependency(1, 0, String.class);
        assertEquals(required, new Dependency(1, 0, String.class));
        assertEquals(required.hashCode(), new Dependency(1, 0, String.class).hashCode());
        assertNotEquals(required, new Dependency(0, 0, String.class));
        // Per the expected text, type 1 prints required and 2 set, injection 0 prints direct and 2
        // deferred.
        assertEquals("Dependency{anInterface=class java.lang.String, type=required, injection=direct}", required.toString());
        assertEquals("Dependency{anInterface=class java.lang.String, type=set, injection=deferred}", new Dependency(2, 2, String.class).toString());
        try {
            // Injection 3 has no word, so toString throws an AssertionError naming the value.
            new Dependency(0, 3, String.class).toString();
            fail();
        } catch (AssertionError e) {
            assertEquals("Unsupported injection: 3", e.getMessage());
        }
    }

    @Test
    public void registersTheDefaultExecutorOnce() {
        ExecutorRegistry registry = new ExecutorRegistry();
        registry.registerDefaultExecutor();
        registry.registerDefaultExecutor();
        // Two registrations leave a single entry in the map kept for DefaultEvent, so the second
        // call adds nothing.
        assertEquals(1, ((java.util.Map<?, ?>) registry.executors.get(events.DefaultEvent.class)).size());
    }
}
