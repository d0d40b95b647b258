/*
 * Builds a QR symbol from text in one call to encode; getModuleCount and isDark then read the
 * result. encode picks the smallest version whose level-M data capacity fits, packs the bits into
 * data codewords, splits them into blocks with Reed-Solomon EC codewords and interleaves them. It
 * then draws the function patterns into modules while marking them in function, places the
 * codewords in the remaining cells, and tries all eight masks, keeping the lowest penalty. modules
 * and function are rebuilt by every encode, and isDark before any encode fails because modules is
 * still null.
 */
package jp.symelix.android.qr;

import java.nio.charset.Charset;

/**
 * QR code encoder: the text as Shift_JIS bytes in byte mode (no ECI), as Japanese phones' readers
 * expect, at error-correction level M, in the smallest version that holds it (1 to 40), with the
 * mask of lowest penalty score.
 */
final class QrCode {

	/**
	 * One conf row per version 1 to 40, as QrBlockTable reads it: [0] version, [1] EC codewords
	 * per block at level M (the level encoded here), [2..5] group-1 block counts at levels L, M,
	 * Q, H, [6] total codewords, [7..12] alignment pattern centres after the fixed 6 (zero-padded),
	 * then group1Blocks and group2Blocks for L, M, Q, H, each as block count, data codewords per
	 * block, EC codewords per block (an empty group is 0, 0, 0).
	 */
	private static final int[][] CONF = {
		{1, 10, 1, 1, 1, 1, 26, 0, 0, 0, 0, 0, 0, 1, 19, 7, 1, 16, 10, 1, 13, 13, 1, 9, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{2, 16, 1, 1, 1, 1, 44, 18, 0, 0, 0, 0, 0, 1, 34, 10, 1, 28, 16, 1, 22, 22, 1, 16, 28, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{3, 26, 1, 1, 2, 2, 70, 22, 0, 0, 0, 0, 0, 1, 55, 15, 1, 44, 26, 2, 17, 18, 2, 13, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{4, 18, 1, 2, 2, 4, 100, 26, 0, 0, 0, 0, 0, 1, 80, 20, 2, 32, 18, 2, 24, 26, 4, 9, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{5, 24, 1, 2, 2, 2, 134, 30, 0, 0, 0, 0, 0, 1, 108, 26, 2, 43, 24, 2, 15, 18, 2, 11, 22, 0, 0, 0, 0, 0, 0, 2, 16, 18, 2, 12, 22},
		{6, 16, 2, 4, 4, 4, 172, 34, 0, 0, 0, 0, 0, 2, 68, 18, 4, 27, 16, 4, 19, 24, 4, 15, 28, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{7, 18, 2, 4, 2, 4, 196, 22, 38, 0, 0, 0, 0, 2, 78, 20, 4, 31, 18, 2, 14, 18, 4, 13, 26, 0, 0, 0, 0, 0, 0, 4, 15, 18, 1, 14, 26},
		{8, 22, 2, 2, 4, 4, 242, 24, 42, 0, 0, 0, 0, 2, 97, 24, 2, 38, 22, 4, 18, 22, 4, 14, 26, 0, 0, 0, 2, 39, 22, 2, 19, 22, 2, 15, 26},
		{9, 22, 2, 3, 4, 4, 292, 26, 46, 0, 0, 0, 0, 2, 116, 30, 3, 36, 22, 4, 16, 20, 4, 12, 24, 0, 0, 0, 2, 37, 22, 4, 17, 20, 4, 13, 24},
		{10, 26, 2, 4, 6, 6, 346, 28, 50, 0, 0, 0, 0, 2, 68, 18, 4, 43, 26, 6, 19, 24, 6, 15, 28, 2, 69, 18, 1, 44, 26, 2, 20, 24, 2, 16, 28},
		{11, 30, 4, 1, 4, 3, 404, 30, 54, 0, 0, 0, 0, 4, 81, 20, 1, 50, 30, 4, 22, 28, 3, 12, 24, 0, 0, 0, 4, 51, 30, 4, 23, 28, 8, 13, 24},
		{12, 22, 2, 6, 4, 7, 466, 32, 58, 0, 0, 0, 0, 2, 92, 24, 6, 36, 22, 4, 20, 26, 7, 14, 28, 2, 93, 24, 2, 37, 22, 6, 21, 26, 4, 15, 28},
		{13, 22, 4, 8, 8, 12, 532, 34, 62, 0, 0, 0, 0, 4, 107, 26, 8, 37, 22, 8, 20, 24, 12, 11, 22, 0, 0, 0, 1, 38, 22, 4, 21, 24, 4, 12, 22},
		{14, 24, 3, 4, 11, 11, 581, 26, 46, 66, 0, 0, 0, 3, 115, 30, 4, 40, 24, 11, 16, 20, 11, 12, 24, 1, 116, 30, 5, 41, 24, 5, 17, 20, 5, 13, 24},
		{15, 24, 5, 5, 5, 11, 655, 26, 48, 70, 0, 0, 0, 5, 87, 22, 5, 41, 24, 5, 24, 30, 11, 12, 24, 1, 88, 22, 5, 42, 24, 7, 25, 30, 7, 13, 24},
		{16, 28, 5, 7, 15, 3, 733, 26, 50, 74, 0, 0, 0, 5, 98, 24, 7, 45, 28, 15, 19, 24, 3, 15, 30, 1, 99, 24, 3, 46, 28, 2, 20, 24, 13, 16, 30},
		{17, 28, 1, 10, 1, 2, 815, 30, 54, 78, 0, 0, 0, 1, 107, 28, 10, 46, 28, 1, 22, 28, 2, 14, 28, 5, 108, 28, 1, 47, 28, 15, 23, 28, 17, 15, 28},
		{18, 26, 5, 9, 17, 2, 901, 30, 56, 82, 0, 0, 0, 5, 120, 30, 9, 43, 26, 17, 22, 28, 2, 14, 28, 1, 121, 30, 4, 44, 26, 1, 23, 28, 19, 15, 28},
		{19, 26, 3, 3, 17, 9, 991, 30, 58, 86, 0, 0, 0, 3, 113, 28, 3, 44, 26, 17, 21, 26, 9, 13, 26, 4, 114, 28, 11, 45, 26, 4, 22, 26, 16, 14, 26},
		{20, 26, 3, 3, 15, 15, 1085, 34, 62, 90, 0, 0, 0, 3, 107, 28, 3, 41, 26, 15, 24, 30, 15, 15, 28, 5, 108, 28, 13, 42, 26, 5, 25, 30, 10, 16, 28},
		{21, 26, 4, 17, 17, 19, 1156, 28, 50, 72, 94, 0, 0, 4, 116, 28, 17, 42, 26, 17, 22, 28, 19, 16, 30, 4, 117, 28, 0, 0, 0, 6, 23, 28, 6, 17, 30},
		{22, 28, 2, 17, 7, 34, 1258, 26, 50, 74, 98, 0, 0, 2, 111, 28, 17, 46, 28, 7, 24, 30, 34, 13, 24, 7, 112, 28, 0, 0, 0, 16, 25, 30, 0, 0, 0},
		{23, 28, 4, 4, 11, 16, 1364, 30, 54, 78, 102, 0, 0, 4, 121, 30, 4, 47, 28, 11, 24, 30, 16, 15, 30, 5, 122, 30, 14, 48, 28, 14, 25, 30, 14, 16, 30},
		{24, 28, 6, 6, 11, 30, 1474, 28, 54, 80, 106, 0, 0, 6, 117, 30, 6, 45, 28, 11, 24, 30, 30, 16, 30, 4, 118, 30, 14, 46, 28, 16, 25, 30, 2, 17, 30},
		{25, 28, 8, 8, 7, 22, 1588, 32, 58, 84, 110, 0, 0, 8, 106, 26, 8, 47, 28, 7, 24, 30, 22, 15, 30, 4, 107, 26, 13, 48, 28, 22, 25, 30, 13, 16, 30},
		{26, 28, 10, 19, 28, 33, 1706, 30, 58, 86, 114, 0, 0, 10, 114, 28, 19, 46, 28, 28, 22, 28, 33, 16, 30, 2, 115, 28, 4, 47, 28, 6, 23, 28, 4, 17, 30},
		{27, 28, 8, 22, 8, 12, 1828, 34, 62, 90, 118, 0, 0, 8, 122, 30, 22, 45, 28, 8, 23, 30, 12, 15, 30, 4, 123, 30, 3, 46, 28, 26, 24, 30, 28, 16, 30},
		{28, 28, 3, 3, 4, 11, 1921, 26, 50, 74, 98, 122, 0, 3, 117, 30, 3, 45, 28, 4, 24, 30, 11, 15, 30, 10, 118, 30, 23, 46, 28, 31, 25, 30, 31, 16, 30},
		{29, 28, 7, 21, 1, 19, 2051, 30, 54, 78, 102, 126, 0, 7, 116, 30, 21, 45, 28, 1, 23, 30, 19, 15, 30, 7, 117, 30, 7, 46, 28, 37, 24, 30, 26, 16, 30},
		{30, 28, 5, 19, 15, 23, 2185, 26, 52, 78, 104, 130, 0, 5, 115, 30, 19, 47, 28, 15, 24, 30, 23, 15, 30, 10, 116, 30, 10, 48, 28, 25, 25, 30, 25, 16, 30},
		{31, 28, 13, 2, 42, 23, 2323, 30, 56, 82, 108, 134, 0, 13, 115, 30, 2, 46, 28, 42, 24, 30, 23, 15, 30, 3, 116, 30, 29, 47, 28, 1, 25, 30, 28, 16, 30},
		{32, 28, 17, 10, 10, 19, 2465, 34, 60, 86, 112, 138, 0, 17, 115, 30, 10, 46, 28, 10, 24, 30, 19, 15, 30, 0, 0, 0, 23, 47, 28, 35, 25, 30, 35, 16, 30},
		{33, 28, 17, 14, 29, 11, 2611, 30, 58, 86, 114, 142, 0, 17, 115, 30, 14, 46, 28, 29, 24, 30, 11, 15, 30, 1, 116, 30, 21, 47, 28, 19, 25, 30, 46, 16, 30},
		{34, 28, 13, 14, 44, 59, 2761, 34, 62, 90, 118, 146, 0, 13, 115, 30, 14, 46, 28, 44, 24, 30, 59, 16, 30, 6, 116, 30, 23, 47, 28, 7, 25, 30, 1, 17, 30},
		{35, 28, 12, 12, 39, 22, 2876, 30, 54, 78, 102, 126, 150, 12, 121, 30, 12, 47, 28, 39, 24, 30, 22, 15, 30, 7, 122, 30, 26, 48, 28, 14, 25, 30, 41, 16, 30},
		{36, 28, 6, 6, 46, 2, 3034, 24, 50, 76, 102, 128, 154, 6, 121, 30, 6, 47, 28, 46, 24, 30, 2, 15, 30, 14, 122, 30, 34, 48, 28, 10, 25, 30, 64, 16, 30},
		{37, 28, 17, 29, 49, 24, 3196, 28, 54, 80, 106, 132, 158, 17, 122, 30, 29, 46, 28, 49, 24, 30, 24, 15, 30, 4, 123, 30, 14, 47, 28, 10, 25, 30, 46, 16, 30},
		{38, 28, 4, 13, 48, 42, 3362, 32, 58, 84, 110, 136, 162, 4, 122, 30, 13, 46, 28, 48, 24, 30, 42, 15, 30, 18, 123, 30, 32, 47, 28, 14, 25, 30, 32, 16, 30},
		{39, 28, 20, 40, 43, 10, 3532, 26, 54, 82, 110, 138, 166, 20, 117, 30, 40, 47, 28, 43, 24, 30, 10, 15, 30, 4, 118, 30, 7, 48, 28, 22, 25, 30, 67, 16, 30},
		{40, 28, 19, 18, 34, 20, 3706, 30, 58, 86, 114, 142, 170, 19, 118, 30, 18, 47, 28, 34, 24, 30, 20, 15, 30, 6, 119, 30, 31, 48, 28, 34, 25, 30, 61, 16, 30}
	};

	/** Index of level M in group1Blocks and group2Blocks; its format bits are 00. */
	private static final int M = 1;

	/**
	 * modules[y][x] is true for a dark module.
	 */
	private boolean[][] modules;
	/**
	 * Marks cells owned by function patterns and the format and version areas; placeData and
	 * applyMask skip them.
	 */
	private boolean[][] function;
	/**
	 * Modules per side, 4 × version + 17: 21 for version 1, 177 for version 40.
	 */
	private int size;

	public final void encode(String content) {
		// Bytes are counted, not chars, so a two-byte Shift_JIS character costs 16 bits;
		// characters the charset can't map become its replacement byte.
		final byte[] data = content.getBytes(Charset.forName("Shift_JIS"));
		QrBlockTable table = null;
		int capacity = 0;
		// Tries the smallest version first: version 1 at M holds 16 data codewords, 128 bits, and
		// 4 + 8 + 8n ≤ 128 allows n ≤ 14 bytes, so 15 bytes moves on to version 2.
		for (int v = 0; v < CONF.length; v++) {
			table = new QrBlockTable(CONF[v]);
			capacity = dataCodewords(table);
			// Mode (4 bits), count (8 bits below version 10, else 16) and the bytes.
			if (4 + (v < 9 ? 8 : 16) + data.length * 8 <= capacity * 8) break;
			if (v == CONF.length - 1) throw new IllegalArgumentException("too long for a QR code");
		}

		// Data codewords: mode 0100, count, bytes, terminator, then pad bytes 0xEC 0x11.
		final byte[] codewords = new byte[capacity];
		// Bits are ORed into the zeroed array, so every bit not written, including the four-bit
		// terminator, stays 0.
		int bit = 0;
		bit = put(codewords, bit, 4, 4);
		// v < 9 above and version < 10 here pick the same versions, since row v holds version v +
		// 1.
		bit = put(codewords, bit, data.length, table.version < 10 ? 8 : 16);
		// The total is 12 + 8n or 20 + 8n bits, 4 past a byte edge; e.g. 10 bytes in version 1 end
		// at bit 92, so padding fills codewords 12 to 15 with 0xEC, 0x11, 0xEC, 0x11, and the fit
		// test keeps the terminator inside capacity.
		for (byte b : data) bit = put(codewords, bit, b & 0xFF, 8);
		// bit is 4 past a byte boundary here, so the terminator ends the byte.
		for (int i = (bit + 4) / 8; i < capacity; i++) codewords[i] = (byte)((i - (bit + 4) / 8) % 2 == 0 ? 0xEC : 0x11);

		// Group-1 blocks then group-2 blocks, each given its EC codewords; the symbol holds the
		// data codewords interleaved across blocks, then the EC codewords likewise.
		final BlockGroup g1 = table.group1Blocks[M];
		final BlockGroup g2 = table.group2Blocks[M];
		// An empty group 2 has block count 0 and adds no blocks.
		final int blocks = g1.blockCount + g2.blockCount;
		final int ec = table.ecCodewordsPerBlock;
		final byte[][] dataBlocks = new byte[blocks][];
		final byte[][] ecBlocks = new byte[blocks][];
		// Blocks take consecutive slices of the codewords, group 1 first; the slices add up to
		// capacity.
		for (int b = 0, off = 0; b < blocks; b++) {
			int len = b < g1.blockCount ? g1.dataCodewordsPerBlock : g2.dataCodewordsPerBlock;
			dataBlocks[b] = new byte[len];
			System.arraycopy(codewords, off, dataBlocks[b], 0, len);
			// Every block gets the same number of EC codewords, the table's level-M value.
			ecBlocks[b] = reedSolomon(dataBlocks[b], ec);
			off += len;
		}
		// Data and EC codewords fill totalCodewords exactly.
		final byte[] all = new byte[table.totalCodewords];
		int n = 0;
		// Column by column, codeword i of each block in turn; blocks too short for the last column
		// are skipped there, so with blocks of 15 and 16 the extra codewords of the longer ones
		// come last.
		for (int i = 0; i < Math.max(g1.dataCodewordsPerBlock, g2.dataCodewordsPerBlock); i++) {
			for (int b = 0; b < blocks; b++) if (i < dataBlocks[b].length) all[n++] = dataBlocks[b][i];
		}
		// All EC blocks are ec long, so nothing is skipped here.
		for (int i = 0; i < ec; i++) {
			for (int b = 0; b < blocks; b++) all[n++] = ecBlocks[b][i];
		}

		// Must run before placeData, which fills only the cells left unmarked here.
		drawFunctionPatterns(table);
		placeData(all);

		int best = 0;
		int bestScore = Integer.MAX_VALUE;
		// Flipping the same cells twice restores them, so the second applyMask undoes this mask
		// before the next one is tried.
		for (int mask = 0; mask < 8; mask++) {
			applyMask(mask);
			// Format bits are drawn for each mask before scoring, since they count toward the
			// penalty.
			drawFormat(mask);
			int score = penalty();
			if (score < bestScore) {
				best = mask;
				bestScore = score;
			}
			applyMask(mask);
		}
		// Ties keep the lower mask number, since only a strictly smaller score replaces best.
		applyMask(best);
		drawFormat(best);
	}

	public final int getModuleCount() {
		return size;
	}

	/**
	 * x is the column and y the row, each from 0 to getModuleCount() - 1.
	 */
	public final boolean isDark(int x, int y) {
		return modules[y][x];
	}

	/**
	 * Level-M data capacity in codewords, e.g. 16 for version 1 (one block of 16).
	 */
	private static int dataCodewords(QrBlockTable t) {
		final BlockGroup g1 = t.group1Blocks[M];
		final BlockGroup g2 = t.group2Blocks[M];
		return g1.blockCount * g1.dataCodewordsPerBlock + g2.blockCount * g2.dataCodewordsPerBlock;
	}

	/** Writes the low length bits of value, most significant first, from bit offset pos. */
	private static int put(byte[] buf, int pos, int value, int length) {
		for (int i = length - 1; i >= 0; i--, pos++) {
			// ORs the bit, so the target must start at zero; pos >> 3 picks the byte and pos & 7
			// the bit within it, counting from the high bit.
			if (((value >>> i) & 1) != 0) buf[pos >> 3] |= 0x80 >>> (pos & 7);
		}
		return pos;
	}

	/** Remainder of data·x^ec divided by the generator (x - α^0)…(x - α^(ec-1)) in GF(256), 0x11D. */
	private static byte[] reedSolomon(byte[] data, int ec) {
		final int[] exp = new int[256];
		final int[] log = new int[256];
		// Builds α^i by doubling and reducing by 0x11D once the value reaches 256; exp covers 0 to
		// 254, and every index below is taken mod 255, so exp[255] is never read.
		for (int i = 0, x = 1; i < 255; i++) {
			exp[i] = x;
			log[x] = i;
			x <<= 1;
			if (x >= 256) x ^= 0x11D;
		}
		// gen[0..ec] with gen[0] the leading coefficient 1.
		final int[] gen = new int[ec + 1];
		gen[0] = 1;
		for (int i = 0; i < ec; i++) {
			for (int j = i + 1; j > 0; j--) {
				// Multiplies the generator by (x - α^i); in GF(256) subtraction is XOR, zero
				// coefficients are skipped because log has no entry for 0, and walking j downward
				// keeps gen[j - 1] at its previous value.
				gen[j] ^= gen[j - 1] == 0 ? 0 : exp[(log[gen[j - 1]] + i) % 255];
			}
		}
		final int[] rem = new int[ec];
		for (byte b : data) {
			// Long division step: the next data byte combined with the leading remainder term
			// gives the multiple of the generator to subtract as the remainder shifts left one
			// place.
			int factor = (b & 0xFF) ^ rem[0];
			System.arraycopy(rem, 1, rem, 0, ec - 1);
			rem[ec - 1] = 0;
			// A zero factor would need log[0], which is undefined, and would add nothing anyway.
			if (factor != 0) {
				for (int j = 0; j < ec; j++) {
					if (gen[j + 1] != 0) rem[j] ^= exp[(log[gen[j + 1]] + log[factor]) % 255];
				}
			}
		}
		final byte[] out = new byte[ec];
		// The remainder coefficients, highest degree first, are the EC codewords.
		for (int i = 0; i < ec; i++) out[i] = (byte)rem[i];
		return out;
	}

	private void set(int x, int y, boolean dark) {
		modules[y][x] = dark;
		function[y][x] = true;
	}

	private void drawFunctionPatterns(QrBlockTable table) {
		// Starts from an all-light grid, so every light module of a pattern is set explicitly to
		// mark it as function.
		size = table.version * 4 + 17;
		modules = new boolean[size][size];
		function = new boolean[size][size];

		// Timing patterns, then finders with their separators over the ends.
		for (int i = 0; i < size; i++) {
			set(6, i, i % 2 == 0);
			set(i, 6, i % 2 == 0);
		}
		// Centres (3, 3) at the top-left, top-right and bottom-left; the 9 × 9 square around each
		// covers the 7 × 7 finder and its one-module separator, clipped at the edge, and
		// overwrites the timing lines where they meet.
		for (int[] c : new int[][] {{3, 3}, {size - 4, 3}, {3, size - 4}}) {
			for (int dy = -4; dy <= 4; dy++) {
				for (int dx = -4; dx <= 4; dx++) {
					int x = c[0] + dx;
					int y = c[1] + dy;
					// Chebyshev rings 0, 1 and 3 are dark; ring 2 is light inside the finder and
					// ring 4 is the light separator.
					int d = Math.max(Math.abs(dx), Math.abs(dy));
					if (x >= 0 && x < size && y >= 0 && y < size) set(x, y, d != 2 && d != 4);
				}
			}
		}

		// Alignment patterns at every pair of centres except the three finder corners.
		int count = 1;
		while (count <= 6 && table.alignmentPositions[count - 1] != 0) count++;
		// count is the number of centres including 6: version 2 has 6 and 18, and only (18, 18) is
		// drawn, as the other three pairs lie on finders; version 1 has none.
		if (table.version > 1) {
			for (int i = 0; i < count; i++) {
				for (int j = 0; j < count; j++) {
					if (i == 0 && j == 0 || i == 0 && j == count - 1 || i == count - 1 && j == 0) continue;
					// Index 0 stands for the fixed centre 6; the pattern drawn below is a dark
					// centre, a light ring and a dark outer ring.
					int cx = i == 0 ? 6 : table.alignmentPositions[i - 1];
					int cy = j == 0 ? 6 : table.alignmentPositions[j - 1];
					for (int dy = -2; dy <= 2; dy++) {
						for (int dx = -2; dx <= 2; dx++) {
							set(cx + dx, cy + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
						}
					}
				}
			}
		}

		// Reserves the format areas (drawn per mask) and sets the dark module.
		drawFormat(0);
		set(8, size - 8, true);

		// Version information from version 7: 6 bits and a BCH(18,6) remainder, generator 0x1F25.
		if (table.version >= 7) {
			// rem starts as the version and is shifted 12 times, reduced by the generator whenever
			// its top bit is set, leaving 12 check bits under the 6 version bits.
			int rem = table.version;
			for (int i = 0; i < 12; i++) rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
			final int bits = table.version << 12 | rem;
			for (int i = 0; i < 18; i++) {
				// Bit i goes to row i / 3, column size - 11 + i % 3 beside the top-right finder,
				// and to the transposed cell beside the bottom-left finder.
				boolean dark = ((bits >>> i) & 1) != 0;
				set(size - 11 + i % 3, i / 3, dark);
				set(i / 3, size - 11 + i % 3, dark);
			}
		}
	}

	/** Level M (00) and the mask, BCH(15,5) with generator 0x537, XOR 0x5412. */
	private void drawFormat(int mask) {
		// The five data bits are level 00 and the 3-bit mask, so only the mask is shifted up, and
		// rem becomes the 10-bit remainder.
		int rem = mask;
		for (int i = 0; i < 10; i++) rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
		// The XOR keeps the format bits from being all light: for mask 0 both data and remainder
		// are 0, yet bits is nonzero.
		final int bits = (mask << 10 | rem) ^ 0x5412;
		for (int i = 0; i < 15; i++) {
			// In the top-left copy, bits 6 and 7 skip row 6 and bits 9 to 14 skip column 6, both
			// timing lines.
			boolean dark = ((bits >>> i) & 1) != 0;
			// Around the top-left finder.
			if (i < 6) set(8, i, dark);
			else if (i < 8) set(8, i + 1, dark);
			else if (i == 8) set(7, 8, dark);
			else set(14 - i, 8, dark);
			// Split between the top-right and bottom-left finders.
			if (i < 8) set(size - 1 - i, 8, dark);
			else set(8, size - 15 + i, dark);
		}
	}

	/** Zigzags up and down two-column strips from the right, skipping the timing column. */
	private void placeData(byte[] all) {
		// i counts data bits and advances only on cells not marked as function.
		int i = 0;
		for (int right = size - 1; right >= 1; right -= 2) {
			// Column 6 holds the vertical timing line, so that strip moves to columns 5 and 4 and
			// every later strip is one column further left.
			if (right == 6) right = 5;
			for (int vert = 0; vert < size; vert++) {
				// Within each row of a strip, the right column comes before the left.
				for (int j = 0; j < 2; j++) {
					int x = right - j;
					// The direction alternates by strip: at size 21 the strips at 20, 16, 12, 8
					// and 3 run bottom-up, the others top-down.
					int y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
					if (function[y][x]) continue;
					// Remainder bits past the last codeword stay light.
					modules[y][x] = i < all.length * 8 && ((all[i >> 3] >>> (7 - (i & 7))) & 1) != 0;
					i++;
				}
			}
		}
	}

	/** Flips data modules where the mask condition holds; applying it twice undoes it. */
	private void applyMask(int mask) {
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				boolean flip;
				switch (mask) {
				case 0: flip = (x + y) % 2 == 0; break;
				case 1: flip = y % 2 == 0; break;
				case 2: flip = x % 3 == 0; break;
				case 3: flip = (x + y) % 3 == 0; break;
				case 4: flip = (y / 2 + x / 3) % 2 == 0; break;
				case 5: flip = x * y % 2 + x * y % 3 == 0; break;
				case 6: flip = (x * y % 2 + x * y % 3) % 2 == 0; break;
				// Mask 7.
				default: flip = ((x + y) % 2 + x * y % 3) % 2 == 0; break;
				}
				// Function cells, including the format modules, are never flipped.
				if (flip && !function[y][x]) modules[y][x] = !modules[y][x];
			}
		}
	}

	/**
	 * Penalty score: runs of five or more (3 + excess), 2x2 blocks of one colour (3 each),
	 * 1:1:3:1:1 finder-like patterns with four light modules on one side inside the symbol (40
	 * each), and 10 per 5% the dark share is off 50%.
	 */
	private int penalty() {
		// Each a scores row a and, through dir, column a, so row and column runs are counted
		// alike.
		int score = 0;
		int dark = 0;
		for (int a = 0; a < size; a++) {
			for (int dir = 0; dir < 2; dir++) {
				int run = 0;
				int history = 0;
				boolean prev = false;
				for (int b = 0; b < size; b++) {
					boolean c = dir == 0 ? modules[a][b] : modules[b][a];
					if (b > 0 && c == prev) {
						run++;
					} else {
						// A run is scored when the colour changes; e.g. a run of 7 adds 5.
						if (run >= 5) score += run - 2;
						run = 1;
						prev = c;
					}
					// history keeps the last 11 modules as bits, newest lowest; the two constants
					// are the pattern from the doc comment and its mirror, tested once 11 modules
					// have been read.
					history = (history << 1 | (c ? 1 : 0)) & 0x7FF;
					if (b >= 10 && (history == 0x05D || history == 0x5D0)) score += 40;
				}
				// Scores a run that reaches the end of the line.
				if (run >= 5) score += run - 2;
			}
			for (int b = 0; b < size; b++) {
				if (modules[a][b]) dark++;
				// Each cell is the lower-right corner of one 2 × 2 block, so overlapping blocks
				// are each counted.
				if (a > 0 && b > 0) {
					boolean c = modules[a][b];
					if (modules[a - 1][b] == c && modules[a][b - 1] == c && modules[a - 1][b - 1] == c) score += 3;
				}
			}
		}
		// |20·dark − 10·total| / total is the number of whole 5% steps from half dark; e.g. size
		// 21, 441 modules, 265 dark: |5300 − 4410| / 441 = 2, adding 20.
		return score + Math.abs(dark * 20 - size * size * 10) / (size * size) * 10;
	}
}
