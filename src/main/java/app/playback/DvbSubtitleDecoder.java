package app.playback;

import android.content.Context;
import android.graphics.Bitmap;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

// Turns a block of (optionally zlib-compressed) bitmap subtitle segments into bitmap cues:
// palette, object and presentation segments are collected, and an end segment emits one cue.
public final class DvbSubtitleDecoder implements e0.j_2 {

    public final Object data;
    public final Object scratch;
    public final Object aux;
    public Object extra;

    /**
     * Only kind 3 sets up the p.p_2 and h0.a_2 fields that j casts. An instance built with any
     * other kind throws ClassCastException in j.
     */
    public DvbSubtitleDecoder(int kind) {
        switch (kind) {
            case 3:
                data = new p.p_2();
                scratch = new p.p_2();
                aux = new h0.a_2();
                return;
            default:
                {
                    A.o_2 loader = new A.o_2(5);
                    A.o_2 installer = new A.o_2(4);
                    data = new HashSet<>();
                    scratch = loader;
                    aux = installer;
                    return;
                }
        }
    }

    /**
     * A null list becomes G0.W_2.l, so data is never null here.
     */
    public DvbSubtitleDecoder(G0.W_2 list, q.j_2 firstHandler, q.j_2 secondHandler, q.j_2 thirdHandler) {
        G0.G_2 copy;
        if (list != null) {
            copy = G0.G_2.i(list);
        } else {
            G0.E_2 ignored = G0.G_2.i;
            copy = G0.W_2.l;
        }
        data = copy;
        scratch = firstHandler;
        aux = secondHandler;
        extra = thirdHandler;
    }

    public DvbSubtitleDecoder(String name, String[] values, String label, T0.q_2 codec) {
        data = name;
        scratch = values;
        extra = label;
        aux = codec;
    }

    /**
     * aux and extra each get one flag per entry.a, and every flag starts false.
     */
    public DvbSubtitleDecoder(A.q0_2 entry, boolean[] flags) {
        data = entry;
        scratch = flags;
        int count = entry.a;
        aux = new boolean[count];
        extra = new boolean[count];
    }

    public File libraryFile(Context context) {
        ((A.o_2) scratch).getClass();
        // This only builds the path inside the private "lib" directory and never checks that the
        // file exists. On Android the mapped name is libflutter.so.
        String libName = System.mapLibraryName("flutter");
        return new File(context.getDir("lib", Context.MODE_PRIVATE), libName);
    }

    public void log(String message, Object... args) {
        // Locale.US keeps number formatting the same on every device. The string is formatted even
        // when extra is null and nothing is sent.
        String formatted = String.format(Locale.US, message, args);
        if (extra != null) {
            FlutterJNI.log(formatted);
        }
    }

