/*
 * Holds a coroutine context as a chain of nodes, each pairing one element with the context to its
 * left. Lookup, equality and removal walk that chain leftward until they reach a tail that is not
 * a CombinedContext. fold recurses into the left side first, and toString builds on fold. minusKey
 * rebuilds only the nodes above the removed element and reuses the rest.
 */
package app.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(val element: CoroutineContext.Element, val left: CoroutineContext) :
    CoroutineContext, Serializable {
    /**
     * Checks this node's element, then moves left; once left is not a CombinedContext, that tail
     * answers the lookup itself and returns null if the key is absent.
     */
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this

        while (true) {
            val element = cur.element[key]

            if (element != null) {
                return element
            }

            val next = cur.left

            if (next !is CombinedContext) {
                return next[key]
            }

            cur = next
        }
    }

    /**
     * The left side is folded before this element is applied, so for CombinedContext(b, a) the
     * elements reach the operation as a, then b.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R) =
        operation(left.fold(initial, operation), element)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is CombinedContext) {
            return false
        }

        // With equal sizes, finding each of this chain's elements in other means both hold the
        // same elements.
        if (other.size() != this.size()) {
            return false
        }

        var cur = this

        while (true) {
            if (other[cur.element.key] != cur.element) {
                return false
            }

            val next = cur.left

            if (next !is CombinedContext) {
                // The tail is cast to a single element here, so a tail that is not an Element
                // throws ClassCastException.
                val last = next as CoroutineContext.Element
                return other[last.key] == last
            }

            cur = next
        }
    }

    /**
     * Counts CombinedContext nodes, not elements, and the tail is not counted; CombinedContext(c,
     * CombinedContext(b, a)) gives 2.
     */
    private fun size(): Int {
        var result = 1
        var cur = left

        while (true) {
            if (cur !is CombinedContext) {
                return result
            }
            result++
            cur = cur.left
        }
    }

    override fun hashCode() = left.hashCode() + element.hashCode()

    /**
     * The fold lists the elements comma-separated, leftmost first, inside brackets, e.g. "[a, b]".
     */
    override fun toString(): String = "[" + fold("") { acc, element ->
        if (acc.isEmpty()) {
            element.toString()
        } else {
            "$acc, $element"
        }
    } + "]"

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (element[key] != null) {
            return left
        } else {
            val newLeft = left.minusKey(key)
            // The same instance coming back means the key was absent below, so this node is reused
            // unchanged.
            if (newLeft === left) {
                return this
            } else if (newLeft === EmptyCoroutineContext) {
                // Once removal leaves the left side empty, only this element remains, and it is
                // returned on its own rather than wrapped.
                return element
            } else {
                return CombinedContext(element, newLeft)
            }
        }
    }
}
