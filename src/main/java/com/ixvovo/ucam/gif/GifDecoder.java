/*
 * Decodes a GIF file into a list of bitmaps with matching delays. load reads the whole file into
 * mData, then decode walks the blocks, keeping one full-size ARGB canvas that each image is
 * painted onto; addFrame snapshots that canvas as a bitmap shrunk to the bounds, and readImageData
 * does the LZW step for each image. The frame and delay lists last until the next load or clear,
 * while mData and mPos are only valid during decode.
 */
package com.ixvovo.ucam.gif;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the frames of a GIF file (GIF87a/89a, LZW, interlace, transparency and disposal) as
 * full-size bitmaps, each shrunk to fit the bounds given to the constructor.
 */
public class GifDecoder {

    /**
     * Bounds a frame is shrunk to fit; frames are never enlarged.
     */
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final ArrayList<Bitmap> mFrames = new ArrayList<Bitmap>();
    private final ArrayList<Integer> mDelays = new ArrayList<Integer>();

    /**
     * File bytes and read position shared by u8, u16 and the block readers; reading past the end
     * throws ArrayIndexOutOfBoundsException, which load catches as broken data.
     */
    private byte[] mData;
    private int mPos;

    public GifDecoder(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    /** Decodes the file; a missing or broken file leaves the frames read so far (often none). */
    public void load(String path) {
        clear();
        if (path == null) {
            return;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            mData = out.toByteArray();
            mPos = 0;
            decode();
        } catch (IOException e) {
            // unreadable file: no frames
        } catch (RuntimeException e) {
            // truncated or broken data: the frames read so far stay
        } finally {
            // The file bytes are dropped whatever happened; only frames and delays are kept.
            mData = null;
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public int getFrameCount() {
        return mFrames.size();
    }

    public Bitmap getFrame(int index) {
        return index >= 0 && index < mFrames.size() ? mFrames.get(index) : null;
    }

    /** Delay of a frame in ms, or -1 when there is no such frame. */
    public int getFrameDelay(int index) {
        return index >= 0 && index < mDelays.size() ? mDelays.get(index) : -1;
    }

    /** Forgets the frames; bitmaps already handed out stay valid. */
    public void clear() {
        mFrames.clear();
        mDelays.clear();
    }

    private int u8() {
        return mData[mPos++] & 0xff;
    }

    /**
     * Little-endian, as GIF stores all its sizes: bytes 0x40 0x01 give 320.
     */
    private int u16() {
        return u8() | (u8() << 8);
    }

    /**
     * Entries are opaque RGB; the table is always 256 long so any 8-bit index is in range, unused
     * slots staying 0, which is transparent black.
     */
    private int[] readColors(int count) {
        int[] table = new int[256];
        for (int i = 0; i < count; i++) {
            table[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
        }
        return table;
    }

    /**
     * Skips a chain of data sub-blocks, each a length byte then that many bytes, up to the
     * zero-length terminator.
     */
    private void skipBlocks() {
        int size;
        while ((size = u8()) > 0) {
            mPos += size;
        }
    }

    private void decode() {
        // Only the "GIF" prefix is checked, not the version after it.
        String sig = new String(mData, 0, 6);
        if (!sig.startsWith("GIF")) {
            return;
        }
        // Logical screen descriptor: canvas size, flags, background colour index and an aspect
        // ratio byte that is ignored.
        mPos = 6;
        int width = u16();
        int height = u16();
        int packed = u8();
        int background = u8();
        u8();
        // Bit 7 says a global table follows; its size is 2 shifted by the low three bits, e.g. 7
        // gives 256 entries and 0 gives 2.
        int[] global = (packed & 0x80) != 0 ? readColors(2 << (packed & 7)) : null;
        int[] canvas = new int[width * height];
        int[] saved = null;
        // Graphic control values for the next image: 100 ms, no transparency and no disposal
        // unless an extension says otherwise; they are reset after each image.
        int delay = 100, transparent = -1, dispose = 0;
        while (mPos < mData.length) {
            int code = u8();
            // 0x21 starts an extension and 0x2c an image; any other byte, the 0x3b trailer
            // included, ends decoding.
            if (code == 0x21) {
                int label = u8();
                if (label == 0xf9) {
                    u8();
                    int flags = u8();
                    // Stored in hundredths of a second, so 5 becomes 50 ms.
                    delay = u16() * 10;
                    int index = u8();
                    u8();
                    // Disposal method sits in flag bits 2-4; bit 0 says whether the transparent
                    // index applies.
                    dispose = (flags >> 2) & 7;
                    transparent = (flags & 1) != 0 ? index : -1;
                } else {
                    skipBlocks();
                }
            } else if (code == 0x2c) {
                int fx = u16(), fy = u16(), fw = u16(), fh = u16();
                int fp = u8();
                // A local table replaces the global one for this image only; with neither,
                // decoding stops.
                int[] colors = (fp & 0x80) != 0 ? readColors(2 << (fp & 7)) : global;
                if (colors == null) {
                    return;
                }
                byte[] indices = readImageData(fw * fh);
                // Disposal 3 restores the canvas as it was before this image, so a copy is taken
                // before painting.
                if (dispose == 3) {
                    saved = canvas.clone();
                }
                boolean interlaced = (fp & 0x40) != 0;
                int pass = 0, step = interlaced ? 8 : 1, row = 0;
                for (int i = 0; i < fh; i++) {
                    int line = row;
                    if (interlaced) {
                        if (row >= fh) {
                            pass++;
                            row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                            step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
                        }
                        line = row;
                        row += step;
                    } else {
                        row++;
                    }
                    int y = fy + line;
                    // Rows and columns outside the logical screen are clipped rather than written.
                    if (y >= height) {
                        continue;
                    }
                    for (int x = 0; x < fw && fx + x < width; x++) {
                        int idx = indices[i * fw + x] & 0xff;
                        // Transparent pixels leave what earlier images painted there.
                        if (idx != transparent) {
                            canvas[y * width + fx + x] = colors[idx];
                        }
                    }
                }
                // The frame is captured before disposal, which only changes the canvas the next
                // image paints on.
                addFrame(canvas, width, height, delay);
                if (dispose == 2) {
                    // Disposal 2 clears the image's rectangle to fully transparent when a
                    // transparent index was set or there is no global table, else to the global
                    // background colour.
                    int fill = transparent >= 0 || global == null ? 0 : global[background];
                    for (int y = fy; y < fy + fh && y < height; y++) {
                        for (int x = fx; x < fx + fw && x < width; x++) {
                            canvas[y * width + x] = fill;
                        }
                    }
                } else if (dispose == 3 && saved != null) {
                    canvas = saved;
                }
                delay = 100;
                transparent = -1;
                dispose = 0;
            } else {
                break;
            }
        }
    }

    private void addFrame(int[] canvas, int width, int height, int delay) {
        Bitmap frame = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
        float scale = Math.min(1f, Math.min(mMaxWidth / (float) width, mMaxHeight / (float) height));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, (int) (width * scale)),
                    Math.max(1, (int) (height * scale)), true);
            frame.recycle();
            frame = scaled;
        }
        mFrames.add(frame);
        mDelays.add(delay);
    }

    /** LZW decompression of one image's data sub-blocks into colour indices. */
    private byte[] readImageData(int pixelCount) {
        int minCodeSize = u8();
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        int size;
        while ((size = u8()) > 0) {
            blocks.write(mData, mPos, size);
            mPos += size;
        }
        byte[] in = blocks.toByteArray();
        byte[] out = new byte[pixelCount];
        // Codes below clear are literal colour indices, clear resets the dictionary, end stops,
        // and new entries start at clear+2; with minCodeSize 8, clear is 256, end 257 and the
        // first new code 258.
        int clear = 1 << minCodeSize, end = clear + 1;
        // Dictionary entry n is the string of prefix[n] followed by suffix[n]; 4096 is the 12-bit
        // code limit.
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1, next = clear + 2, old = -1, first = 0;
        int bits = 0, datum = 0, bytePos = 0, outPos = 0;
        while (outPos < pixelCount) {
            while (bits < codeSize) {
                if (bytePos >= in.length) {
                    return out;
                }
                // Codes are packed least significant bit first, so each new byte goes above the
                // bits still held in datum.
                datum |= (in[bytePos++] & 0xff) << bits;
                bits += 8;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            // The first code after a clear is output from suffix directly and adds no dictionary
            // entry.
            if (old == -1) {
                out[outPos++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            int in0 = code, top = 0;
            // A code not yet in the dictionary decodes as the previous string plus that string's
            // first byte.
            if (code >= next) {
                stack[top++] = (byte) first;
                code = old;
            }
            // Walking the prefix chain pushes the string's bytes in reverse, last byte first.
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                // The code width grows once the next free code no longer fits, up to 12 bits; at
                // 4096 entries the table stops growing until a clear code.
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            old = in0;
            // Output stops at pixelCount so surplus data cannot run past the image; data that runs
            // out early leaves the remaining pixels as index 0.
            while (top > 0 && outPos < pixelCount) {
                out[outPos++] = stack[--top];
            }
        }
        return out;
    }
}
