// Stand-in for guava's ImmutableList.Builder (library internal named by PlaybackChannelHandler).
package G0;

import com.google.common.collect.ImmutableList;

public final class D_2 {
    private final ImmutableList.Builder<Object> builder = ImmutableList.builder();

    public D_2 a(Object element) {
        builder.add(element);
        return this;
    }

    public W_2 f() {
        return new W_2(builder.build());
    }
}
