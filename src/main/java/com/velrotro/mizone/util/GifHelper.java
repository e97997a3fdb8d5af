/*
 * Reads a whole GIF stream into memory and walks its blocks to build a list of frames. The header
 * gives the canvas size and an optional global palette. A graphic control extension sets the
 * delay, disposal and transparent index for the next image only. Each image is LZW-expanded,
 * painted onto one shared ARGB canvas and snapshotted as a Bitmap frame. Every reader method
 * shares the byte array data and the cursor pos, so getFrames has something to return only after
 * read.
 */
package com.velrotro.mizone.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes a GIF (87a/89a) into full-size frames, each drawn over the ones before it.
 */
public class GifHelper {

	/**
	 * Return codes of read: a null stream or an IOException gives the open error, while a bad
	 * header, an unknown block, no frames or any runtime failure while parsing gives the format
	 * error.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	public static class GifFrame {
		public Bitmap image;
		/** Display time in ms. */
		public int delay;

		public GifFrame(Bitmap image, int delay) {
			this.image = image;
			this.delay = delay;
		}

		public void recycle() {
			if (image != null && !image.isRecycled()) {
				image.recycle();
			}
		}
	}

	/**
	 * data holds the whole file and pos is the index of the next byte to read; read replaces both.
	 */
	private List<GifFrame> frames = new ArrayList<GifFrame>();
	private byte[] data;
	private int pos;

	public GifFrame[] getFrames() {
		return frames.toArray(new GifFrame[frames.size()]);
	}

	/**
	 * This consumes the first three bytes of the stream, so read needs a fresh or reset stream
	 * afterwards.
	 */
	public boolean isGif(InputStream in) {
		try {
			byte[] head = new byte[3];
			return in.read(head) == 3 && "GIF".equals(new String(head, "US-ASCII"));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns STATUS_OK when at least one frame was decoded.
	 */
	public int read(InputStream in) {
		if (in == null) {
			return STATUS_OPEN_ERROR;
		}
		frames.clear();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Buffering everything first lets the parser skip ahead by adding to pos.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			data = out.toByteArray();
			pos = 0;
			return decode() && !frames.isEmpty() ? STATUS_OK : STATUS_FORMAT_ERROR;
		} catch (IOException e) {
			return STATUS_OPEN_ERROR;
		} catch (RuntimeException e) {
			// Running past the end of data in readByte, or drawing with no colour table, throws
			// here and is reported as a format error.
			return STATUS_FORMAT_ERROR;
		}
	}

	private boolean decode() {
		// 13 bytes is the 6-byte header plus the 7-byte screen descriptor; the version bytes are
		// not checked, so 87a and 89a pass alike.
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			return false;
		}
		pos = 6;
		int width = readShort();
		int height = readShort();
		int flags = readByte();
		pos += 2; // background colour index, aspect ratio
		int[] globalTable = (flags & 0x80) != 0 ? readColorTable(flags) : null;

		// The canvas is kept between images, so each frame shows the earlier ones underneath;
		// pixels never drawn stay 0, which is fully transparent ARGB.
		int[] canvas = new int[width * height];
		int delay = 0, disposal = 0, transparent = -1;
		while (pos < data.length) {
			int block = readByte();
			if (block == 0x3B) { // trailer
				break;
			} else if (block == 0x21) { // extension
				int label = readByte();
				if (label == 0xF9) { // graphic control
					pos++; // block size 4
					int packed = readByte();
					// The delay field counts hundredths of a second, so 5 becomes 50 ms;
					// transparency is bit 0 of the packed byte.
					disposal = (packed >> 2) & 7;
					delay = readShort() * 10;
					int index = readByte();
					transparent = (packed & 1) != 0 ? index : -1;
				}
				skipBlocks();
			} else if (block == 0x2C) { // image
				int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
				int packed = readByte();
				int[] table = (packed & 0x80) != 0 ? readColorTable(packed) : globalTable;
				boolean interlaced = (packed & 0x40) != 0;
				// The byte read here is the LZW minimum code size, which comes just before the
				// image's data sub-blocks.
				byte[] pixels = lzwDecode(readByte(), iw * ih);

				// Disposal 3 needs the canvas as it was before this image, so it is copied before
				// drawing.
				int[] saved = disposal == 3 ? canvas.clone() : null;
				for (int row = 0; row < ih; row++) {
					int y = iy + (interlaced ? interlacedRow(row, ih) : row);
					for (int x = 0; x < iw; x++) {
						int index = pixels[row * iw + x] & 0xFF;
						if (index != transparent && y < height && ix + x < width) {
							canvas[y * width + ix + x] = table[index];
						}
					}
				}
				frames.add(new GifFrame(Bitmap.createBitmap(canvas, width, height,
						Bitmap.Config.ARGB_8888), delay));

				if (disposal == 2) { // restore the image's area to transparent
					for (int y = iy; y < Math.min(iy + ih, height); y++) {
						Arrays.fill(canvas, y * width + ix, y * width + Math.min(ix + iw, width), 0);
					}
				} else if (saved != null) { // restore what was there before
					canvas = saved;
				}
				// Resetting here keeps one control block from applying to a later image that has
				// none.
				delay = 0;
				disposal = 0;
				transparent = -1;
			} else {
				return false;
			}
		}
		// Running out of data without a trailer still counts as success when frames were decoded.
		return true;
	}

	/** Maps the n-th stored row to its place: rows 0,8,16.. then 4,12.. then 2,6.. then 1,3.. */
	private int interlacedRow(int row, int height) {
		int[] start = { 0, 4, 2, 1 };
		int[] step = { 8, 8, 4, 2 };
		for (int pass = 0; pass < 4; pass++) {
			// rows is the ceiling of (height - start) / step. With height 10, pass 0 holds rows 0
			// and 8, and pass 1 holds row 4. Stored row 4 is left with 1 in pass 2, which maps to
			// 2 + 1*4 = 6.
			int rows = (height - start[pass] + step[pass] - 1) / step[pass];
			if (row < rows) {
				return start[pass] + row * step[pass];
			}
			row -= rows;
		}
		return 0;
	}

	/**
	 * Reads the image's data sub-blocks and expands the variable-width LZW codes into colour
	 * indexes.
	 */
	private byte[] lzwDecode(int minCodeSize, int count) {
		byte[] out = new byte[count];
		// With minCodeSize 2, clear is 4 and end is 5, so the first free code is 6 and codes begin
		// 3 bits wide.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int codeSize = minCodeSize + 1, next = clear + 2, old = -1, first = 0;
		int bits = 0, buffer = 0, n = 0;
		int blockLeft = 0;
		boolean more = true;
		while (n < count) {
			// Bits are taken least significant first across sub-block boundaries; a sub-block
			// length of 0 ends the image data.
			while (bits < codeSize && more) {
				if (blockLeft == 0) {
					blockLeft = readByte();
					if (blockLeft == 0) {
						more = false;
						break;
					}
				}
				buffer |= readByte() << bits;
				bits += 8;
				blockLeft--;
			}
			if (bits < codeSize) {
				break;
			}
			int code = buffer & ((1 << codeSize) - 1);
			buffer >>>= codeSize;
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
			// The first code after a clear is a plain index and adds no table entry.
			if (old == -1) {
				out[n++] = suffix[code];
				old = first = code;
				continue;
			}
			int current = code, top = 0;
			if (code >= next) { // not yet in the table: the old string plus its own first index
				stack[top++] = (byte) first;
				code = old;
			}
			// Walking the prefix chain back to a root index pushes the string in reverse, so it is
			// popped out in order.
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[top++] = (byte) first;
			if (next < 4096) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				// Codes widen when next no longer fits, for example at 8 with 3-bit codes, up to
				// 12 bits; a full table stays frozen until a clear.
				if (next == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			old = current;
			while (top > 0 && n < count) {
				out[n++] = stack[--top];
			}
		}
		// If the terminator was not reached, the rest of the data is skipped so pos lands on the
		// next block.
		if (more) {
			pos += blockLeft;
			skipBlocks();
		}
		return out;
	}

	private int[] readColorTable(int flags) {
		int[] table = new int[256];
		// Low bits n give 2^(n+1) entries, so 7 gives 256; unused slots stay 0.
		int size = 2 << (flags & 7);
		for (int i = 0; i < size; i++) {
			table[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		}
		return table;
	}

	private void skipBlocks() {
		int size;
		while ((size = readByte()) > 0) {
			pos += size;
		}
	}

	private int readByte() {
		return data[pos++] & 0xFF;
	}

	/**
	 * GIF shorts are little-endian, with the low byte first.
	 */
	private int readShort() {
		return readByte() | (readByte() << 8);
	}
}
