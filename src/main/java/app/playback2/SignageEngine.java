/*
 * Serves two unrelated roles through shared Object fields whose contents depend on which
 * constructor ran. The activity constructor opens an engine method channel with a
 * PlaybackChannelHandler, gets the shared VideoEngine, creates a main-looper handler, registers a
 * default-network callback and installs a resize ActionHandler as KioskHelper.sizeSource. The TTML
 * constructor keeps the root node, styles, regions and base64 images, and stores the sorted,
 * distinct event times in a long array. The Subtitle methods then binary-search those times and
 * build cues by walking the node tree at the requested time.
 */
package app.playback2;

import app.kiosk.KioskHelper;
import app.playback.PlaybackChannelHandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.media3.common.text.Cue;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.text.Subtitle;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;
import io.ralvaren.signage.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/*
 * The activity constructor hosts the engine method channel and watches the default network;
 * the other constructor backs a TTML subtitle built from a parsed node tree.
 */
public final class SignageEngine implements Subtitle {
    /**
     * Holds the activity in the channel role and the root TtmlNode in the subtitle role.
     */
    public final Object context;
    /**
     * Holds the shared VideoEngine in the channel role and a read-only style map in the subtitle
     * role.
     */
    public final Object captionStyles;
    /**
     * Holds the network callback only if registration succeeded, otherwise null, in the channel
     * role; in the subtitle role it maps image ids to base64 strings.
     */
    public Object encodedImages;

    /**
     * Holds the MethodChannel in the channel role and the sorted event-time array in the subtitle
     * role.
     */
    public final Object frameTimesMs;
    /**
     * Holds a main-looper Handler in the channel role and the region map in the subtitle role.
     */
    public final Object handler;

    public SignageEngine(MainActivity activity, BinaryMessenger messenger) {
        super();
        Intrinsics.checkNotNullParameter(activity, "context");
        Intrinsics.checkNotNullParameter(messenger, "messenger");
        this.context = activity;
        this.frameTimesMs = new MethodChannel(messenger, "io.ralvaren.signage/engine", StandardMethodCodec.INSTANCE);
        // Gets the process-wide VideoEngine, which is created once from the application context.
        this.captionStyles = ThermalSensors.INSTANCE.getPlayer(activity);
        this.handler = new Handler(Looper.getMainLooper());
        ((MethodChannel) this.frameTimesMs).setMethodCallHandler(new PlaybackChannelHandler(5, this));

        ConnectivityManager linkManager = null;
        // The instanceof test covers both a null service and an unexpected type, and skips
        // registration in either case.
        Object connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity instanceof ConnectivityManager) {
            linkManager = (ConnectivityManager) connectivity;
        }
        // Report the uplink transport whenever the default network changes.
        if (linkManager != null) {
            NetworkChangeCallback linkCallback = new NetworkChangeCallback(this);
            Object registered;
            // A registration failure is caught and logged under PMCore, and construction continues
            // without a callback.
            try {
                linkManager.registerDefaultNetworkCallback(linkCallback);
                registered = Unit.INSTANCE;
            } catch (Throwable throwable) {
                registered = ResultKt.createFailure(throwable);
            }
            if (!(registered instanceof Result.Failure)) {
                this.encodedImages = linkCallback;
            }
            Throwable error = registered instanceof Result.Failure ? ((Result.Failure) registered).exception : null;
            if (error != null) {
                Log.w("PMCore", "link transport callback unavailable: " + error);
            }
        }

