// Stand-in for media3's TtmlNode (package-private there): a parsed TTML node tree walked by SignageEngine.
package app.playback2;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.util.Pair;

import androidx.media3.common.C;
import androidx.media3.common.text.Cue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class TtmlNode {
    public static final String ANONYMOUS_REGION_ID = "";

    public final String tag;
    public final String text;
    public final long startTimeMs;
    public final long endTimeMs;
    public final String regionId;
    public final String imageId;
    public final boolean deleted;
    private final List<TtmlNode> children = new ArrayList<>();
    private int textStart;
    private int textEnd;

    private TtmlNode(String tag, String text, long startTimeMs, long endTimeMs, String regionId, String imageId,
            boolean deleted, TtmlNode[] children) {
        this.tag = tag;
        this.text = text;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        this.regionId = regionId;
        this.imageId = imageId;
        this.deleted = deleted;
        for (TtmlNode child : children) {
            this.children.add(child);
        }
    }

    public static TtmlNode buildTextNode(String text) {
        return new TtmlNode(null, text, C.TIME_UNSET, C.TIME_UNSET, ANONYMOUS_REGION_ID, null, false, new TtmlNode[0]);
    }

    /** Times are absolute; C.TIME_UNSET leaves an end open. regionId "" inherits the parent's. */
    public static TtmlNode buildNode(String tag, long startTimeMs, long endTimeMs, String regionId, String imageId,
            TtmlNode... children) {
        return new TtmlNode(tag, null, startTimeMs, endTimeMs, regionId, imageId, false, children);
    }

    public static TtmlNode buildBreak() {
        return buildNode("br", C.TIME_UNSET, C.TIME_UNSET, ANONYMOUS_REGION_ID, null);
    }

    public static TtmlNode buildDeletedSpan(TtmlNode... children) {
        return new TtmlNode("span", null, C.TIME_UNSET, C.TIME_UNSET, ANONYMOUS_REGION_ID, null, true, children);
    }

    public boolean isActive(long timeMs) {
        return (startTimeMs == C.TIME_UNSET || startTimeMs <= timeMs)
                && (endTimeMs == C.TIME_UNSET || timeMs < endTimeMs);
    }

    /** Every timed node's begin and end are event times. */
    public void getEventTimes(TreeSet<Long> out, boolean descendsPNode) {
        // descendsPNode filters nothing here, while media3 adds a node's times only when it is a
        // p, lies under one, or is a div with an image.
        if (startTimeMs != C.TIME_UNSET) {
            out.add(startTimeMs);
        }
        if (endTimeMs != C.TIME_UNSET) {
            out.add(endTimeMs);
        }
        for (TtmlNode child : children) {
            child.getEventTimes(out, descendsPNode || "p".equals(tag));
        }
    }

    public void traverseForImage(long timeMs, String inheritedRegion, List<Pair<String, String>> regionImages) {
        // Here an inactive node hides its whole subtree and any tag with an imageId counts, while
        // media3 takes images only from active div nodes and still visits the children of inactive
        // ones.
        if (!isActive(timeMs)) {
            return;
        }
        String region = resolveRegion(inheritedRegion);
        if (imageId != null) {
            regionImages.add(new Pair<>(region, imageId));
        }
        for (TtmlNode child : children) {
            child.traverseForImage(timeMs, region, regionImages);
        }
    }

    /** Text shows only inside a paragraph; a paragraph ends with a newline. */
    public void traverseForText(long timeMs, boolean descendsPNode, String inheritedRegion,
            Map<String, Cue.Builder> regionOutputs) {
        if (!isActive(timeMs)) {
            return;
        }
        String region = resolveRegion(inheritedRegion);
        if (text != null || "br".equals(tag)) {
            if (descendsPNode) {
                regionText(region, regionOutputs).append(text != null ? text : "\n");
            }
            return;
        }
        boolean isPNode = "p".equals(tag);
        // Start and end are kept for the node's own region only, while media3 records them for
        // every region output, so its styling also reaches text that descendants put in other
        // regions.
        textStart = textLength(region, regionOutputs);
        for (TtmlNode child : children) {
            child.traverseForText(timeMs, descendsPNode || isPNode, region, regionOutputs);
        }
        textEnd = textLength(region, regionOutputs);
        if (isPNode && textEnd > 0 && regionText(region, regionOutputs).charAt(textEnd - 1) != '\n') {
            regionText(region, regionOutputs).append('\n');
        }
    }

    /** Applies the node's styling to the text range traverseForText recorded; here only deletion. */
    public void traverseForStyle(long timeMs, Map globalStyles, Map regionMap, String inheritedRegion,
            Map<String, Cue.Builder> regionOutputs) {
        // globalStyles and regionMap are ignored here, while media3 resolves the node's styles
        // from them.
        if (!isActive(timeMs) || text != null) {
            return;
        }
        String region = resolveRegion(inheritedRegion);
        if (deleted && textEnd > textStart) {
            regionText(region, regionOutputs)
                    .setSpan(new DeleteTextSpan(), textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (TtmlNode child : children) {
            child.traverseForStyle(timeMs, globalStyles, regionMap, region, regionOutputs);
        }
    }

    private String resolveRegion(String inheritedRegion) {
        return ANONYMOUS_REGION_ID.equals(regionId) ? inheritedRegion : regionId;
    }

    private static int textLength(String region, Map<String, Cue.Builder> regionOutputs) {
        Cue.Builder output = regionOutputs.get(region);
        return output == null ? 0 : output.getText().length();
    }

    private static SpannableStringBuilder regionText(String region, Map<String, Cue.Builder> regionOutputs) {
        Cue.Builder output = regionOutputs.get(region);
        if (output == null) {
            output = new Cue.Builder().setText(new SpannableStringBuilder());
            regionOutputs.put(region, output);
        }
        return (SpannableStringBuilder) output.getText();
    }
}
