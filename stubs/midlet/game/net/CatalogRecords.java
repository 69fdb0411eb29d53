package game.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the maker's promotion service, which is not rebuilt: serves the catalog of other
 * titles from /catalog/records.txt and the placeholder images beside it (stubs/catalog), and
 * prints the label a player chooses for a record.
 */
public class CatalogRecords implements RecordSource {
	private Vector records;
	private Hashtable labels = new Hashtable();
	private int current = 0;
	private byte[] memory = new byte[0];

	/** The last choice handed in through setRecord. */
	public GameLoop chosenRecord;
	public int chosenLabel;

	public synchronized GameLoop getRecord(int index) {
		if (records == null)
			load();
		return records.isEmpty() ? null : (GameLoop) records.elementAt(current);
	}

	/** The record was shown: the next call gives the next one, after the last the first. */
	public synchronized void addRecord(GameLoop loop) {
		if (records != null && !records.isEmpty())
			current = (current + 1) % records.size();
	}

	public synchronized void flush() {
		current = 0;
	}

	public String getLabel(int label) {
		return (String) labels.get(new Integer(label));
	}

	public void setRecord(int record, GameLoop loop, int label) {
		chosenRecord = loop;
		chosenLabel = label;
		System.out.println("catalog: page " + record + ", record " + loop.id + ": " + getLabel(label));
	}

	public synchronized void writeData(short pos, int size, int from, byte[] data) {
		if (pos + size > memory.length) {
			byte[] grown = new byte[pos + size];
			System.arraycopy(memory, 0, grown, 0, memory.length);
			memory = grown;
		}
		System.arraycopy(data, from, memory, pos, size);
	}

	/** The big-endian long at offset + 8 * index of what writeData kept, or fallback past its end. */
	public synchronized long getValue(short offset, int index, long fallback) {
		int at = offset + 8 * index;
		if (at < 0 || at + 8 > memory.length)
			return fallback;
		long value = 0;
		for (int i = 0; i < 8; i++)
			value = (value << 8) | (memory[at + i] & 0xFF);
		return value;
	}

	private void load() {
		records = new Vector();
		String text = new String(read("records.txt"));
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String line = text.substring(start, end);
			Vector words = words(line);
			start = end + 1;
			if (words.size() >= 3 && "label".equals(words.elementAt(0))) {
				String id = (String) words.elementAt(1);
				labels.put(Integer.valueOf(id), line.substring(line.indexOf(id) + id.length()).trim());
			} else if (words.size() >= 3 && "record".equals(words.elementAt(0))) {
				GameLoop loop = new GameLoop();
				loop.id = Integer.parseInt((String) words.elementAt(1));
				loop.data = read((String) words.elementAt(2));
				loop.offset = 0;
				loop.length = loop.data.length;
				loop.labelIds = new int[words.size() - 3];
				for (int i = 0; i < loop.labelIds.length; i++)
					loop.labelIds[i] = Integer.parseInt((String) words.elementAt(i + 3));
				records.addElement(loop);
			}
		}
	}

	private static Vector words(String line) {
		Vector words = new Vector();
		int i = 0;
		while (i < line.length()) {
			while (i < line.length() && line.charAt(i) <= ' ')
				i++;
			int begin = i;
			while (i < line.length() && line.charAt(i) > ' ')
				i++;
			if (i > begin)
				words.addElement(line.substring(begin, i));
		}
		return words;
	}

	private byte[] read(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = getClass().getResourceAsStream("/catalog/" + name);
			int b;
			while ((b = in.read()) != -1)
				out.write(b);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}
}
