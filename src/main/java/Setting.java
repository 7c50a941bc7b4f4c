/** A generic class for containing an updateable setting. Does not have a GUI representation associated with
  * it. That is a task of "interested parties". 
  */
 
public final class Setting {

	final String name;
	final Kind type;
	private Object value;
	
	static Object getValue(Setting setting) {
		return setting.value;
	}
	
	public Setting(String name, Kind type, Object defaultValue) {
		
		try {
			this.name = name;
			this.type = type;
			value = defaultValue;
			
			if (defaultValue != null) {
			
				boolean isWrongType = false;
				final Class defaultType = defaultValue.getClass();
				// Only the exact runtime class counts, so a subclass or a different boxed type is
				// rejected. A kind value outside 1 to 6 accepts any default, and a null default
				// skips the check.
				switch (type.value) {

					case 1:
						if (Boolean.class != defaultType) isWrongType = true;
						break;

					case 2:
						if (Byte.class != defaultType) isWrongType = true;
						break;

					case 3:
						if (Integer.class != defaultType) isWrongType = true;
						break;

					case 4:
						if (Long.class != defaultType) isWrongType = true;
						break;

					case 5:
						if (String.class != defaultType) isWrongType = true;
						break;

					case 6:
						if (byte[].class != defaultType) isWrongType = true;
						break;
					 
				}
				if (isWrongType) throw new Exception("default value of the setting \"" + name + "\" set to invalid type");
			}
		} catch (Throwable thrown) {
			// Any throwable, including the checked one from the type check, leaves the
			// constructor unchanged and undeclared.
			throw rethrow(thrown);
		}
	}

	/** Rethrows any throwable unchanged without declaring it. */
	static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
