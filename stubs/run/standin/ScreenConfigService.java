// Stand-in for the panel vendor's screen-config service: a Binder that hands out its config service, which
// answers the dump transaction with a geometry text made from the width and height it is given.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.Parcel;

import panel.PanelService;

public final class ScreenConfigService extends Binder {
    private final Binder config;

    public ScreenConfigService(int width, int height) {
        config = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (code != PanelService.TRANSACTION_DUMP) {
                    return false;
                }
                reply.writeString("screen 0: width=" + width + " height=" + height + " refresh=60");
                return true;
            }
        };
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != PanelService.TRANSACTION_GET_CONFIG_SERVICE) {
            return false;
        }
        reply.writeStrongBinder(config);
        return true;
    }

    /** Binds the service for the given "WxH" geometry; with none, the device has no such service. */
    public static void install(Application app, String geometry) {
        if (geometry == null) {
            shadowOf(app).declareComponentUnbindable(PanelService.COMPONENT);
            return;
        }
        String[] size = geometry.split("x");
        shadowOf(app).setComponentNameAndServiceForBindService(PanelService.COMPONENT,
                new ScreenConfigService(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
    }
}
