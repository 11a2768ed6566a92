/*
 * Reads a GIF stream on its own thread, drawing each image onto a full-size ARGB canvas and
 * turning each composed canvas into a Bitmap frame linked after the last one. A graphic control
 * extension sets disposal, delay and transparency for the next image only, and they are reset
 * after it. The previous frame's disposal is applied before the new image is drawn.
 */
package com.android.microradio.view.gif;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;

/**
 * GIF解码线程：每解出一帧调用parseOk(true, 帧序号)（从1开始），解析结束调用parseOk(成功与否, -1)
 */
public class GifDecoder extends Thread {
	/** 第一帧，后面的帧通过nextFrame相连 */
	public GifFrame firstFrame;
	public int width;
	public int height;

	private DataInputStream in;
	private GifAction action;
	private int frameCount;
	private GifFrame lastFrame;
	/** 画布，每帧画在上一帧之上 */
	private int[] image;
	/** 处置方式为3时保存的上一幅画面 */
	private int[] savedImage;
	/**
	 * Global colour table; null when the header flag is clear.
	 */
	private int[] gct;
	/**
	 * One data sub-block, at most 255 bytes.
	 */
	private byte[] block = new byte[256];
	// 图形控制扩展
	private int dispose;
	private int delay;
	private int transIndex = -1;
	// 上一帧的处置方式和区域
	private int lastDispose;
	private int lx, ly, lw, lh;

	public GifDecoder(InputStream is, GifAction action) {
		in = new DataInputStream(new BufferedInputStream(is));
		this.action = action;
	}

	@Override
	public void run() {
		boolean ok;
		try {
			// An IOException counts as failure; either way the stream is closed before the final
			// callback.
			ok = readContents();
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		}
		try {
			in.close();
		} catch (IOException e) {
		}
		action.parseOk(ok, -1);
	}

	private boolean readContents() throws IOException {
		byte[] id = new byte[6];
		// Signature plus version; only the first three bytes are checked, so any version is
		// accepted.
		in.readFully(id);
		if (id[0] != 'G' || id[1] != 'I' || id[2] != 'F') {
			return false;
		}
		width = readShort();
		height = readShort();
		int packed = in.read();
		in.skipBytes(2);// 背景色索引、像素宽高比
		if ((packed & 0x80) != 0) {
			// The low 3 bits n give 2^(n+1) colours, e.g. 7 gives 2 << 7 = 256.
			gct = readColorTable(2 << (packed & 7));
		}
		image = new int[width * height];
		while (true) {
			// -1 at end of stream falls through to the last branch and ends parsing.
			int code = in.read();
			if (code == 0x2C) {// 图像
				readImage();
			} else if (code == 0x21 && in.read() == 0xF9) {// 图形控制扩展
				in.read();
				packed = in.read();
				dispose = (packed & 0x1C) >> 2;
				// Stored in hundredths of a second; times 10 gives milliseconds.
				delay = readShort() * 10;
				int index = in.read();
				transIndex = (packed & 1) != 0 ? index : -1;
				in.read();
			} else if (code == 0x21) {// 其他扩展
				skip();
			} else {// 结束符或数据错误
				// A stream with no image fails even with a good header; once a frame exists, the
				// trailer or any unknown byte ends successfully.
				return frameCount > 0;
			}
		}
	}

	private void readImage() throws IOException {
		int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
		int packed = in.read();
		boolean interlace = (packed & 0x40) != 0;
		// A local table is used if present; otherwise the global table is cloned, so marking the
		// transparent entry does not affect later frames.
		int[] ct = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : gct.clone();
		if (transIndex >= 0 && transIndex < ct.length) {
			// A 0 entry is skipped when drawing, so the canvas below shows through.
			ct[transIndex] = 0;
		}
		byte[] pixels = decodeImageData(iw * ih);

		// 按上一帧的处置方式处理画布
		if (lastDispose == 2) {
			// Clamped to the screen so a region reaching past it cannot index outside the canvas.
			for (int y = ly; y < ly + lh && y < height; y++) {
				for (int x = lx; x < lx + lw && x < width; x++) {
					image[y * width + x] = 0;
				}
			}
		} else if (lastDispose == 3 && savedImage != null) {
			image = savedImage;
		}
		if (dispose == 3) {
			// Saved before this image is drawn, so the next frame can return to the canvas without
			// it.
			savedImage = image.clone();
		}

		int pass = 1, inc = 8, iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {// 隔行扫描：第1遍每8行，第2遍从4开始每8行，第3遍从2开始每4行，第4遍从1开始每2行
				// Example with ih = 10: pass 1 draws rows 0 and 8, pass 2 row 4, pass 3 rows 2 and
				// 6, pass 4 rows 1, 3, 5, 7 and 9.
				while (iline >= ih && pass < 4) {
					pass++;
					iline = 16 >> pass;
					inc = 32 >> pass;
				}
				line = iline;
				iline += inc;
			}
			line += iy;
			// Rows below the screen are skipped but still counted, keeping pixels[i * iw + x]
			// aligned.
			if (line >= height) {
				continue;
			}
			for (int x = 0; x < iw && ix + x < width; x++) {
				// & 0xff turns the signed byte into 0–255, and every table has 256 slots, so the
				// index is in range.
				int c = ct[pixels[i * iw + x] & 0xff];
				if (c != 0) {
					image[line * width + ix + x] = c;
				}
			}
		}

