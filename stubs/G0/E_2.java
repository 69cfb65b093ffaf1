// Stand-in for guava's UnmodifiableListIterator, the type of ImmutableList's empty iterator (only stored by DvbSubtitleDecoder).
package G0;

public final class E_2 {
}