        // Each activity-built engine replaces this static field, so resize requests go to the most
        // recently built one.
        KioskHelper.sizeSource = new ActionHandler(0, this);
    }

    public SignageEngine(
        TtmlNode source,
        HashMap captionStyles,
        HashMap regionMap,
        HashMap encodedImages) {
        super();
        this.context = source;
        this.handler = regionMap;
        this.encodedImages = encodedImages;
        // This is a read-only view: later changes to the caller's map still show through it.
        this.captionStyles = Collections.unmodifiableMap(captionStyles);
        // A TreeSet sorts and removes duplicates; for example, times 0, 500, 500 and 2000 become
        // 0, 500 and 2000.
        TreeSet frameTimes = new TreeSet();
        source.getEventTimes(frameTimes, false);
        long[] frameTimesMs = new long[frameTimes.size()];
        Iterator iterator = frameTimes.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            frameTimesMs[index] = ((Long) (iterator.next())).longValue();
            ++index;
        }
        this.frameTimesMs = frameTimesMs;
    }

    /**
     * Checks ethernet first, so a network with both ethernet and Wi-Fi reports ethernet. Cellular
     * reports as lte, and anything else as null.
     */
    public static String transportName(NetworkCapabilities capabilities) {
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "lte";
        }
        return null;
    }

    @Override
    public int getNextEventTimeIndex(long timeMs) {
        long[] frameTimesMs = (long[]) this.frameTimesMs;
        // With inclusive false, this gives the index of the first time strictly after timeMs. For
        // times 0, 500 and 2000, a query at 500 gives 2, and a query at 2000 gives 3, which is
        // past the end and so returns -1.
        int index = Util.binarySearchCeil(frameTimesMs, timeMs, false, false);
        if (index < frameTimesMs.length) {
            return index;
        }
        return -1;
    }

    @Override
    public long getEventTime(int frameIndex) {
        // No bounds check is made; the index must lie in 0 up to getEventTimeCount minus one.
        return ((long[]) this.frameTimesMs)[frameIndex];
    }

    @Override
    public int getEventTimeCount() {
        return ((long[]) this.frameTimesMs).length;
    }

    @Override
    public List getCues(long timeMs) {
        TtmlNode root = (TtmlNode) this.context;
        ArrayList regionImages = new ArrayList();
        // Collects (region id, image id) pairs active at timeMs.
        root.traverseForImage(timeMs, root.regionId, regionImages);
        TreeMap captions = new TreeMap();
        // Collects one Cue.Builder per region id into a TreeMap, so text cues come out in
        // region-id order.
        root.traverseForText(timeMs, false, root.regionId, captions);
        HashMap regionMap = (HashMap) this.handler;
        root.traverseForStyle(timeMs, (Map) this.captionStyles, regionMap, root.regionId, captions);
        ArrayList cues = new ArrayList();
        Iterator imageIterator = regionImages.iterator();
        while (imageIterator.hasNext()) {
            Pair regionImage = (Pair) imageIterator.next();
            Object regionId = regionImage.first;
            Object imageId = regionImage.second;
            HashMap images = (HashMap) this.encodedImages;
            String encodedString = (String) images.get(imageId);
            // Images without a base64 entry are skipped without a cue.
            if (encodedString != null) {
                byte[] bytes = Base64.decode(encodedString, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // The region id must be in the map, or the field reads that follow throw.
                TtmlRegion region = (TtmlRegion) regionMap.get(regionId);
                // Image cues always use a fractional line and a start-anchored position, taking
                // the size and bitmap height from the region.
                cues.add(new Cue.Builder().setBitmap(bitmap).setLine(region.line, Cue.LINE_TYPE_FRACTION)
                        .setLineAnchor(region.lineAnchor).setPosition(region.position)
                        .setPositionAnchor(Cue.ANCHOR_TYPE_START).setSize(region.width)
                        .setBitmapHeight(region.height).setVerticalType(region.verticalType).build());
            }
        }

        for (Map.Entry caption : (Set<Map.Entry>) captions.entrySet()) {
            TtmlRegion region = (TtmlRegion) regionMap.get(caption.getKey());
            // Throws at once if the caption's region id has no entry in the region map.
            region.getClass();
            Cue.Builder cueBuilder = (Cue.Builder) caption.getValue();
            SpannableStringBuilder spans = (SpannableStringBuilder) cueBuilder.getText();

            // Removes text covered by DeleteTextSpan before any whitespace is trimmed.
            for (DeleteTextSpan deleted : spans.getSpans(0, spans.length(), DeleteTextSpan.class)) {
                spans.replace(spans.getSpanStart(deleted), spans.getSpanEnd(deleted), "");
            }

            // Collapse runs of spaces to a single space.
            for (int index = 0; index < spans.length(); ++index) {
                if (spans.charAt(index) == ' ') {
                    int runStart = index + 1;
                    int runEnd = runStart;
                    while (runEnd < spans.length() && spans.charAt(runEnd) == ' ') {
                        ++runEnd;
                    }

                    int extraSpaces = runEnd - runStart;
                    if (extraSpaces > 0) {
                        // Keeps the first space and deletes the rest of the run; for a, three
                        // spaces, b, at index 1: runStart 2, runEnd 4, delete(1,3) leaves one
                        // space.
                        spans.delete(index, extraSpaces + index);
                    }
                }
            }

            // After collapsing, at most one leading space remains, so a single deletion is enough.
            if (spans.length() > 0 && spans.charAt(0) == ' ') {
                spans.delete(0, 1);
            }

            // Together with the three steps after it, this tidies line breaks. For example, space,
            // hi, space, newline, space, there, space becomes hi, newline, there.
            for (int index = 0; index < spans.length() - 1; ++index) {
                if (spans.charAt(index) == '\n' && spans.charAt(index + 1) == ' ') {
                    spans.delete(index + 1, index + 2);
                }
            }

            if (spans.length() > 0 && spans.charAt(spans.length() - 1) == ' ') {
                spans.delete(spans.length() - 1, spans.length());
            }

            for (int index = 0; index < spans.length() - 1; ++index) {
                if (spans.charAt(index) == ' ' && spans.charAt(index + 1) == '\n') {
                    spans.delete(index, index + 1);
                }
            }

            // Removes only one trailing newline.
            if (spans.length() > 0 && spans.charAt(spans.length() - 1) == '\n') {
                spans.delete(spans.length() - 1, spans.length());
            }

            // Unlike image cues, text cues use the region's own line type and text size.
            cueBuilder.setLine(region.line, region.lineType);
            cueBuilder.setLineAnchor(region.lineAnchor);
            cueBuilder.setPosition(region.position);
            cueBuilder.setSize(region.width);
            cueBuilder.setTextSize(region.textSize, region.textSizeType);
            cueBuilder.setVerticalType(region.verticalType);
            cues.add(cueBuilder.build());
        }

        // Image cues come before text cues in the list.
        return cues;
    }
}
