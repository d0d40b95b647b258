/*
 * Copies three consecutive ints from an array, starting at offset, into three count fields.
 */
package jp.symelix.android.qr;

final class BlockGroup {
	int blockCount;
	int dataCodewordsPerBlock;
	int ecCodewordsPerBlock;
	
	public BlockGroup(int[] array, int offset) {
		this.blockCount = array[offset + 0];
		this.dataCodewordsPerBlock = array[offset + 1];
		this.ecCodewordsPerBlock = array[offset + 2];
	}
}
