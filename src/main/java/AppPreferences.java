/**
 * Application's settings are accessible by using this class
 */
public final class AppPreferences  {

	/**
	 * Shared UI helper taken from the context; it is set before the try in the constructor so the
	 * catch can record a trace with it.
	 */
	private UiHelper commonLib;
	/**
	 * Backing store opened under "AppSettings" in the constructor and closed by saveSettings;
	 * every getter and setter goes through it.
	 */
	private PersistentStore store;
	
	/**
	 * Each Setting pairs the store key given as its first argument with a Kind and a value object
	 * of the matching wrapper type, such as Byte for BYTE or Long for LONG, so a getter's and
	 * setter's types must agree with the Kind.
	 */
	private Setting	preferredLang  		    		= new Setting("PreferedLang",			 		Kind.BYTE,   new Byte((byte)0));
	private Setting	appActivatedVersion	    		= new Setting("AppActivatedVersion",     		Kind.STRING, "0.00");
	private Setting	newVersionAvailable    	   		= new Setting("NewVersionAvailable",     		Kind.STRING, "0.00");
	private Setting	updateClientUrl        	   		= new Setting("UpdateClientURL",  	     		Kind.STRING, null);
	private Setting	tickerArText	   		   		= new Setting("TickerArText",	    	 		Kind.STRING, null);
	private Setting	tickerEnText	   		   		= new Setting("TickerEnText",	    	 		Kind.STRING, null);

	private Setting	tickerReceivedDate     	   		= new Setting("TickerReceivedDate",		 		Kind.LONG, new Long(-1));
	private Setting	tickerValidityPeriod   	   		= new Setting("TickerValidityPeriod",    		Kind.INT, new Integer(0));
	private Setting showSmsBeforeSend	       	   		= new Setting("ShowSmsContentBeforeSend",		Kind.BOOLEAN, new Boolean(false));

	private Setting	arabicTextImageColor    			= new Setting("ColorOfArabicTextRenderedAsImage",Kind.INT, new Integer(0xFF000000));	
	//service0
	private Setting	showHelpHintService0   	   			= new Setting("ShowHelpHintForCallService0",	Kind.BOOLEAN, new Boolean(true));	
	//service1
	private Setting	showHelpHintService1  	   			= new Setting("ShowHelpHintForCallService1",	Kind.BOOLEAN, new Boolean(true));
	//service2
	private Setting	showHelpHintService2   	   			= new Setting("ShowHelpHintForCallService2",	Kind.BOOLEAN, new Boolean(true));
	//service3
	private Setting	showHelpHintService3   	    		= new Setting("ShowHelpHintForCallService3",	Kind.BOOLEAN, new Boolean(true));
	//service4
	private Setting	showHelpHintService4	    		= new Setting("ShowHelpHintForCallService4",	Kind.BOOLEAN, new Boolean(true));
	//service5
	private Setting	showHelpHintService5    			= new Setting("ShowHelpHintForCallService5",	Kind.BOOLEAN, new Boolean(true));
	//service6
    private Setting	showHelpHintService6   	   		 	= new Setting("ShowHelpHintForCallService6",	Kind.BOOLEAN, new Boolean(true));

	/**
	 * Held as a long like the ticker date; callers store and read the raw number with no
	 * conversion here.
	 */
	private Setting dateToSendLatestVerQuery  = new Setting("DateToSendQueryLatestVerCmd", Kind.LONG, new Long(0));

	// End of settings defining code
	
	
	public AppPreferences(AppContext app){
		this.commonLib = app.getCommonLibraryObj();
		try {
			// The store must be open before the version check below, because
			// getNewVersionAvailable reads from it.
			store = new PersistentStore("AppSettings");
		 	
		 	// The update URL is replaced by the context's "UpdateURL" string only when
		 	// UiHelper.compareVersions returns exactly 1 for the running version against the
		 	// stored new-version string; any other result leaves the stored URL as it was.
		 	if(UiHelper.compareVersions(commonLib.getVersion(), getNewVersionAvailable()) == 1 ){
		 		this.setUpdateClientUrl(app.getValue("UpdateURL"));
		 	}


		} catch (Exception e) {
			// Any failure, including one from opening the store, records the constructor name
			// through pushTrace and is rethrown, so the caller receives the exception and not a
			// half-built object.
			commonLib.pushTrace("AppSettings()");
			throw Setting.rethrow(e);
		}
	}

	
	public final byte getPreferredLang() {
	    // Setting.rethrow hands back the exception to throw; writing throw lets the compiler see
	    // that this path ends, so the getters need no trailing return.
	    try { return store.getByte(preferredLang); } catch (Exception e) { throw Setting.rethrow(e); }
	}
	
	public final void setPreferredLang(byte val) {
	    // Primitive values are boxed into the wrapper that matches the Setting's Kind before
	    // putValue, as in every setter here.
	    try { store.putValue(preferredLang, new Byte(val)); } catch (Exception e) { throw Setting.rethrow(e); }
	}

