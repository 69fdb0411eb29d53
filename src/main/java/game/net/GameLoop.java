package game.net;

/**
 * One record of the catalog of other titles: an image held as PNG bytes in data, from offset for
 * length bytes, and the ids of the labels offered under it.
 */
public class GameLoop {
	public int id;
	public byte[] data;
	public int offset;
	public int length;
	public int[] labelIds;
}
