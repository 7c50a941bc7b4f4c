/**
 * The kind of a Setting: 1 boolean, 2 byte, 3 int, 4 long, 5 String, 6 byte[]. There is one shared
 * instance per value, so kinds can be compared with ==.
 */
public final class Kind {

	public static final Kind BOOLEAN = new Kind(1);
	public static final Kind BYTE = new Kind(2);
	public static final Kind INT = new Kind(3);
	public static final Kind LONG = new Kind(4);
	public static final Kind STRING = new Kind(5);
	public static final Kind BYTES = new Kind(6);

	private static final Kind[] ALL = { BOOLEAN, BYTE, INT, LONG, STRING, BYTES };

	final int value;

	private Kind(int value) {
		this.value = value;
	}

	/** Returns the shared kind for value, or null when value is outside 1 to 6. */
	public static Kind fromValue(int value) {
		return (value < 1 || value > ALL.length) ? null : ALL[value - 1];
	}
}
