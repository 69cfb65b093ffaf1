// Stand-in for Flutter's MethodCall (host), under the short name PlaybackChannelHandler uses.
package E0;

import java.util.Map;

public final class a_2 {
    /** The method name. */
    public final String i;
    public final Object arguments;

    public a_2(String method, Object arguments) {
        this.i = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when the arguments are not a map. */
    public Object p(String key) {
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
