import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * MDFile loader which loading into menu items. You load the Root menuItems then the its menuItems. then after you can display your menu.
 * 
 */
public final class MenuLoader {

  private byte key = 20;

  public MenuLoader(byte key) {
    this.key = key;
  }

  private MenuNode parseRootItem(byte[] buffer) {

    try {

			byte[] temp = new byte[200];
			// Exactly 200 bytes are copied and shifted, unread ones included. parseMenuItem stops
			// after the seventh ';', so the root item must fit in them.
			System.arraycopy(buffer, 0, temp, 0, temp.length);

			// Each stored byte is the plain byte plus key; subtracting key restores it.
			if (key != 0) for (int i=0; i<temp.length; i++) temp[i] = (byte) (temp[i] - key);
	    
	    MenuNode rootNode = new MenuNode();
	    parseMenuItem(rootNode, temp, 0);
			return rootNode;
	        
  	} catch (final Exception e) { 

			throw new Error("failed in reading rootMenuItem from MD File"); 

		}

  }

	/** Reads the root menuItem from the resource at path, up to the first '{' symbol, and parses it.
	 	@param path is the path of the menuItem requested
	  @return the MenuNode newly created instance.
	*/
  public final MenuNode loadRootItem(String path) {
  	
    try {
    	
    	if (!path.startsWith("/")) path = "/" + path;
			InputStream in = getClass().getResourceAsStream(path);
			byte[] buffer = new byte[200];
			
			int read;
			int i = 0;
			// This is compared against undecoded bytes, so the terminator is '{' shifted by key.
			final byte FINISH_BYTE = (byte) ('{' + key);
			while ((read = in.read()) !=-1) {
	    
		    buffer[i] = (byte) read;
		    if (buffer[i] == FINISH_BYTE) break;
				
				i++;
				// Filling all 200 bytes without meeting the terminator throws, and this surfaces
				// as an Error naming the path.
				if (i == buffer.length) throw new Exception();
			}

			in.close();
	
			// If the stream ends before the terminator, the loop exits and whatever was read is
			// still parsed.
			return parseRootItem(buffer);
	        
  	} catch (final Exception e) { 

			throw new Error("failed in reading rootMenuItem from " + path); 

		}

  }
  /**
	 * Parses the menu item and its attributes.
	 * @param buffer encodes the menuItem tree
	 */

private void parseMenuTree(MenuNode parentNode, byte[] buffer) {
  	
    try {
    
			// Decoding happens in place, so the caller's buffer is changed and must be parsed only
			// once.
			if (key != 0) for (int i=0; i<buffer.length; i++) buffer[i] = (byte) (buffer[i] - key);
	    MenuNode currentMenuNode = parentNode;
	    MenuNode previousMenuNode = null;
	    
	    int end;
			// Parsing starts at the first '{', skipping the root item before it. Without any '{',
			// i is -1 and the access below throws, which becomes an Error.
			int i = indexOfByte((byte) '{', 0, buffer);	
			// The last byte of the buffer marks the end and is never parsed as an item.
			final int lastIndex = buffer.length-1;		
			while (i != lastIndex) {
		    
		    boolean supply = true;
		    while (supply) {

			    supply = false;
			    
			    switch ((char) buffer[i]) {
			    				
				    /* on '{' the children array is created, its size is read up to the ')' symbol */
			      case '{':
			      	// '{' opens the children of the most recently added item, or of parentNode
			      	// before any item exists.
			      	if (previousMenuNode != null) currentMenuNode = previousMenuNode;
					
						i++;
						
						end = indexOfByte((byte) ')', i, buffer);
						// The decimal count between '{' and ')' sizes the children array. For
						// example, "{3)" makes room for 3.
						int size = Integer.valueOf(readString(i, end, buffer)).intValue();
						currentMenuNode.children = new MenuNode[size];
						i = end+1;
						
						break;
						
					
					/* go back to previous menuItem on coming '}' symbol */
			      case '}':
			      	currentMenuNode = currentMenuNode.parent;
			      	// A run of '}' is consumed in one pass. When the one closing the tree sits on
			      	// the last byte, the outer loop ends.
			      	if (++i != (buffer.length-1)) supply = true;
			      	break;
			    }
		    }
		    if (i == lastIndex) return;
		    previousMenuNode = currentMenuNode.addChild();
		    i = parseMenuItem(previousMenuNode, buffer, i);
		    
			}

		} catch (final Exception e) { 

			throw new Error("failed in creatMenuItemTree from MD file"); 
		
		}
		
	}

	/** Reads the resource at path and builds the menu tree below parentNode.
	 *@param parentNode the menuItem that receives the parsed items
	 *@param path is the path of the menuItem requested */
  public final void loadMenuTree(MenuNode parentNode, String path) {
  	
    try {
    
			if (!path.startsWith("/")) path = "/" + path;
	    InputStream in = getClass().getResourceAsStream(path);
			byte[] buffer = null;
			int i = in.available();
			// available() is only a hint and one read may return part of the file, so the stream
			// is read to its end.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(i);
			int read;
			while ((read = in.read()) != -1) bytes.write(read);
			in.close();
			buffer = bytes.toByteArray();
			parseMenuTree(parentNode, buffer);
			
  	} catch (final Exception e) { 

			throw new Error("failed in creatMenuItemTree from " + path); 
		
		}
		
  }

	private int parseMenuItem(MenuNode menuItem, byte[] buffer, int nextPosition) throws UnsupportedEncodingException {

    int i = nextPosition;
		// There are seven ';'-terminated fields in a fixed order: title, description, text, value,
		// command, argument, label. A missing ';' gives -1 and a negative length, which throws.
		int end = indexOfByte((byte) ';', i, buffer);
    menuItem.title = readString(i, end, buffer);
		
		i = end+1;
		end = indexOfByte((byte) ';', i, buffer);
		menuItem.description = readString(i, end, buffer);
		
		i = end+1;
		end = indexOfByte((byte) ';', i, buffer);
		menuItem.setTextBytes(buffer, i, end);
		
		i = end+1;
		end = indexOfByte((byte) ';', i, buffer);
		menuItem.setValueBytes(buffer, i, end);
		
		i = end+1;
		end = indexOfByte((byte) ';', i, buffer);
		menuItem.command = readString(i, end, buffer);
		
		i = end+1;
		end = indexOfByte((byte) ';', i, buffer);
		menuItem.argument = readString(i, end, buffer);
		
		i = end+1;
		end = indexOfByte((byte) ';', i, buffer);
		menuItem.setLabel(readString(i, end, buffer));
		
		nextPosition = end + 1;

    // The returned index is just past the seventh ';'.
    return nextPosition;

	} 
	
	
	private static int indexOfByte(byte b, int start, byte[] buffer) { 

		for (int i=start; i<buffer.length; i++) if (b == buffer[i]) return i;
		return -1;

	}
	
  private static String readString(int start, int end, byte[] buffer) throws UnsupportedEncodingException {
  	
  	// An empty field yields "" without decoding.
  	if (end == start) return "";
  	return new String(buffer, start,  (end - start), "UTF-8"); 
  	
  }
}
