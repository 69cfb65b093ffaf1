/*
 * Adapts a single owner object to one of several Media3, Flutter and app callback interfaces.
 * invoke passes a stored value to a player or analytics listener callback chosen by kind. The
 * other interface methods cast owner to the type they need and delegate to it: FLAC seek
 * conversion, cue collection, decoder scoring, track info creation, SEI forwarding and key event
 * replies. onMethodCall serves a Flutter method channel for a signage engine. It checks arguments,
 * posts work to the VideoEngine, reads device and app details, and answers each call through
 * result.
 */
package app.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.CeaUtil;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.text.CuesWithTiming;

import analytics.AnalyticsListener;
import analytics.EventTime;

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

import com.google.common.collect.ImmutableList;

import engine.FrameCounters;
import engine.PlayerSession;

import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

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

import media.ScoreProvider;
import media.SeekTimestampConverter;
import media.SeiConsumer;
import media.SeiReader;
import media.TrackInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves many callback roles. The type owner must have depends on the method called,
 * and a mismatch throws ClassCastException. kind matters only in invoke.
 */
public final class PlaybackChannelHandler
        implements TrackInfo.Factory, SeekTimestampConverter, BasicMessageChannel.Reply<Object>,
        MethodChannel.MethodCallHandler, Consumer, SeiConsumer, ListenerSet.Event, ScoreProvider {
    /**
     * Selects the listener callback in invoke. Constructors that take an EventTime either fix kind
     * themselves or take it as given.
     */
    public final int kind;
    /**
     * The value handed to listeners or delegated to; the type it must have depends on which
     * interface method is called.
     */
    public final Object owner;

    public PlaybackChannelHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Only data is kept. kind 17 makes invoke pass it to the listener's onLoadError.
     */
    public PlaybackChannelHandler(EventTime origin, LoadEventInfo info, MediaLoadData data, IOException error, boolean flag) {
        kind = 17;
        owner = data;
    }

    /**
     * Keeps value and kind; origin is not stored, so listeners never receive the event time.
     */
    public PlaybackChannelHandler(EventTime origin, Object value, int kind) {
        this.kind = kind;
        owner = value;
    }

    /**
     * Only value is kept. kind 18 falls to the default branch of invoke.
     */
    public PlaybackChannelHandler(EventTime origin, Object value, long timeMs) {
        kind = 18;
        owner = value;
    }

    @Override
    public long timeUsToTargetTime(long period) {
        // Scales by the sample rate per million, then clamps into 0 to totalSamples - 1. With a
        // sample rate of 44100, a period of 2,000,000 gives 88200.
        FlacStreamMetadata seekTable = (FlacStreamMetadata) owner;
        return Util.constrainValue(period * seekTable.sampleRate / 1000000L, 0L, seekTable.totalSamples - 1L);
    }

    @Override
    public void accept(Object value) {
        // owner must be an ImmutableList.Builder and value a CuesWithTiming.
        CuesWithTiming cues = (CuesWithTiming) value;
        ((ImmutableList.Builder) owner).add(cues);
    }

    @Override
    public void invoke(Object listener) {
        // Kinds 9, 10, 12 and 13 call Player.Listener methods with the stored value, and kinds 15
        // to 17 call AnalyticsListener methods.
        switch (kind) {
            case 9:
                ((Player.Listener) listener).onMediaMetadataChanged((MediaMetadata) owner);
                return;
            case 10:
                ((Player.Listener) listener).onCues((CueGroup) owner);
                return;
            case 11:
                ((Player.Listener) listener).onMediaMetadataChanged(((PlayerSession) owner).player.mediaMetadata);
                return;
            case 12:
                ((Player.Listener) listener).onTracksChanged((Tracks) owner);
                return;
            case 13:
                ((Player.Listener) listener).onCues((List) owner);
                return;
            case 15:
                ((AnalyticsListener) listener).onPlayerError((PlaybackException) owner);
                return;
            case 16:
                ((AnalyticsListener) listener).onVideoDisabled((FrameCounters) owner);
                return;
            case 17:
                ((AnalyticsListener) listener).onLoadError((MediaLoadData) owner);
                return;
            default:
                {
                    ((AnalyticsListener) listener).getClass();
                    return;
                }
        }
    }

    @Override
    public int getScore(Object value) {
        MediaCodecInfo decoderInfo = (MediaCodecInfo) value;
        Format format = (Format) owner;
        String mimeType = format.sampleMimeType;
        String infoMimeType = decoderInfo.mimeType;
        // Returns 1 when the decoder type matches the format's mime type or its alternative codec
        // mime type and decoderInfo functionally supports the format; otherwise 0. A null value
        // throws NullPointerException.
        if ((infoMimeType.equals(mimeType) || infoMimeType.equals(MediaCodecUtil.getAlternativeCodecMimeType(format)))
                && decoderInfo.isFormatFunctionallySupported(format)) {
            return 1;
        }
        return 0;
    }

    @Override
    public ImmutableList<TrackInfo> create(int index, TrackGroup group, int[] support) {
        ImmutableList.Builder<TrackInfo> builder = ImmutableList.builder();
        // support needs at least group.length entries, and one TrackInfo is built per track.
        for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
            int trackSupport = support[trackIndex];
            // The same parameters object is shared by every TrackInfo in the group.
            DefaultTrackSelector.Parameters parameters = (DefaultTrackSelector.Parameters) owner;
            builder.add(new TrackInfo(index, group, trackIndex, parameters, trackSupport));
        }
        return builder.build();
    }

    @Override
    public void onMethodCall(final MethodCall call, final MethodChannel.Result result) throws PackageManager.NameNotFoundException {
        // Engine commands go through plugin.captionStyles, cast to VideoEngine. Device and app
        // queries go through plugin.context, cast to Context.
        final SignageEngine plugin = (SignageEngine) owner;
        // A null or unknown method falls through to result.notImplemented. Missing arguments are
        // reported through result.error with code "args", and an argument of the wrong type throws
        // ClassCastException where it is read.
        final String method = call.method;
        if (method != null) {
            switch (method) {

                // startSoak and playFromCore post the same EngineAction with the path and differ
                // only in its last argument: 1 here and 0 there. As in the other posting cases,
                // success is sent right after posting, so it confirms the task was queued, not
                // that it ran.
                case "startSoak": {
                    final String path = call.argument("path");
                    if (path == null) {
                        result.error("args", "path required", null);
                        return;
                    }
                    final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                    engine.postTask(new EngineAction(path, engine, 1));
                    result.success(null);
                    return;
                }

                case "setOutputLatencyMs": {
                    // Any Number is accepted and widened to double, so 25 and 25.5 both work.
                    final Number n = call.argument("ms");
                    final Double latencyMs;
                    if (n != null) {
                        latencyMs = n.doubleValue();
                    }
                    else {
                        latencyMs = null;
                    }
                    if (latencyMs == null) {
                        result.error("args", "ms required", null);
                        return;
                    }
                    final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                    // Posts a SetRateTask that carries the latency in milliseconds.
                    engine.postTask(new SetRateTask(engine, latencyMs));
                    result.success(null);
                    return;
                }

                case "playFromCore": {
                    final String path = call.argument("path");
                    if (path == null) {
                        result.error("args", "path required", null);
                        return;
                    }
                    final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                    engine.postTask(new EngineAction(path, engine, 0));
                    result.success(null);
                    return;
                }

                case "linkTransport": {
                    // Replies null when the service is not a ConnectivityManager or no
                    // capabilities are returned; otherwise it replies with the name SignageEngine
                    // derives from the capabilities.
                    final Object systemService = ((Context) plugin.context).getSystemService(Context.CONNECTIVITY_SERVICE);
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
                    result.success(transport);
                    return;
                }

                case "deviceTempC": {
                    Double hottest = null;
                    // Scans thermal zones 0 to 7; a zone whose file is missing or does not hold a
                    // number is skipped instead of failing the call.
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
                            // Only readings strictly between -50 and 150 count, and the highest
                            // one wins. Zones reading 45000 and 52.5 give 45.0 and 52.5, so the
                            // reply is 52.5. If no reading qualifies, the reply is null.
                            if (celsius > -50.0 && celsius < 150.0 && (hottest == null || celsius > hottest)) {
                                hottest = celsius;
                            }
                        }
                    }
                    result.success(hottest);
                    return;
                }

                case "engineVersion": {
                    result.success("0.2.1-playback");
                    return;
                }

                case "pushCoreTarget": {
                    // mediaPosMs and loopIteration accept any Number and stay null when absent;
                    // the three flags default to false.
                    final Number mediaPos = call.argument("mediaPosMs");
                    Double mediaPosMs;
                    if (mediaPos != null) {
                        mediaPosMs = mediaPos.doubleValue();
                    }
                    else {
                        mediaPosMs = null;
                    }
                    final Boolean silenceFlag = call.argument("silence");
                    boolean silence;
                    if (silenceFlag != null) {
                        silence = silenceFlag;
                    }
                    else {
                        silence = false;
                    }
                    final Number iteration = call.argument("loopIteration");
                    Long loopIteration;
                    if (iteration != null) {
                        loopIteration = iteration.longValue();
                    }
                    else {
                        loopIteration = null;
                    }
                    final Boolean finalFlag = call.argument("loopFinalIteration");
                    boolean finalIteration;
                    if (finalFlag != null) {
                        finalIteration = finalFlag;
                    }
                    else {
                        finalIteration = false;
                    }
                    final Boolean pausedFlag = call.argument("paused");
                    boolean paused;
                    if (pausedFlag != null) {
                        paused = pausedFlag;
                    }
                    else {
                        paused = false;
                    }
                    // A position is required unless silence is true; a silent sample without a
                    // position is stored at 0.0.
                    if (mediaPosMs == null && !silence) {
                        result.error("args", "mediaPosMs required unless silence", null);
                        return;
                    }
                    final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                    double position = 0.0;
                    if (mediaPosMs != null) {
                        position = mediaPosMs;
                    }
                    final PositionExtrapolator extrapolator = engine.coreTarget;
                    // Unlike the posting cases, this replaces the extrapolator's latest sample
                    // directly on the calling thread. The sample is stamped with the value the
                    // extrapolator's clock returns.
                    extrapolator.latest = new PlaybackSample(position, silence, loopIteration, finalIteration, paused,
                            ((Number) extrapolator.clock.invoke()).longValue());
                    result.success(null);
                    return;
                }

                case "status": {
                    // Replies with whatever stateJson the engine holds at the time of the call.
                    result.success(((VideoEngine) plugin.captionStyles).stateJson);
                    return;
                }

                case "appDirs": {
                    final Context context = (Context) plugin.context;
                    final Pair cacheDir = new Pair("cacheDir", context.getCacheDir().getAbsolutePath());
                    final Pair filesDir = new Pair("filesDir", context.getFilesDir().getAbsolutePath());
                    final File externalFilesDir = context.getExternalFilesDir(null);
                    String absolutePath;
                    // getExternalFilesDir returns null when shared storage is unavailable;
                    // externalFilesDir then falls back to the internal files directory. The reply
                    // is a map with three path entries.
                    if (externalFilesDir == null || (absolutePath = externalFilesDir.getAbsolutePath()) == null) {
                        absolutePath = context.getFilesDir().getAbsolutePath();
                    }
                    result.success(MapsKt.mapOf(cacheDir, filesDir, new Pair("externalFilesDir", absolutePath)));
                    return;
                }

                case "appInfo": {
                    final Context context = (Context) plugin.context;
                    final PackageInfo packageInfo = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);
                    // versionName 1.4.0 with code 42 gives "1.4.0+42". getLongVersionCode needs
                    // API level 28, and NameNotFoundException propagates out of onMethodCall.
                    final String version = packageInfo.versionName + "+" + packageInfo.getLongVersionCode();
                    final String hwModel = Build.MANUFACTURER + " " + Build.MODEL;
                    result.success(MapsKt.mapOf(new Pair[] { new Pair("version", version), new Pair("hwModel", hwModel) }));
                    return;
                }

                case "updateCheck": {
                    // Always replies false; no check is made.
                    result.success(Boolean.FALSE);
                    return;
                }

                case "stop": {
                    final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                    // stop posts PlaybackAction 1, and clearScreenOutput posts PlaybackAction 0.
                    engine.postTask(new PlaybackAction(engine, 1));
                    result.success(null);
                    return;
                }

                case "setDeclaredPanel": {
                    // A missing w or h is saved as 0, and intValue truncates fractions, so 1920.7
                    // becomes 1920. The pair goes to KioskHelper under the keys panel_w and
                    // panel_h.
                    final Number widthArg = call.argument("w");
                    int width;
                    if (widthArg != null) {
                        width = widthArg.intValue();
                    }
                    else {
                        width = 0;
                    }
                    final Number heightArg = call.argument("h");
                    int height;
                    if (heightArg != null) {
                        height = heightArg.intValue();
                    }
                    else {
                        height = 0;
                    }
                    final Context context = (Context) plugin.context;
                    KioskHelper.savePanelSize(context, "panel_w", "panel_h", width, height);
                    result.success(null);
                    return;
                }

                case "setScreenOutput": {
                    final String mode = call.argument("mode");
                    final String imagePath = call.argument("imagePath");
                    final Boolean restingFlag = call.argument("resting");
                    boolean resting;
                    if (restingFlag != null) {
                        resting = restingFlag;
                    }
                    else {
                        resting = false;
                    }
                    // blackout ignores imagePath and posts an OutputTask with the blackout flag
                    // true. bumper needs imagePath and passes it with the flag false. Any other
                    // mode, or bumper without a path, replies with an error. resting defaults to
                    // false.
                    if (Intrinsics.areEqual(mode, "blackout")) {
                        final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                        engine.postTask(new OutputTask(engine, true, null, resting));
                        result.success(null);
                        return;
                    }
                    if (Intrinsics.areEqual(mode, "bumper") && imagePath != null) {
                        final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                        engine.postTask(new OutputTask(engine, false, imagePath, resting));
                        result.success(null);
                        return;
                    }
                    result.error("args", "mode blackout | bumper+imagePath", null);
                    return;
                }

                case "armScheduledStart": {
                    final String path = call.argument("path");
                    // startEpochMs accepts any Number and is truncated to a long; both it and path
                    // must be present, or the call replies with an error.
                    final Number startEpoch = call.argument("startEpochMs");
                    Long startEpochMs;
                    if (startEpoch != null) {
                        startEpochMs = startEpoch.longValue();
                    }
                    else {
                        startEpochMs = null;
                    }
                    if (path != null && startEpochMs != null) {
                        final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                        engine.postTask(new ArmTask(path, engine, startEpochMs));
                        result.success(null);
                        return;
                    }
                    result.error("args", "path + startEpochMs required", null);
                    return;
                }

                case "logCoreEvent": {
                    // A missing message is logged as an empty string under the tag PMCore. Level
                    // w, e or d selects warn, error or debug, and any other or missing level logs
                    // at info.
                    String message = call.argument("message");
                    if (message == null) {
                        message = "";
                    }
                    final String level = call.argument("level");
                    if (level != null) {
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
                    result.success(null);
                    return;
                }

                case "clearScreenOutput": {
                    final VideoEngine engine = (VideoEngine) plugin.captionStyles;
                    engine.postTask(new PlaybackAction(engine, 0));
                    result.success(null);
                    return;
                }

                case "discoveredPanel": {
                    final Context context = (Context) plugin.context;
                    final SharedPreferences sharedPreferences =
                            context.getSharedPreferences("pm_panel", Context.MODE_PRIVATE);
                    // Reads the sizes from the pm_panel preferences, where a missing key counts as
                    // 0; a stored 1920 by 1080 replies {w=1920, h=1080}.
                    final int discoveredWidth = sharedPreferences.getInt("discovered_w", 0);
                    final int discoveredHeight = sharedPreferences.getInt("discovered_h", 0);
                    Pair size;
                    // Replies null unless both stored dimensions are positive.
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
                    result.success(panel);
                    return;
                }

                default:
                    break;
            }
        }
        result.notImplemented();
    }

    @Override
    public void consume(final long avPacket, final ParsableByteArray sample) {
        // Passes the sample and its timestamp to CeaUtil, with the owning SeiReader's outputs as
        // the targets.
        CeaUtil.consume(avPacket, sample, ((SeiReader) owner).outputs);
    }

    @Override
    public void reply(final Object reply) {
        boolean handled = false;
        if (reply != null) {
            try {
                // A null reply or a JSON error counts as not handled; any other reply must be a
                // JSONObject. The nested owner must be a PlaybackChannelHandler whose owner is a
                // KeyEventChannel.EventResponseHandler.
                handled = ((JSONObject) reply).getBoolean("handled");
            }
            catch (JSONException ex) {
                // The error is logged and handled stays false.
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + ex);
            }
        }
        ((KeyEventChannel.EventResponseHandler) ((PlaybackChannelHandler) owner).owner).onFrameworkResponse(handled);
    }
}
