/*
 * Tests CombinedContext, a chain whose first constructor argument is the newest element and whose
 * second is the older rest. The tests cover lookup by key, removing one key, the string form and
 * equality that ignores order. E is a minimal element that prints its name. Keys A to D give
 * distinct identities, and D is held by no element.
 */
package app.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import org.junit.Test;

public class CombinedContextTest {
    /**
     * An E belongs to whatever key it is built with, so two elements can share a key, as a and a2
     * do.
     */
    static final class E extends AbstractCoroutineContextElement {
        final String name;

        E(CoroutineContext.Key<E> key, String name) {
            super(key);
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static final CoroutineContext.Key<E> A = new CoroutineContext.Key<E>() {};
    static final CoroutineContext.Key<E> B = new CoroutineContext.Key<E>() {};
    static final CoroutineContext.Key<E> C = new CoroutineContext.Key<E>() {};
    static final CoroutineContext.Key<E> D = new CoroutineContext.Key<E>() {};
    final E a = new E(A, "a");
    final E b = new E(B, "b");
    final E c = new E(C, "c");

    @Test
    public void getSearchesNewestFirstAndFoldsOldestFirst() {
        // newer shares key A with a, so the chain holds two A elements and the outer one must win.
        E newer = new E(A, "a2");
        CombinedContext ctx = new CombinedContext(newer, new CombinedContext(b, a));
        assertSame(newer, ctx.get(A));
        assertSame(b, ctx.get(B));
        // Here A sits only at the innermost end, so get must walk the whole chain to find it.
        assertSame(a, new CombinedContext(c, new CombinedContext(b, a)).get(A));
        assertNull(ctx.get(C));
        // toString lists the oldest element first, the reverse of lookup order, and it still shows
        // the shadowed a.
        assertEquals("[a, b, a2]", ctx.toString());
    }

    @Test
    public void minusKeyDropsOneElement() {
        CombinedContext inner = new CombinedContext(b, a);
        CombinedContext ctx = new CombinedContext(c, inner);
        // Removing the outermost key returns the inner chain instance itself.
        assertSame(inner, ctx.minusKey(C));
        assertEquals("[a, c]", ctx.minusKey(B).toString());
        // An absent key returns the very same chain.
        assertSame(ctx, ctx.minusKey(D));
        // A two-element chain minus one key collapses to the bare remaining element, not to a
        // one-element chain.
        assertSame(b, inner.minusKey(A));
    }

    @Test
    public void equalityIgnoresOrder() {
        CombinedContext abc = new CombinedContext(c, new CombinedContext(b, a));
        CombinedContext cab = new CombinedContext(b, new CombinedContext(a, c));
        // Three elements nested in a different order are equal, and their hash codes agree, as
        // equals requires.
        assertEquals(abc, cab);
        assertEquals(abc.hashCode(), cab.hashCode());
        // E defines no equals of its own, so a fresh element with the same key and name breaks
        // equality.
        assertNotEquals(abc, new CombinedContext(c, new CombinedContext(b, new E(A, "a"))));
        // A subset is unequal in both directions, which checks that equality is symmetric.
        assertNotEquals(abc, new CombinedContext(b, a));
        assertNotEquals(new CombinedContext(b, a), abc);
    }
}
