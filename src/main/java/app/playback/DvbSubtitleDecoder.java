/*
 * Parses one block of bitmap subtitle data into Media3 cues. parse first inflates the block when
 * it starts with a zlib header. It then walks segments that each have a one-byte type and a
 * two-byte length. Palette segments fill the CueBuilder's color table, object segments gather
 * run-length bitmap bytes across fragments, and presentation segments set the plane size and
 * bitmap origin. An end segment turns the collected state into at most one bitmap cue and then
 * clears that state. Only the kind-3 constructor sets up the buffers and builder that parse casts;
 * the other constructors store unrelated values in the same four fields.
 */
package app.playback;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.text.Cue;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleParser;

import com.google.common.collect.ImmutableList;

import embedding.LibraryLoader;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import media.CueBuilder;

// Turns a block of (optionally zlib-compressed) bitmap subtitle segments into bitmap cues:
// palette, object and presentation segments are collected, and an end segment emits one cue.
public final class DvbSubtitleDecoder implements SubtitleParser {

    /**
     * Each constructor gives these four fields different types. On the parse path, data is the
     * input buffer, scratch is the inflate output buffer, aux is the CueBuilder and extra is an
     * Inflater created on first use.
     */
    public final Object data;
    public final Object scratch;
    public final Object aux;
    public Object extra;

    /**
     * Only kind 3 sets up the ParsableByteArray and CueBuilder fields that parse casts. An instance
     * built with any other kind throws ClassCastException in parse.
     */
    public DvbSubtitleDecoder(int kind) {
        switch (kind) {
            case 3:
                data = new ParsableByteArray();
                scratch = new ParsableByteArray();
                aux = new CueBuilder();
                return;
            default:
                {
                    // Any other kind stores an empty HashSet in data and LibraryLoaders of kinds 5
                    // and 4 in scratch and aux; libraryFile casts scratch, so it needs this setup.
                    LibraryLoader loader = new LibraryLoader(5);
                    LibraryLoader installer = new LibraryLoader(4);
                    data = new HashSet<>();
                    scratch = loader;
                    aux = installer;
                    return;
                }
        }
    }

    /**
     * A null list becomes an empty list, so data is never null here.
     */
    public DvbSubtitleDecoder(ImmutableList<?> list, q.j_2 firstHandler, q.j_2 secondHandler, q.j_2 thirdHandler) {
        ImmutableList<?> copy;
        if (list != null) {
            copy = ImmutableList.copyOf(list);
        } else {
            copy = ImmutableList.of();
        }
        data = copy;
        scratch = firstHandler;
        aux = secondHandler;
        extra = thirdHandler;
    }

    /**
     * Stores the four values without checks; extra takes label here, so log forwards messages only
     * when label is non-null.
     */
    public DvbSubtitleDecoder(String name, String[] values, String label, T0.q_2 codec) {
        data = name;
        scratch = values;
        extra = label;
        aux = codec;
    }

    /**
     * aux and extra each get one flag per track group, and every flag starts false.
     */
    public DvbSubtitleDecoder(TrackGroupArray entry, boolean[] flags) {
        data = entry;
        scratch = flags;
        int count = entry.length;
        aux = new boolean[count];
        extra = new boolean[count];
    }

    /**
     * Casts scratch to LibraryLoader first, so it throws on instances whose scratch holds anything
     * else. It then names the platform file for the library "flutter" (libflutter.so on Android)
     * inside the app-private "lib" directory.
     */
    public File libraryFile(Context context) {
        ((LibraryLoader) scratch).getClass();
        String libName = System.mapLibraryName("flutter");
        return new File(context.getDir("lib", Context.MODE_PRIVATE), libName);
    }

    /**
     * Formats with Locale.US so numbers do not follow the device locale, and forwards to
     * FlutterJNI only when extra is set; otherwise the formatted text is dropped.
     */
    public void log(String message, Object... args) {
        String formatted = String.format(Locale.US, message, args);
        if (extra != null) {
            FlutterJNI.log(formatted);
        }
    }