    @Override
    public void j(byte[] bytes, int offset, int length, e0.i_2 outputOptions, p.c_2 output) {
        // Requires the kind 3 constructor. Only the bytes from offset up to offset + length are
        // parsed.
        p.p_2 buffer = (p.p_2) data;
        buffer.D(bytes, offset + length);
        buffer.F(offset);
        decompress: {
            // 0x78 is the first byte of a zlib stream
            if (buffer.a() > 0 && (buffer.a_3[buffer.b] & 0xff) == 120) {
                // The Inflater is kept in extra and reused across calls. The reset in finally
                // leaves it ready for the next block.
                if ((Inflater) extra == null) {
                    extra = new Inflater();
                }
                Inflater inflater = (Inflater) extra;
                int ignored = p.x_2.a_3;
                if (buffer.a() > 0) {
                    p.p_2 inflated = (p.p_2) scratch;
                    // Output space starts at twice the input size and doubles whenever inflate
                    // fills it.
                    if (inflated.a_3.length < buffer.a()) {
                        inflated.b(buffer.a() * 2);
                    }
                    if (inflater == null) {
                        inflater = new Inflater();
                    }
                    inflater.setInput(buffer.a_3, buffer.b, buffer.a());
                    int outputSize = 0;
                    succeeded: {
                        try {
                            while (true) {
                                byte[] target = inflated.a_3;
                                outputSize += inflater.inflate(target, outputSize, target.length - outputSize);
                                if (inflater.finished()) {
                                    inflated.E(outputSize);
                                    break succeeded;
                                }
                                // A stream that stops early or asks for a dictionary leaves
                                // without swapping, as a DataFormatException does. In both cases
                                // the original bytes are parsed as they are.
                                if (inflater.needsDictionary() || inflater.needsInput()) {
                                    break;
                                }
                                byte[] current = inflated.a_3;
                                if (outputSize == current.length) {
                                    inflated.b(current.length * 2);
                                }
                            }
                        } catch (DataFormatException e) {
                            // the data is left as it was
                        } finally {
                            inflater.reset();
                        }
                        break decompress;
                    }
                    // Reached only when the stream inflated to its end. The inflated bytes then
                    // replace the input for parsing.
                    buffer.D(inflated.a_3, inflated.c);
                }
            }
        }
        // Per-block state starts empty, so a cue never mixes segments from two calls.
        h0.a_2 builder = (h0.a_2) aux;
        builder.d = 0;
        builder.e = 0;
        builder.f = 0;
        builder.g = 0;
        builder.h = 0;
        builder.i = 0;
        p.p_2 bitmapData = builder.a;
        bitmapData.C(0);
        builder.c = false;
        ArrayList<o.b_2> cues = new ArrayList<>();
        while (buffer.a() >= 3) {
            int limit = buffer.c;
            int sectionType = buffer.t();
            int sectionLength = buffer.z();
            // Three header bytes, holding the type and the length, come before each section's
            // body.
            int nextSection = buffer.b + sectionLength;
            o.b_2 cue = null;
            // A section declared longer than the data left ends parsing, and no cue comes from it.
            if (nextSection > limit) {
                buffer.F(limit);
            } else {
                int[] colors = builder.b;
                if (sectionType != 128) {
                    switch (sectionType) {
                        case 20:
                            {
                                // palette
                                if (sectionLength % 5 != 2) {
                                    break;
                                }
                                // The body is two skipped bytes followed by 5-byte entries. A
                                // length of 12 gives two entries.
                                buffer.G(2);
                                // Indices missing from this palette stay 0, which is fully
                                // transparent in ARGB.
                                Arrays.fill(colors, 0);
                                int entries = sectionLength / 5;
                                for (int entry = 0; entry < entries; entry++) {
                                    int entryId = buffer.t();
                                    int luma = buffer.t();
                                    int chromaRed = buffer.t();
                                    int chromaBlue = buffer.t();
                                    int alpha = buffer.t();
                                    double y = luma;
                                    double cr = chromaRed - 128;
                                    double cb = chromaBlue - 128;
                                    // This is full-range YCbCr to RGB with clamping. Y 128 with Cr
                                    // and Cb at 128 gives gray 0x808080, with the entry's alpha in
                                    // the top byte.
                                    colors[entryId] = p.x_2.g((int) (1.402 * cr + y), 0, 255) << 16 | alpha << 24
                                            | p.x_2.g((int) (y - 0.34414 * cb - cr * 0.71414), 0, 255) << 8
                                            | p.x_2.g((int) (cb * 1.772 + y), 0, 255);
                                }
                                builder.c = true;
                                break;
                            }
                        case 21:
                            {
                                // bitmap object
                                if (sectionLength < 4) {
                                    break;
                                }
                                buffer.G(3);
                                // The top flag bit marks an object's first section. That section
                                // carries 7 more header bytes: a total length, then the bitmap
                                // width and height.
                                boolean isFirstSection = (buffer.t() & 0x80) != 0;
                                int remaining = sectionLength - 4;
                                if (isFirstSection) {
                                    if (remaining < 7) {
                                        break;
                                    }
                                    int totalLength = buffer.w();
                                    if (totalLength < 4) {
                                        break;
                                    }
                                    builder.h = buffer.z();
                                    builder.i = buffer.z();
                                    // The total includes the 4 bytes of width and height, so a
                                    // total of 104 leaves room for 100 bytes of run data.
                                    bitmapData.C(totalLength - 4);
                                    remaining = sectionLength - 11;
                                }
                                int position = bitmapData.b;
                                int dataLimit = bitmapData.c;
                                // Continuation sections append to the run data. Bytes beyond the
                                // declared total are dropped, and a continuation with no first
                                // section before it copies nothing.
                                if (position < dataLimit && remaining > 0) {
                                    int count = Math.min(remaining, dataLimit - position);
                                    buffer.e(bitmapData.a_3, position, count);
                                    bitmapData.F(position + count);
                                }
                                break;
                            }
                        case 22:
                            // presentation
                            if (sectionLength < 19) {
                                break;
                            }
                            // The 19-byte minimum covers plane width and height, 11 skipped bytes,
                            // and the x and y position.
                            builder.d = buffer.z();
                            builder.e = buffer.z();
                            buffer.G(11);
                            builder.f = buffer.z();
                            builder.g = buffer.z();
                            break;
                        default:
                            break;
                    }
                } else {
                    // The end segment emits a cue only when plane size, bitmap size, all declared
                    // bitmap bytes and a palette are all present.
                    if (builder.d != 0 && builder.e != 0 && builder.h != 0 && builder.i != 0) {
                        int dataLimit = bitmapData.c;
                        if (dataLimit != 0 && bitmapData.b == dataLimit && builder.c) {
                            bitmapData.F(0);
                            int pixelCount = builder.h * builder.i;
                            int[] pixels = new int[pixelCount];
                            int pixel = 0;
                            // run-length decoding of the palette indices
                            while (pixel < pixelCount && bitmapData.a() > 0) {
                                // A non-zero byte is one pixel of that palette index. A zero byte
                                // starts an escape, and an escape whose next byte is 0 does
                                // nothing.
                                int colorIndex = bitmapData.t();
                                if (colorIndex != 0) {
                                    pixels[pixel] = colors[colorIndex];
                                    pixel++;
                                    continue;
                                }
                                int switchBits = bitmapData.t();
                                if (switchBits != 0) {
                                    // Bit 0x40 selects a 14-bit length that uses the next byte;
                                    // without it the length is 6 bits. Bit 0x80 takes the color
                                    // index from the following byte; without it color 0 is used.
                                    // For example, 00 C1 2C 05 paints 300 pixels of color 5.
                                    int runLength = (switchBits & 0x40) == 0
                                            ? switchBits & 0x3f
                                            : (switchBits & 0x3f) << 8 | bitmapData.t();
                                    int runColor = (switchBits & 0x80) == 0 ? colors[0] : colors[bitmapData.t()];
                                    // Runs are clipped at the bitmap's end. Pixels never reached
                                    // stay 0, which is transparent.
                                    int runEnd = Math.min(runLength + pixel, pixelCount);
                                    Arrays.fill(pixels, pixel, runEnd, runColor);
                                    pixel = runEnd;
                                }
                            }
                            Bitmap bitmap = Bitmap.createBitmap(pixels, builder.h, builder.i, Bitmap.Config.ARGB_8888);
                            // Position and size are passed as fractions of the plane. A bitmap 960
                            // wide at x 480 on a 1920 plane gives 0.25 and 0.5.
                            float x = builder.f;
                            float planeWidth = builder.d;
                            float y = builder.g;
                            float planeHeight = builder.e;
                            float widthFraction = builder.h / planeWidth;
                            float heightFraction = builder.i / planeHeight;
                            cue = new o.b_2(null, null, null, bitmap, y / planeHeight, 0, 0, x / planeWidth, 0,
                                    Integer.MIN_VALUE, -3.4028235E38F, widthFraction, heightFraction, false, -16777216,
                                    Integer.MIN_VALUE, 0.0F);
                        }
                    }
                    // State is cleared after every end segment, whether or not a cue was made, so
                    // the next object starts fresh.
                    builder.d = 0;
                    builder.e = 0;
                    builder.f = 0;
                    builder.g = 0;
                    builder.h = 0;
                    builder.i = 0;
                    bitmapData.C(0);
                    builder.c = false;
                }
                buffer.F(nextSection);
            }
            if (cue != null) {
                cues.add(cue);
            }
        }
        // Called once per block, even when no cue was built.
        output.accept(new e0.a_2(cues, -9223372036854775807L, -9223372036854775807L));
    }
}
