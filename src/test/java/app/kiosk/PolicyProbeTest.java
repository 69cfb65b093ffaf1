/*
 * Checks that PolicyProbe kind 1 returns the bytes left after the parcel's current position and
 * kind 2 reads the next strong binder.
 */
package app.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolicyProbeTest {
    @Test
    public void readsBytesLeftAndNextBinder() {
        Binder binder = new Binder();
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(7);
        parcel.writeStrongBinder(binder);
        parcel.setDataPosition(0);
        // Reading the int moves the position past its 4 bytes, so the bytes left are the data size
        // minus 4.
        parcel.readInt();
        int left = parcel.dataSize() - 4;
        assertEquals(left, new PolicyProbe(1).invoke(parcel));
        assertSame(binder, new PolicyProbe(2).invoke(parcel));
        // Once the binder is read nothing remains, so kind 1 gives 0.
        assertEquals(0, new PolicyProbe(1).invoke(parcel));
        parcel.recycle();
    }
}
