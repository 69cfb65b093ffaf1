package app.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

import app.kiosk.KioskHelper;
import app.playback2.ArmTask;
import app.playback2.EngineAction;
import app.playback2.OutputTask;
import app.playback2.PlaybackAction;
import app.playback2.PlaybackSample;
import app.playback2.PositionExtrapolator;
import app.playback2.SetRateTask;
import app.playback2.SignageEngine;
import app.playback2.VideoEngine;

import io.ralvaren.signage.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves many callback roles. The type owner must have depends on the method called,
 * and a mismatch throws ClassCastException. kind matters only in b.
 */
public final class PlaybackChannelHandler
        implements C.o_2, H.g_2, U0.b_2, U0.i_2, p.c_2, q.r_2, p.h_2, y.w_2 {
    public final int kind;
    public final Object owner;

    public PlaybackChannelHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Only data is kept. kind 17 makes b pass it to the listener's h.
     */
    public PlaybackChannelHandler(u.a_2 origin, A.u_2 info, A.z_2 data, IOException error, boolean flag) {
        kind = 17;
        owner = data;
    }

    public PlaybackChannelHandler(u.a_2 origin, Object value, int kind) {
        this.kind = kind;
        owner = value;
    }

    /**
     * Only value is kept. kind 18 falls to the default branch of b.
     */
    public PlaybackChannelHandler(u.a_2 origin, Object value, long timeMs) {
        kind = 18;
        owner = value;
    }

    @Override
    public long a(long period) {
        // Scales by seekTable.e per million, then clamps into 0 to j - 1. With e = 44100, a period
        // of 2,000,000 gives 88200.
        H.t_2 seekTable = (H.t_2) owner;
        return p.x_2.h(period * seekTable.e / 1000000L, 0L, seekTable.j - 1L);
    }

    @Override
    public void accept(Object value) {
        // owner must be a G0.D_2 and value an e0.a_2.
        e0.a_2 cues = (e0.a_2) value;
        ((G0.D_2) owner).a(cues);
    }

    @Override
    public void b(Object listener) {
        // Kinds without a case, such as 14 and 18, only check that listener is non-null.
        switch (kind) {
            case 9:
                ((m.H_2) listener).n((m.z_2) owner);
                return;
            case 10:
                ((m.H_2) listener).x((o.c_2) owner);
                return;
            case 11:
                ((m.H_2) listener).n(((t.x_2) owner).a.J);
                return;
            case 12:
                ((m.H_2) listener).s((m.B_2) owner);
                return;
            case 13:
                ((m.H_2) listener).m((List) owner);
                return;
            case 15:
                ((u.c_2) listener).b((m.E_2) owner);
                return;
            case 16:
                ((u.c_2) listener).f((t.f_2) owner);
                return;
            case 17:
                ((u.c_2) listener).h((A.z_2) owner);
                return;
            default:
                {
                    ((u.c_2) listener).getClass();
                    return;
                }
        }
    }

    @Override
    public int c(Object value) {
        y.o_2 decoderInfo = (y.o_2) value;
        decoderInfo.getClass();
        m.m_2 format = (m.m_2) owner;
        String mimeType = format.n;
        String infoMimeType = decoderInfo.b;
        // Returns 1 when the decoder type matches the format's mime type or y.x_2.b(format) and
        // decoderInfo accepts the format; otherwise 0. A null value throws at getClass.
        if ((infoMimeType.equals(mimeType) || infoMimeType.equals(y.x_2.b(format))) && decoderInfo.c(format, false)) {
            return 1;
        }
        return 0;
    }

    @Override
    public G0.W_2 d(int index, m.N_2 group, int[] support) {
        G0.D_2 builder = G0.G_2.h();
        // support needs at least group.a entries, and one C.g_2 is built per track.
        for (int trackIndex = 0; trackIndex < group.a; trackIndex++) {
            int trackSupport = support[trackIndex];
            C.j_2 parameters = (C.j_2) owner;
            builder.a(new C.g_2(index, group, trackIndex, parameters, trackSupport));
        }
        return builder.f();
    }

    @Override
    public void e(final E0.a_2 call, final T0.j_2 result) throws PackageManager.NameNotFoundException {
        final SignageEngine plugin = (SignageEngine) owner;
        Intrinsics.checkNotNullParameter(call, "call");
        // A null or unknown method falls through to result.b. Missing arguments are reported
        // through result.a with code "args", and an argument of the wrong type throws
        // ClassCastException at its cast.
        final String method = (String) call.i;
        if (method != null) {
            switch (method) {

                case "startSoak": {
                    final String path = (String) call.p("path");
                    if (path == null) {
                        result.a("args", "path required", null);
                        return;
                    }
                    final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                    engine.getClass();
                    // startSoak and playFromCore differ only in the last EngineAction argument: 1
                    // here, 0 there.
                    engine.postTask(new EngineAction(path, engine, 1));
                    result.c(null);
                    return;
                }

                case "setOutputLatencyMs": {
                    // Any Number is accepted and widened to double.
                    final Number n = (Number) call.p("ms");
                    final Double latencyMs;
                    if (n != null) {
                        latencyMs = n.doubleValue();
                    }
                    else {
                        latencyMs = null;
                    }
                    if (latencyMs == null) {
                        result.a("args", "ms required", null);
                        return;
                    }
                    final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                    final double doubleValue = latencyMs;
                    engine.getClass();
                    engine.postTask(new SetRateTask(engine, doubleValue));
                    result.c(null);
                    return;
                }

                case "playFromCore": {
                    final String path = (String) call.p("path");
                    if (path == null) {
                        result.a("args", "path required", null);
                        return;
                    }
                    final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                    engine.getClass();
                    engine.postTask(new EngineAction(path, engine, 0));
                    result.c(null);
                    return;
                }

                case "linkTransport": {
                    // A missing connectivity service makes the reply null.
                    final Object systemService = ((MainActivity) plugin.context).getSystemService("connectivity");
                    ConnectivityManager connectivityManager;
                    if (systemService instanceof ConnectivityManager) {
                        connectivityManager = (ConnectivityManager) systemService;
                    }
                    else {
                        connectivityManager = null;
                    }
                    Object transport = null;
                    if (connectivityManager != null) {
                        Object capabilitiesOrFailure;
                        try {
                            // A throw here is caught. A result of type Result.Failure is then treated as
                            // no capabilities, so the reply is null rather than an error.
                            capabilitiesOrFailure = connectivityManager.getNetworkCapabilities(
                                    connectivityManager.getActiveNetwork());
                        } catch (Throwable e) {
                            capabilitiesOrFailure = ResultKt.createFailure(e);
                        }
                        final NetworkCapabilities capabilities = (NetworkCapabilities)
                                (capabilitiesOrFailure instanceof Result.Failure ? null : capabilitiesOrFailure);
                        if (capabilities != null) {
                            transport = SignageEngine.transportName(capabilities);
                        }
                    }
                    result.c(transport);
                    return;
                }

                case "deviceTempC": {
                    plugin.getClass();
                    Double hottest = null;
                    // Checks zones 0 to 7 only. A missing or unparsable file is skipped.
                    for (int zone = 0; zone < 8; zone++) {
                        Object reading;
                        try {
                            reading = Double.parseDouble(StringsKt.trim(FilesKt.readText(new File("/sys/class/thermal/thermal_zone"
                                    + zone + "/temp"), Charsets.UTF_8)).toString());
                        } catch (Throwable e) {
                            reading = ResultKt.createFailure(e);
                        }
                        if (reading instanceof Result.Failure) {
                            reading = null;
                        }
                        final Double temperature = (Double) reading;
                        if (temperature != null) {
                            double celsius = temperature;
                            // values above 1000 are in millidegrees
                            if (celsius > 1000.0) {
                                celsius /= 1000.0;
                            }
                            // A reading of 45000 becomes 45.0. Readings between 150 and 1000 are
                            // not rescaled, so this range check drops them. Only values between
                            // -50 and 150 are kept, the hottest is returned, and the reply is null
                            // when none qualify.
                            if (celsius > -50.0 && celsius < 150.0 && (hottest == null || celsius > hottest)) {
                                hottest = celsius;
                            }
                        }
                    }
                    result.c(hottest);
                    return;
                }

                case "engineVersion": {
                    result.c("0.2.1-playback");
                    return;
                }

                case "pushCoreTarget": {
                    final Number mediaPos = (Number) call.p("mediaPosMs");
                    Double mediaPosMs;
                    if (mediaPos != null) {
                        mediaPosMs = mediaPos.doubleValue();
                    }
                    else {
                        mediaPosMs = null;
                    }
                    final Boolean silenceFlag = (Boolean) call.p("silence");
                    boolean silence;
                    if (silenceFlag != null) {
                        silence = silenceFlag;
                    }
                    else {
                        silence = false;
                    }
                    final Number iteration = (Number) call.p("loopIteration");
                    Long loopIteration;
                    if (iteration != null) {
                        loopIteration = iteration.longValue();
                    }
                    else {
                        loopIteration = null;
                    }
                    final Boolean finalFlag = (Boolean) call.p("loopFinalIteration");
                    boolean finalIteration;
                    if (finalFlag != null) {
                        finalIteration = finalFlag;
                    }
                    else {
                        finalIteration = false;
                    }
                    final Boolean pausedFlag = (Boolean) call.p("paused");
                    boolean paused;
                    if (pausedFlag != null) {
                        paused = pausedFlag;
                    }
                    else {
                        paused = false;
                    }
                    // A silent target may omit mediaPosMs, and then uses position 0.0.
                    // loopIteration stays null when absent, and the three flags default to false.
                    if (mediaPosMs == null && !silence) {
                        result.a("args", "mediaPosMs required unless silence", null);
                        return;
                    }
                    final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                    double position = 0.0;
                    if (mediaPosMs != null) {
                        position = mediaPosMs;
                    }
                    final PositionExtrapolator extrapolator = engine.coreTarget;
                    // Written straight to the extrapolator instead of being posted as a task. The
                    // clock reading is taken when the call arrives.
                    extrapolator.latest = new PlaybackSample(position, silence, loopIteration, finalIteration, paused,
                            ((Number) extrapolator.clock.invoke()).longValue());
                    result.c(null);
                    return;
                }

                case "status": {
                    result.c(((VideoEngine) plugin.captionStyles).stateJson);
                    return;
                }

                case "appDirs": {
                    final MainActivity activity = (MainActivity) plugin.context;
                    final Pair cacheDir = new Pair("cacheDir", activity.getCacheDir().getAbsolutePath());
                    final Pair filesDir = new Pair("filesDir", activity.getFilesDir().getAbsolutePath());
                    final File externalFilesDir = activity.getExternalFilesDir(null);
                    String absolutePath;
                    // Falls back to filesDir when there is no external files directory, so all
                    // three keys always carry a path.
                    if (externalFilesDir == null || (absolutePath = externalFilesDir.getAbsolutePath()) == null) {
                        absolutePath = activity.getFilesDir().getAbsolutePath();
                    }
                    result.c(MapsKt.mapOf(cacheDir, filesDir, new Pair("externalFilesDir", absolutePath)));
                    return;
                }

                case "appInfo": {
                    final MainActivity activity = (MainActivity) plugin.context;
                    final PackageInfo packageInfo = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0);
                    // versionName 1.4.0 with code 42 gives "1.4.0+42". getLongVersionCode needs
                    // API level 28, and NameNotFoundException propagates out of e.
                    final String version = packageInfo.versionName + "+" + packageInfo.getLongVersionCode();
                    final String hwModel = Build.MANUFACTURER + " " + Build.MODEL;
                    result.c(MapsKt.mapOf(new Pair[] { new Pair("version", version), new Pair("hwModel", hwModel) }));
                    return;
                }

                case "updateCheck": {
                    result.c(Boolean.FALSE);
                    return;
                }

                case "stop": {
                    final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                    engine.getClass();
                    engine.postTask(new PlaybackAction(engine, 1));
                    result.c(null);
                    return;
                }

                case "setDeclaredPanel": {
                    final Number widthArg = (Number) call.p("w");
                    int width;
                    if (widthArg != null) {
                        // A missing w or h is saved as 0, and intValue truncates fractional
                        // values.
                        width = widthArg.intValue();
                    }
                    else {
                        width = 0;
                    }
                    final Number heightArg = (Number) call.p("h");
                    int height;
                    if (heightArg != null) {
                        height = heightArg.intValue();
                    }
                    else {
                        height = 0;
                    }
                    final MainActivity activity = (MainActivity) plugin.context;
                    Intrinsics.checkNotNullParameter(activity, "context");
                    KioskHelper.savePanelSize(activity, "panel_w", "panel_h", width, height);
                    result.c(null);
                    return;
                }

                case "setScreenOutput": {
                    final String mode = (String) call.p("mode");
                    final String imagePath = (String) call.p("imagePath");
                    final Boolean restingFlag = (Boolean) call.p("resting");
                    boolean resting;
                    if (restingFlag != null) {
                        resting = restingFlag;
                    }
                    else {
                        resting = false;
                    }
                    // blackout ignores imagePath, while bumper needs one. Any other mode, or
                    // bumper without a path, is an args error. resting defaults to false.
                    if (Intrinsics.areEqual(mode, "blackout")) {
                        final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                        engine.getClass();
                        engine.postTask(new OutputTask(engine, true, null, resting));
                        result.c(null);
                        return;
                    }
                    if (Intrinsics.areEqual(mode, "bumper") && imagePath != null) {
                        final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                        engine.getClass();
                        engine.postTask(new OutputTask(engine, false, imagePath, resting));
                        result.c(null);
                        return;
                    }
                    result.a("args", "mode blackout | bumper+imagePath", null);
                    return;
                }

                case "armScheduledStart": {
                    final String path = (String) call.p("path");
                    final Number startEpoch = (Number) call.p("startEpochMs");
                    Long startEpochMs;
                    if (startEpoch != null) {
                        // Fractional epoch milliseconds are truncated.
                        startEpochMs = startEpoch.longValue();
                    }
                    else {
                        startEpochMs = null;
                    }
                    if (path != null && startEpochMs != null) {
                        final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                        final long longValue = startEpochMs;
                        engine.getClass();
                        engine.postTask(new ArmTask(path, engine, longValue));
                        result.c(null);
                        return;
                    }
                    result.a("args", "path + startEpochMs required", null);
                    return;
                }

                case "logCoreEvent": {
                    String message = (String) call.p("message");
                    if (message == null) {
                        message = "";
                    }
                    final String level = (String) call.p("level");
                    if (level != null) {
                        // Levels w, e and d map to warn, error and debug. Any other level, or
                        // none, logs at info under the tag PMCore. A missing message is logged as
                        // empty.
                        switch (level) {
                            case "w":
                                Log.w("PMCore", message);
                                break;
                            case "e":
                                Log.e("PMCore", message);
                                break;
                            case "d":
                                Log.d("PMCore", message);
                                break;
                            default:
                                Log.i("PMCore", message);
                                break;
                        }
                    }
                    else {
                        Log.i("PMCore", message);
                    }
                    result.c(null);
                    return;
                }

                case "clearScreenOutput": {
                    final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                    engine.getClass();
                    engine.postTask(new PlaybackAction(engine, 0));
                    result.c(null);
                    return;
                }

                case "discoveredPanel": {
                    final Context context = (MainActivity) plugin.context;
                    Intrinsics.checkNotNullParameter(context, "context");
                    final SharedPreferences sharedPreferences = context.getSharedPreferences("pm_panel", 0);
                    final int discoveredWidth = sharedPreferences.getInt("discovered_w", 0);
                    final int discoveredHeight = sharedPreferences.getInt("discovered_h", 0);
                    Pair size;
                    // Replies null unless both stored dimensions are positive. Mode 0 is
                    // Context.MODE_PRIVATE.
                    if (discoveredWidth > 0 && discoveredHeight > 0) {
                        size = new Pair(discoveredWidth, discoveredHeight);
                    }
                    else {
                        size = null;
                    }
                    Object panel = null;
                    if (size != null) {
                        final int panelWidth = ((Number) size.getFirst()).intValue();
                        final int panelHeight = ((Number) size.getSecond()).intValue();
                        panel = MapsKt.mapOf(new Pair[] {
                                new Pair("w", panelWidth), new Pair("h", panelHeight) });
                    }
                    result.c(panel);
                    return;
                }

                default:
                    break;
            }
        }
        result.b();
    }

    @Override
    public void f(final long avPacket, final p.p_2 sample) {
        H.b_2.d(avPacket, sample, (H.H_2[]) ((A.c_2) owner).i);
    }

    @Override
    public void h(final Object reply) {
        boolean handled = false;
        if (reply != null) {
            try {
                // A null reply or a JSON error counts as not handled; any other reply must be a
                // JSONObject. The nested owner must be a PlaybackChannelHandler whose owner is an
                // M0.z_2.
                handled = ((JSONObject) reply).getBoolean("handled");
            }
            catch (JSONException ex) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + ex);
            }
        }
        ((M0.z_2) ((PlaybackChannelHandler) owner).owner).c(handled);
    }
}
