/*
 * Declares the store that SelectionCanvas reads records and labels from and reports chosen labels
 * back to.
 */
package game.net;

public interface RecordSource {
	GameLoop getRecord(int index);

	void writeData(short pos, int size, int from, byte[] data);

	long getValue(short offset, int index, long fallback);

	String getLabel(int label);

	void setRecord(int record, GameLoop loop, int label);

	void addRecord(GameLoop loop);

	void flush();
}