    @Override
    public void parse(byte[] bytes, int offset, int length, OutputOptions outputOptions, Consumer<CuesWithTiming> output) {
        // The limit is offset + length, so bytes past the given slice are never read, and reading
        // starts at offset.
        ParsableByteArray buffer = (ParsableByteArray) data;
        buffer.reset(bytes, offset + length);
        buffer.setPosition(offset);
        decompress: {
            // 0x78 is the first byte of a zlib stream
            if (buffer.bytesLeft() > 0 && (buffer.getData()[buffer.getPosition()] & 0xff) == 120) {
                // The Inflater is created once and kept in extra, so later calls reuse it; the
                // finally block resets it after every use.
                if (extra == null) {
                    extra = new Inflater();
                }
                Inflater inflater = (Inflater) extra;
                if (buffer.bytesLeft() > 0) {
                    ParsableByteArray inflated = (ParsableByteArray) scratch;
                    // When the output buffer is smaller than the input it is grown to twice the
                    // compressed size, and it doubles again whenever inflate fills it.
                    if (inflated.getData().length < buffer.bytesLeft()) {
                        inflated.ensureCapacity(buffer.bytesLeft() * 2);
                    }
                    if (inflater == null) {
                        inflater = new Inflater();
                    }
                    inflater.setInput(buffer.getData(), buffer.getPosition(), buffer.bytesLeft());
                    int outputSize = 0;
                    succeeded: {
                        try {
                            while (true) {
                                byte[] target = inflated.getData();
                                // Each pass writes into the unused tail of the buffer, and
                                // outputSize counts all bytes written so far.
                                outputSize += inflater.inflate(target, outputSize, target.length - outputSize);
                                if (inflater.finished()) {
                                    inflated.setLimit(outputSize);
                                    break succeeded;
                                }
                                // If input runs out before the stream ends, or a preset dictionary
                                // is needed, control leaves the loop and skips the buffer swap
                                // below, so the segments are parsed from the original bytes.
                                if (inflater.needsDictionary() || inflater.needsInput()) {
                                    break;
                                }
                                byte[] current = inflated.getData();
                                if (outputSize == current.length) {
                                    inflated.ensureCapacity(current.length * 2);
                                }
                            }
                        } catch (DataFormatException e) {
                            // the data is left as it was
                        } finally {
                            // Resetting here on success and on failure clears the stream state, so
                            // the next block starts a fresh zlib stream.
                            inflater.reset();
                        }
                        break decompress;
                    }
                    // On success the inflated bytes replace the input, read from position zero up
                    // to the decompressed length.
                    buffer.reset(inflated.getData(), inflated.limit());
                }
            }
        }
        CueBuilder builder = (CueBuilder) aux;
        // All builder state is cleared at the start of every call, so fragments left from an
        // earlier block without an end segment are discarded.
        builder.planeWidth = 0;
        builder.planeHeight = 0;
        builder.bitmapX = 0;
        builder.bitmapY = 0;
        builder.bitmapWidth = 0;
        builder.bitmapHeight = 0;
        ParsableByteArray bitmapData = builder.bitmapData;
        bitmapData.reset(0);
        builder.colorsSet = false;
        ArrayList<Cue> cues = new ArrayList<>();
        // Each segment has a 3-byte header: the type, then a big-endian 16-bit body length. Fewer
        // than 3 bytes left ends the loop.
        while (buffer.bytesLeft() >= 3) {
            int limit = buffer.limit();
            int sectionType = buffer.readUnsignedByte();
            int sectionLength = buffer.readUnsignedShort();
            int nextSection = buffer.getPosition() + sectionLength;
            Cue cue = null;
            // A body that runs past the limit moves the position to the limit, which ends the
            // loop, so the truncated segment is dropped.
            if (nextSection > limit) {
                buffer.setPosition(limit);
            } else {
                int[] colors = builder.colors;
                if (sectionType != 128) {
                    switch (sectionType) {
                        case 20:
                            {
                                // palette
                                if (sectionLength % 5 != 2) {
                                    break;
                                }
                                // The body is a 2-byte prefix followed by 5-byte entries, so the
                                // length mod 5 must be 2; a length of 12 gives 12 / 5 = 2 entries.
                                // The table is zeroed first, so any index not listed in this
                                // segment becomes transparent black.
                                buffer.skipBytes(2);
                                Arrays.fill(colors, 0);
                                int entries = sectionLength / 5;
                                for (int entry = 0; entry < entries; entry++) {
                                    // Each entry is id, Y, Cr, Cb and alpha, and the id indexes
                                    // colors directly.
                                    int entryId = buffer.readUnsignedByte();
                                    int luma = buffer.readUnsignedByte();
                                    int chromaRed = buffer.readUnsignedByte();
                                    int chromaBlue = buffer.readUnsignedByte();
                                    int alpha = buffer.readUnsignedByte();
                                    double y = luma;
                                    double cr = chromaRed - 128;
                                    double cb = chromaBlue - 128;
                                    // Converts YCbCr to RGB, clamps each channel to 0..255 and
                                    // packs the result as ARGB. Y 128 with Cr and Cb of 128 gives
                                    // gray 128, 128, 128, and alpha 255 then yields 0xFF808080.
                                    colors[entryId] = Util.constrainValue((int) (1.402 * cr + y), 0, 255) << 16 | alpha << 24
                                            | Util.constrainValue((int) (y - 0.34414 * cb - cr * 0.71414), 0, 255) << 8
                                            | Util.constrainValue((int) (cb * 1.772 + y), 0, 255);
                                }
                                builder.colorsSet = true;
                                break;
                            }
                        case 21:
                            {
                                // bitmap object
                                if (sectionLength < 4) {
                                    break;
                                }
                                // Skips 3 bytes; the high bit of the next byte marks the first
                                // fragment of an object. remaining counts the body bytes after
                                // these 4.
                                buffer.skipBytes(3);
                                boolean isFirstSection = (buffer.readUnsignedByte() & 0x80) != 0;
                                int remaining = sectionLength - 4;
                                if (isFirstSection) {
                                    if (remaining < 7) {
                                        break;
                                    }
                                    // A first fragment carries a 24-bit total length that covers
                                    // the 2-byte width, the 2-byte height and the pixel data, so
                                    // the payload is totalLength - 4. After the width and height
                                    // are read, 11 header bytes have been used.
                                    int totalLength = buffer.readUnsignedInt24();
                                    if (totalLength < 4) {
                                        break;
                                    }
                                    builder.bitmapWidth = buffer.readUnsignedShort();
                                    builder.bitmapHeight = buffer.readUnsignedShort();
                                    // bitmapData is sized to the payload with position zero, and
                                    // later fragments append at the current position.
                                    bitmapData.reset(totalLength - 4);
                                    remaining = sectionLength - 11;
                                }
                                int position = bitmapData.getPosition();
                                int dataLimit = bitmapData.limit();
                                if (position < dataLimit && remaining > 0) {
                                    // Copies only what still fits, so extra bytes are ignored.
                                    // With a 100-byte payload, a first fragment of length 61 adds
                                    // 50 bytes and a continuation of length 54 adds the other 50,
                                    // so position then equals limit.
                                    int count = Math.min(remaining, dataLimit - position);
                                    buffer.readBytes(bitmapData.getData(), position, count);
                                    bitmapData.setPosition(position + count);
                                }
                                break;
                            }
                        case 22:
                            // presentation
                            if (sectionLength < 19) {
                                break;
                            }
                            // Reads the plane width and height, skips 11 bytes, then reads the
                            // bitmap's x and y; 19 is exactly 4 + 11 + 4 bytes.
                            builder.planeWidth = buffer.readUnsignedShort();
                            builder.planeHeight = buffer.readUnsignedShort();
                            buffer.skipBytes(11);
                            builder.bitmapX = buffer.readUnsignedShort();
                            builder.bitmapY = buffer.readUnsignedShort();
                            break;
                        default:
                            break;
                    }
                } else {
                    // Type 128 ends a display set. A cue is built only when the plane and bitmap
                    // sizes are nonzero, the payload arrived in full and a palette was seen.
                    if (builder.planeWidth != 0 && builder.planeHeight != 0 && builder.bitmapWidth != 0 && builder.bitmapHeight != 0) {
                        int dataLimit = bitmapData.limit();
                        if (dataLimit != 0 && bitmapData.getPosition() == dataLimit && builder.colorsSet) {
                            bitmapData.setPosition(0);
                            int pixelCount = builder.bitmapWidth * builder.bitmapHeight;
                            int[] pixels = new int[pixelCount];
                            int pixel = 0;
                            // run-length decoding of the palette indices
                            while (pixel < pixelCount && bitmapData.bytesLeft() > 0) {
                                // A nonzero byte is one pixel of that palette index; a zero byte
                                // starts a run that the following switch byte describes.
                                int colorIndex = bitmapData.readUnsignedByte();
                                if (colorIndex != 0) {
                                    pixels[pixel] = colors[colorIndex];
                                    pixel++;
                                    continue;
                                }
                                int switchBits = bitmapData.readUnsignedByte();
                                // A switch byte of zero writes nothing, and decoding goes on. Bit
                                // 0x40 selects a 14-bit length made from the low 6 bits and the
                                // next byte. Bit 0x80 reads a color index; otherwise colors[0] is
                                // used. The bytes 00 C1 2C 05 give (1 << 8) | 0x2C = 300 pixels of
                                // colors[5].
                                if (switchBits != 0) {
                                    int runLength = (switchBits & 0x40) == 0
                                            ? switchBits & 0x3f
                                            : (switchBits & 0x3f) << 8 | bitmapData.readUnsignedByte();
                                    int runColor = (switchBits & 0x80) == 0 ? colors[0] : colors[bitmapData.readUnsignedByte()];
                                    // Runs are clipped to the bitmap, and pixels that are never
                                    // written stay 0, which is transparent.
                                    int runEnd = Math.min(runLength + pixel, pixelCount);
                                    Arrays.fill(pixels, pixel, runEnd, runColor);
                                    pixel = runEnd;
                                }
                            }
                            Bitmap bitmap = Bitmap.createBitmap(pixels, builder.bitmapWidth, builder.bitmapHeight, Bitmap.Config.ARGB_8888);
                            // Position and size are fractions of the plane, with both anchors at
                            // the start edge. A bitmap at x 480 that is 960 wide, on a 1920 plane,
                            // gives position 0.25 and size 0.5.
                            float x = builder.bitmapX;
                            float planeWidth = builder.planeWidth;
                            float y = builder.bitmapY;
                            float planeHeight = builder.planeHeight;
                            float widthFraction = builder.bitmapWidth / planeWidth;
                            float heightFraction = builder.bitmapHeight / planeHeight;
                            cue = new Cue.Builder()
                                    .setBitmap(bitmap)
                                    .setPosition(x / planeWidth)
                                    .setPositionAnchor(Cue.ANCHOR_TYPE_START)
                                    .setLine(y / planeHeight, Cue.LINE_TYPE_FRACTION)
                                    .setLineAnchor(Cue.ANCHOR_TYPE_START)
                                    .setSize(widthFraction)
                                    .setBitmapHeight(heightFraction)
                                    .build();
                        }
                    }
                    // The state is cleared after every end segment, whether or not a cue was
                    // built, so each display set starts empty.
                    builder.planeWidth = 0;
                    builder.planeHeight = 0;
                    builder.bitmapX = 0;
                    builder.bitmapY = 0;
                    builder.bitmapWidth = 0;
                    builder.bitmapHeight = 0;
                    bitmapData.reset(0);
                    builder.colorsSet = false;
                }
                // Jumping to the declared end skips unread or unknown body bytes, including every
                // type not handled above.
                buffer.setPosition(nextSection);
            }
            if (cue != null) {
                cues.add(cue);
            }
        }
        // One CuesWithTiming with unset start and duration is emitted per call, even when the list
        // is empty.
        output.accept(new CuesWithTiming(cues, C.TIME_UNSET, C.TIME_UNSET));
    }

    /**
     * Each emitted group replaces all cues emitted before it.
     */
    @Override
    public int getCueReplacementBehavior() {
        return Format.CUE_REPLACEMENT_BEHAVIOR_REPLACE;
    }
}