		// Delays under 20 ms, including a missing delay of 0, become 100 ms.
		GifFrame frame = new GifFrame(Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888),
				delay < 20 ? 100 : delay);
		if (lastFrame == null) {
			firstFrame = frame;
		} else {
			lastFrame.nextFrame = frame;
		}
		lastFrame = frame;
		// This frame's disposal and rectangle are kept to prepare the canvas for the next frame.
		lastDispose = dispose;
		lx = ix;
		ly = iy;
		lw = iw;
		lh = ih;
		dispose = 0;
		delay = 0;
		transIndex = -1;
		// Called on the decoder thread, so the receiver must move any view work to the main
		// thread.
		action.parseOk(true, ++frameCount);
	}

	/**
	 * LZW解码出一幅图像的颜色索引
	 */
	private byte[] decodeImageData(int npix) throws IOException {
		byte[] pixels = new byte[npix];
		// Tables stop at 4096 entries, the largest 12-bit code.
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		int dataSize = in.read();
		// Example: dataSize 8 gives clear 256, end 257, first free code 258 and 9-bit codes.
		int clear = 1 << dataSize, end = clear + 1, available = clear + 2, oldCode = -1;
		int codeSize = dataSize + 1, codeMask = (1 << codeSize) - 1;
		for (int c = 0; c < clear; c++) {
			suffix[c] = (byte) c;
		}
		int datum = 0, bits = 0, count = 0, bi = 0, first = 0, top = 0, pi = 0;
		boolean terminated = false;
		while (pi < npix) {
			if (top == 0) {
				// Codes are packed low bit first and can span sub-blocks; bytes are added to datum
				// until a whole code is available.
				if (bits < codeSize) {
					if (count == 0) {
						count = readBlock();
						// A zero-length block is the terminator and is already consumed here, so
						// no skip follows.
						if (count == 0) {
							terminated = true;
							break;
						}
						bi = 0;
					}
					datum += (block[bi++] & 0xff) << bits;
					bits += 8;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// An out-of-range code or the end code stops decoding, and the pixels not yet
				// filled stay 0.
				if (code > available || code == end) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear is output as is and starts the next string.
				if (oldCode == -1) {
					stack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// A code equal to the next free one is still being defined: its string is the
				// previous string plus that string's first byte.
				if (code == available) {
					stack[top++] = (byte) first;
					code = oldCode;
				}
				// Walks the prefix chain, pushing suffixes, so the string sits reversed on the
				// stack and pops out in order.
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				if (available < 4096) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					// Example: when available reaches 512 with 9-bit codes, 512 & 511 is 0, so
					// codes become 10 bits and the mask 1023.
					if ((available & codeMask) == 0 && available < 4096) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			// One pixel per loop; a string on the stack is drained over the next loops before
			// another code is read.
			pixels[pi++] = stack[--top];
		}
		if (!terminated) {
			// Reads any leftover sub-blocks up to the terminator, so the next block id lines up.
			skip();
		}
		return pixels;
	}

	private int[] readColorTable(int ncolors) throws IOException {
		byte[] c = new byte[3 * ncolors];
		in.readFully(c);
		int[] tab = new int[256];
		for (int i = 0; i < ncolors; i++) {
			// Opaque ARGB built from RGB triples; unused slots stay 0 and so are skipped as
			// transparent.
			tab[i] = 0xff000000 | (c[3 * i] & 0xff) << 16 | (c[3 * i + 1] & 0xff) << 8 | (c[3 * i + 2] & 0xff);
		}
		return tab;
	}

	private int readBlock() throws IOException {
		int n = in.read();
		if (n > 0) {
			in.readFully(block, 0, n);
		}
		// End of stream reads as a zero-length block, which ends skip() and the LZW loop.
		return n < 0 ? 0 : n;
	}

	/** 跳过数据子块直到块结束符 */
	private void skip() throws IOException {
		while (readBlock() > 0) {
		}
	}

	private int readShort() throws IOException {
		// Little-endian; at end of stream both reads give -1, and the result is -1.
		return in.read() | in.read() << 8;
	}
}