	public final String getAppActivatedVersion(){
		try { return store.getString(appActivatedVersion); } catch (Exception e) { throw Setting.rethrow(e); }
	}

	public final void setAppActivatedVersion(String val){
		try { store.putValue(appActivatedVersion, val); } catch (Exception e) { throw Setting.rethrow(e); }
	}
	
	public final String getNewVersionAvailable(){
		try { return store.getString(newVersionAvailable); } catch (Exception e) { throw Setting.rethrow(e); }
	}

	public final void setNewVersionAvailable(String val){
		try { store.putValue(newVersionAvailable, val); } catch (Exception e) { throw Setting.rethrow(e); }
	}
	
	public final String getUpdateClientUrl(){
		try { return store.getString(updateClientUrl); } catch (Exception e) { throw Setting.rethrow(e); }
	}

	public final void setUpdateClientUrl(String val){
		try { store.putValue(updateClientUrl, val); } catch (Exception e) { throw Setting.rethrow(e); }
	}
	
	public final long getDateToSendLatestVerQuery() {
		try { return store.getLong(this.dateToSendLatestVerQuery); } catch (Exception e) { throw Setting.rethrow(e); }
	}

	public final void  setDateToSendLatestVerQuery(long val){
		try { store.putValue(this.dateToSendLatestVerQuery, new Long(val)); } catch (Exception e) { throw Setting.rethrow(e); }
	}

	public final String getTickerArText(){
		try { return store.getString(tickerArText); } catch (Exception e) { throw Setting.rethrow(e); }
	}

	public final void setTickerArText(String val){
		try { store.putValue(tickerArText, val); } catch (Exception e) { throw Setting.rethrow(e); }
	}
	
	public final String getTickerEnText(){
		try { return store.getString(tickerEnText); } catch (Exception e) { throw Setting.rethrow(e); }
	}

	public final void setTickerEnText(String val){
		try { store.putValue(tickerEnText, val); } catch (Exception e) { throw Setting.rethrow(e); }
	}
	
	
	public final long getTickerReceivedDate(){
		try { return store.getLong(tickerReceivedDate); } catch (Exception e) { throw Setting.rethrow(e); }
	}

	public final void setTickerReceivedDate(long val){
		try { store.putValue(tickerReceivedDate, new Long(val)); } catch (Exception e) { throw Setting.rethrow(e); }
	}
	
	public final int getTickerValidityPeriod(){
		try { return store.getInt(tickerValidityPeriod); } catch (Exception e) { throw Setting.rethrow(e); }
	}

	public final void setTickerValidityPeriod(int val){
		try { store.putValue(tickerValidityPeriod, new Integer(val)); } catch (Exception e) { throw Setting.rethrow(e); }
	}
	
	public final boolean isShowSmsBeforeSend(){
		try { return store.getBoolean(showSmsBeforeSend); } catch (Exception e) { throw Setting.rethrow(e); }
	}

	public final void setShowSmsBeforeSend(boolean val){
		try { store.putValue(showSmsBeforeSend, new Boolean(val)); } catch (Exception e) { throw Setting.rethrow(e); }
	}

    public final int getArabicTextImageColor(){
		try { return store.getInt(this.arabicTextImageColor); } catch (Exception e) { throw Setting.rethrow(e); }
	}

	public final void setArabicTextImageColor(int val){
		try { store.putValue(this.arabicTextImageColor, new Integer(val)); } catch (Exception e) { throw Setting.rethrow(e); }
	}

	/* 
	 * index starts from 0
	 */
	public final boolean isShowHelpHint(int index) {
		// Index 0 to 6 selects one of the seven per-service hint settings through
		// getHelpHintSetting.
		try { return store.getBoolean(getHelpHintSetting(index)); } catch (Exception e) { throw Setting.rethrow(e); }
	}

	/* 
	 * index starts from 0
	 */
	public final void setShowHelpHint(int index, boolean val) {
		try { store.putValue(getHelpHintSetting(index), new Boolean(val)); } catch (Exception e) { throw Setting.rethrow(e); }
	}

	/* 
	 * index starts from 0
	 */
	private Setting getHelpHintSetting(int index) {
		// Stays null for any index outside 0 to 6, and both callers pass that null to the store as
		// it is.
		Setting ret = null;
		switch (index) {
			case 0:
				ret = this.showHelpHintService0;
				break;
			case 1:
				ret = this.showHelpHintService1;
				break;
			case 2:
				ret = this.showHelpHintService2;
				break;
			case 3:
				ret = this.showHelpHintService3;
				break;
			case 4:
				ret = this.showHelpHintService4;
				break;
			case 5:
				ret = this.showHelpHintService5;
				break;
			case 6:
				ret = this.showHelpHintService6;
				break;
		}
		return ret;
	}

	/**
	 * Closing the store is the only step here; the store is opened once in the constructor, and
	 * this class never reopens it.
	 */
	public final void saveSettings(){
		store.close();
	}
}
