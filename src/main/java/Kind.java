/**
 * The kind of a Setting: 1 boolean, 2 byte, 3 int, 4 long, 5 String, 6 byte[]. There is one shared
 * instance per value, so kinds can be compared with ==.
 */
public final class Kind {

	public static final Kind ONE = new Kind(1);
	public static final Kind TWO = new Kind(2);
	public static final Kind THREE = new Kind(3);
	public static final Kind FOUR = new Kind(4);
	public static final Kind FIVE = new Kind(5);
	public static final Kind SIX = new Kind(6);

	private static final Kind[] ALL = { ONE, TWO, THREE, FOUR, FIVE, SIX };

	final int value;

	private Kind(int value) {
		this.value = value;
	}

	/** Returns the shared kind for value, or null when value is outside 1 to 6. */
	public static Kind fromValue(int value) {
		return (value < 1 || value > ALL.length) ? null : ALL[value - 1];
	}
}
