/*
 * Writes a looping GIF89a file in three phases. start opens the stream and writes the signature,
 * each addFrame writes one frame, and finish writes the trailer and closes the stream. The first
 * addFrame also writes the screen size taken from that frame, a fixed 256-entry 3-3-2 colour table
 * and the loop extension, so later frames should have the same size. Each frame is mapped from RGB
 * bytes to table indices and handed to writeLzw, which packs variable-width codes through putCode
 * into the shared mPacked buffer and then writes them out in sub-blocks.
 */
package com.ixvovo.ucam.gif;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF89a that loops forever. Frames are packed RGB bytes (3 per pixel, as
 * tools.Tools.toBytes gives them), mapped onto a fixed 3-3-2 palette and LZW-compressed.
 */
public class GifEncoder {

    private OutputStream mOut;
    /**
     * The default of 300 ms is written as 30 hundredths of a second.
     */
    private int mDelay = 300;
    private boolean mFirst = true;

    public boolean start(String path) {
        try {
            mOut = new BufferedOutputStream(new FileOutputStream(path));
            mOut.write("GIF89a".getBytes("US-ASCII"));
            mFirst = true;
            return true;
        } catch (IOException e) {
            mOut = null;
            return false;
        }
    }

    /** Delay between frames in ms, for the frames added after this call. */
    public void setDelay(int ms) {
        mDelay = ms;
    }

    public boolean addFrame(byte[] rgb, int width, int height) {
        // Returns false when start failed or finish already ran (mOut is null), or when the array
        // is shorter than width*height*3; for example, a 2x2 frame needs 12 bytes.
        if (mOut == null || rgb == null || rgb.length < width * height * 3) {
            return false;
        }
        try {
            if (mFirst) {
                writeShort(width);
                writeShort(height);
                mOut.write(0xf7); // global table, 8 bits, 256 entries
                // Background colour index 0 and pixel aspect ratio 0 follow the packed byte.
                mOut.write(0);
                mOut.write(0);
                for (int i = 0; i < 256; i++) {
                    // Entry i spreads its top 3 bits over red, the next 3 over green and the low 2
                    // over blue, scaled to 0..255; for example, i = 0xE3 gives 255, 0, 255.
                    mOut.write(((i >> 5) & 7) * 255 / 7);
                    mOut.write(((i >> 2) & 7) * 255 / 7);
                    mOut.write((i & 3) * 255 / 3);
                }
                // The application extension sets the loop: a 3-byte sub-block with id 1 and loop
                // count 0 (endless), then the block terminator.
                mOut.write(new byte[] {0x21, (byte) 0xff, 11});
                mOut.write("NETSCAPE2.0".getBytes("US-ASCII"));
                mOut.write(new byte[] {3, 1, 0, 0, 0});
                mFirst = false;
            }
            // The graphic control extension has 4 data bytes and packed field 0 (no transparency),
            // then the delay in hundredths of a second, e.g. 300 ms becomes 30.
            mOut.write(new byte[] {0x21, (byte) 0xf9, 4, 0});
            writeShort(Math.round(mDelay / 10f));
            mOut.write(0);
            mOut.write(0);
            // The image descriptor covers the whole frame from 0,0, with packed byte 0, so the
            // global table is used and there is no interlace.
            mOut.write(0x2c);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            mOut.write(0);
            byte[] indices = new byte[width * height];
            for (int i = 0; i < indices.length; i++) {
                int r = rgb[i * 3] & 0xff, g = rgb[i * 3 + 1] & 0xff, b = rgb[i * 3 + 2] & 0xff;
                // Each channel is rounded to the nearest level of the table written above; for
                // example, r=200 gives 5, g=100 gives 3 and b=50 gives 1, so the index is
                // (5<<5)|(3<<2)|1 = 173.
                indices[i] = (byte) ((Math.round(r * 7 / 255f) << 5) | (Math.round(g * 7 / 255f) << 2)
                        | Math.round(b * 3 / 255f));
            }
            writeLzw(indices);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (mOut == null) {
            return false;
        }
        try {
            // 0x3b is the trailer. mOut is cleared in finally, so a later addFrame or finish
            // returns false even if the close failed.
            mOut.write(0x3b);
            mOut.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            mOut = null;
        }
    }

    private void writeShort(int v) throws IOException {
        mOut.write(v & 0xff);
        mOut.write((v >> 8) & 0xff);
    }

    private ByteArrayOutputStream mPacked;
    private int mBits, mBitCount;

    private void putCode(int code, int size) {
        // Codes are packed least significant bit first; whole bytes go to mPacked, and the
        // leftover bits (fewer than 8 after each call) wait in mBits for the next code.
        mBits |= code << mBitCount;
        mBitCount += size;
        while (mBitCount >= 8) {
            mPacked.write(mBits & 0xff);
            mBits >>>= 8;
            mBitCount -= 8;
        }
    }

    private void writeLzw(byte[] indices) throws IOException {
        // With 8-bit indices, 256 and 257 are the clear and end codes, so new strings start at 258
        // and codes start 9 bits wide.
        final int clear = 256, end = 257;
        // The minimum code size is 8, to match the 256-entry table.
        mOut.write(8);
        mPacked = new ByteArrayOutputStream();
        mBits = 0;
        mBitCount = 0;
        java.util.HashMap<Integer, Integer> table = new java.util.HashMap<Integer, Integer>();
        int codeSize = 9, next = 258;
        putCode(clear, codeSize);
        // The first index starts the current string; an empty frame writes only the clear and end
        // codes.
        int prefix = indices.length > 0 ? indices[0] & 0xff : 0;
        for (int i = 1; i < indices.length; i++) {
            int c = indices[i] & 0xff;
            // The key joins the current string's code with the next index; a hit extends the
            // string without writing anything.
            Integer found = table.get((prefix << 8) | c);
            if (found != null) {
                prefix = found;
                continue;
            }
            putCode(prefix, codeSize);
            // Once 4096 codes are used, a clear code is written and the dictionary, the width and
            // the next code go back to their start values.
            if (next < 4096) {
                table.put((prefix << 8) | c, next++);
                if (next > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                putCode(clear, codeSize);
                table.clear();
                codeSize = 9;
                next = 258;
            }
            prefix = c;
        }
        if (indices.length > 0) {
            putCode(prefix, codeSize);
        }
        putCode(end, codeSize);
        // The last partial byte is flushed, with its high bits zero.
        if (mBitCount > 0) {
            mPacked.write(mBits & 0xff);
        }
        byte[] data = mPacked.toByteArray();
        // Data goes out in sub-blocks of at most 255 bytes, each preceded by its length; for
        // example, 600 bytes go out as 255, 255 and 90, then the 0 terminator.
        for (int off = 0; off < data.length; off += 255) {
            int n = Math.min(255, data.length - off);
            mOut.write(n);
            mOut.write(data, off, n);
        }
        mOut.write(0);
    }
}
