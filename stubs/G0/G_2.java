// Stand-in for guava's ImmutableList (library internal named by DvbSubtitleDecoder and PlaybackChannelHandler).
package G0;

import com.google.common.collect.ImmutableList;

import java.util.AbstractList;
import java.util.Collection;

public abstract class G_2 extends AbstractList<Object> {
    /** The empty list's iterator. */
    public static final E_2 i = new E_2();

    final ImmutableList<Object> list;

    G_2(ImmutableList<Object> list) {
        this.list = list;
    }

    public static W_2 i(Collection<?> items) {
        return new W_2(ImmutableList.copyOf(items));
    }

    public static D_2 h() {
        return new D_2();
    }

    @Override
    public Object get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
