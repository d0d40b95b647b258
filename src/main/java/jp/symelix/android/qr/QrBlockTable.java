/*
 * Unpacks a flat int array, read in order, into a version, counts, a total, six positions and two
 * sets of four BlockGroup triples.
 */
package jp.symelix.android.qr;

final class QrBlockTable {
	int version;
	int ecCodewordsPerBlock;
	int[] group1BlockCounts = new int[4];
	int totalCodewords;
	int[] alignmentPositions = new int[6];
	BlockGroup[] group1Blocks = new BlockGroup[4];
	BlockGroup[] group2Blocks = new BlockGroup[4];

	public QrBlockTable(final int[] conf) {
		this.version = conf[0];
		if (this.version > 0) {
			this.ecCodewordsPerBlock = conf[1];

			int cur = 2;
			for (int i = 0; i < 4; i++) {
				group1BlockCounts[i] = conf[cur++];
			}
			// Skips conf[6], which is read as totalCodewords below; the triples then start at
			// conf[13] and conf[25], so 37 entries are needed.
			cur++;

			totalCodewords = conf[6];
			for (int i = 0; i < 6; i++) {
				this.alignmentPositions[i] = conf[cur++];
			}

			for (int i = 0; i < 4; i++) {
				this.group1Blocks[i] = new BlockGroup(conf, cur);
				cur += 3;
			}

			for (int i = 0; i < 4; i++) {
				this.group2Blocks[i] = new BlockGroup(conf, cur);
				cur += 3;
			}
		}
	}
}
