import javax.microedition.lcdui.List;

/**
 * Representation of one menu (with the submenu inside).
 */
public final class MenuNode {
	/**
	 * Parent item. If this links to NULL then this is the main menu.
	 */
	public MenuNode parent;
	/**
	 * Child nodes of this menu.
	 */
	public MenuNode[] children;

	/**
	 * Number of children added to this node so far.
	 */
	private int childCount = 0;

	/**
	 * Title of this menu.
	 */
	public String title;

	public String description;

	/**
	 * Command of this item; commands start with "$SF ".
	 */
	public String command;

	public String argument;

	private String textCache;
	private String valueCache;

	private byte[] textBytes;
	private byte[] valueBytes;

	/**
	 * Label of this node; when empty, the nearest parent's label is used.
	 */
	private String label;

	public List menuList;

	public boolean selectable;


	/**
	 * Copies buf[startPos, endPos). An empty range keeps the previous bytes, and an already cached
	 * decoded text is not cleared.
	 */
	public final void setTextBytes(byte[] buf, int startPos, int endPos) {
		int length = endPos - startPos;
		if (length == 0)
			return;
		textBytes = new byte[length];
		System.arraycopy(buf, startPos, textBytes, 0, length);
    }

	public final void setValueBytes(byte[] buf, int startPos, int endPos) {
		int length = endPos - startPos;
		if (length == 0)
			return;
		valueBytes = new byte[length];
		System.arraycopy(buf, startPos, valueBytes, 0, length);
	}

	public final String getText() {
		if (textCache == null) {
			if (textBytes == null) {
				textCache = "";
			} else {
				try {
					// If decoding fails the cache stays null, so this returns null and the next
					// call retries.
					textCache = new String(textBytes, 0, textBytes.length, "UTF-8");
				} catch (Exception ex) {
				}
			}
		}
		return textCache;
	}

	public final String getValue() {
		if (valueCache == null) {
			if (valueBytes == null) {
				valueCache = "";
			} else {
				try {
					valueCache = new String(valueBytes, 0, valueBytes.length, "UTF-8");
				} catch (Exception ex) {
				}
			}
		}
		return valueCache;
	}

	public final MenuNode addChild() {
		MenuNode child = new MenuNode();

		child.parent = this;
		// children must be preallocated by the caller with room for every child, because the array
		// never grows here.
		children[childCount] = child;
		childCount++;

		return child;
	}

	/**
	 * index is ignored. For example, children [a,b,c,d] with childCount 4 become [a,b,c,new,d].
	 */
	public final void insertChild(int index, MenuNode newElement) {
		// the new element is always inserted at position 3
		if (3 > children.length) {
			return;
		}

		MenuNode[] newTab = new MenuNode[childCount + 1];

		for (int i = 0; i < newTab.length; ++i) {
			if (i < 3) {
				newTab[i] = children[i];
			}

			if (i == 3) {
				newTab[i] = newElement;
			}

			if (i > 3) {
				newTab[i] = children[i - 1];
			}
		}
		children = newTab;
		newElement.parent = this;
	}

	/**
	 * Gets the command name without the arguments.
	 *
	 * @return The name following "$SF ", or <code>null</code> if
	 * <code>command</code> does not start with "$SF ".
	 */
	public final String getCommandName() {
		String cmd = command;
		if (!cmd.startsWith("$SF ")) {
			return null;
		}
		// For "$SF open x y", the name is "open" and getCommandArgs gives "x y".
		int startIdx = "$SF ".length();
		int endIdx = cmd.indexOf(' ', startIdx);
		if (endIdx == -1) {
			return cmd.substring(startIdx);
		}
		return cmd.substring(startIdx, endIdx);
	}
	public final String getCommandArgs() {
		String cmd = command;
		// Does not check the "$SF " prefix. Returns everything after the first space at or beyond
		// index 4, or null if there is none.
		int startIdx = "$SF ".length();
		int endIdx = cmd.indexOf(' ', startIdx);
		if (endIdx == -1) {
			return null;
		}
		startIdx = endIdx + 1;
		return cmd.substring(startIdx);
	}

	/**
	 * Determines if the contents of the <code>command</code> member is
	 * a command.
	 *
	 * @return True if <code>command</code> starts with "$SF ".
	 */
	public final boolean isCommand() {
		return command.startsWith("$SF ");
	}

	/**
	 * Gets the label associated with the item representing the label
	 * of this menu item or nearest parent.
	 *
	 * @return The label.
	 */
	public final String getLabel() {
		// The inherited label is stored into label, so later calls skip the walk. The walk stops
		// at the root even if its label is empty; the root itself keeps its empty label.
		if (label.length() == 0 && parent != null) {
			MenuNode p = this;
			do {
				p = p.parent;
				label = p.label;
			} while (label.length() == 0 && p.parent != null);
		}
		return label;
	}

	/**
	 * Sets the label for this menu.
	 *
	 * @param label The label to set.
	 */
	public final void setLabel(String label) {
		this.label = label;
	}
}
