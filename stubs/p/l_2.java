// Stand-in for media3's Assertions (library internal named by SampleTable).
package p;

import androidx.media3.common.util.Assertions;

public final class l_2 {
    public static void c(boolean expression) {
        Assertions.checkArgument(expression);
    }
}
