/**
 * Application's settings are accessible by using this class
 */
public final class AppPreferences  {

	private UiHelper commonLib;
	private PersistentStore store;
	
	private Setting	preferredLang  		    		= new Setting("PreferedLang",			 		SettingKind.TWO,   new Byte((byte)0));
	private Setting	appActivatedVersion	    		= new Setting("AppActivatedVersion",     		SettingKind.FIVE, "0.00");
	private Setting	newVersionAvailable    	   		= new Setting("NewVersionAvailable",     		SettingKind.FIVE, "0.00");
	private Setting	updateClientUrl        	   		= new Setting("UpdateClientURL",  	     		SettingKind.FIVE, null);
	private Setting	tickerArText	   		   		= new Setting("TickerArText",	    	 		SettingKind.FIVE, null);
	private Setting	tickerEnText	   		   		= new Setting("TickerEnText",	    	 		SettingKind.FIVE, null);

	/**
	 * Defaults to -1 until a date is stored.
	 */
	private Setting	tickerReceivedDate     	   		= new Setting("TickerReceivedDate",		 		SettingKind.FOUR, new Long(-1));
	private Setting	tickerValidityPeriod   	   		= new Setting("TickerValidityPeriod",    		SettingKind.THREE, new Integer(0));
	private Setting showSmsBeforeSend	       	   		= new Setting("ShowSmsContentBeforeSend",		SettingKind.ONE, new Boolean(false));

	/**
	 * Default is 0xFF000000, which is opaque black as an ARGB int.
	 */
	private Setting	arabicTextImageColor    			= new Setting("ColorOfArabicTextRenderedAsImage",SettingKind.THREE, new Integer(0xFF000000));	
	//service0
	private Setting	showHelpHintService0   	   			= new Setting("ShowHelpHintForCallService0",	SettingKind.ONE, new Boolean(true));	
	//service1
	private Setting	showHelpHintService1  	   			= new Setting("ShowHelpHintForCallService1",	SettingKind.ONE, new Boolean(true));
	//service2
	private Setting	showHelpHintService2   	   			= new Setting("ShowHelpHintForCallService2",	SettingKind.ONE, new Boolean(true));
	//service3
	private Setting	showHelpHintService3   	    		= new Setting("ShowHelpHintForCallService3",	SettingKind.ONE, new Boolean(true));
	//service4
	private Setting	showHelpHintService4	    		= new Setting("ShowHelpHintForCallService4",	SettingKind.ONE, new Boolean(true));
	//service5
	private Setting	showHelpHintService5    			= new Setting("ShowHelpHintForCallService5",	SettingKind.ONE, new Boolean(true));
	//service6
    private Setting	showHelpHintService6   	   		 	= new Setting("ShowHelpHintForCallService6",	SettingKind.ONE, new Boolean(true));

	/**
	 * Defaults to 0 until a date is stored.
	 */
	private Setting dateToSendLatestVerQuery  = new Setting("DateToSendQueryLatestVerCmd", SettingKind.FOUR, new Long(0));

	// End of settings defining code
	
	
	public AppPreferences(AppContext app){
		this.commonLib = app.getCommonLibraryObj();
		try {
			store = new PersistentStore("AppSettings");
		 	
		 	// When compareVersions returns 1 for the running version against the stored available
		 	// version, the update URL is reset from the "UpdateURL" string.
		 	if(UiHelper.compareVersions(commonLib.getVersion(), getNewVersionAvailable()) == 1 ){
		 		this.setUpdateClientUrl(app.getValue("UpdateURL"));
		 	}


		} catch (Exception e) {
			commonLib.pushTrace("AppSettings()");
			// Records the constructor in the trace before rethrowing, so failures to open the
			// store still propagate.
			throw e;
		}
	}

	
	public final byte getPreferredLang() {
	    return store.getByte(preferredLang);
	}
	
	public final void setPreferredLang(byte val) {
	    store.putValue(preferredLang, new Byte(val));
	}

	public final String getAppActivatedVersion(){
		return store.getString(appActivatedVersion);
	}

	public final void setAppActivatedVersion(String val){
		store.putValue(appActivatedVersion, val);
	}
	
	public final String getNewVersionAvailable(){
		return store.getString(newVersionAvailable);
	}

	public final void setNewVersionAvailable(String val){
		store.putValue(newVersionAvailable, val);
	}
	
	public final String getUpdateClientUrl(){
		return store.getString(updateClientUrl);
	}

	public final void setUpdateClientUrl(String val){
		store.putValue(updateClientUrl, val);
	}
	
	public final long getDateToSendLatestVerQuery() {
		return store.getLong(this.dateToSendLatestVerQuery);
	}

	public final void  setDateToSendLatestVerQuery(long val){
		store.putValue(this.dateToSendLatestVerQuery, new Long(val));
	}

	public final String getTickerArText(){
		return store.getString(tickerArText);
	}

	public final void setTickerArText(String val){
		store.putValue(tickerArText, val);
	}
	
	public final String getTickerEnText(){
		return store.getString(tickerEnText);
	}

	public final void setTickerEnText(String val){
		store.putValue(tickerEnText, val);
	}
	
	
	public final long getTickerReceivedDate(){
		return store.getLong(tickerReceivedDate);
	}

	public final void setTickerReceivedDate(long val){
		store.putValue(tickerReceivedDate, new Long(val));
	}
	
	public final int getTickerValidityPeriod(){
		return store.getInt(tickerValidityPeriod);
	}

	public final void setTickerValidityPeriod(int val){
		store.putValue(tickerValidityPeriod, new Integer(val));
	}
	
	public final boolean isShowSmsBeforeSend(){
		return store.getBoolean(showSmsBeforeSend);
	}

	public final void setShowSmsBeforeSend(boolean val){
		store.putValue(showSmsBeforeSend, new Boolean(val));
	}

    public final int getArabicTextImageColor(){
		return store.getInt(this.arabicTextImageColor);
	}

	public final void setArabicTextImageColor(int val){
		store.putValue(this.arabicTextImageColor, new Integer(val));
	}

	/* 
	 * index starts from 0
	 */
	public final boolean isShowHelpHint(int index) {
		// Only indexes 0 to 6 map to a setting. Any other index passes null to the store.
		return store.getBoolean(getHelpHintSetting(index));
	}

	/* 
	 * index starts from 0
	 */
	public final void setShowHelpHint(int index, boolean val) {
		store.putValue(getHelpHintSetting(index), new Boolean(val));
	}

	/* 
	 * index starts from 0
	 */
	private Setting getHelpHintSetting(int index) {
		Setting ret = null;
		// Each service index maps to its own ShowHelpHintForCallService key, and all default to
		// true.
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

	public final void saveSettings(){
		// Settings are persisted by closing the store. Later getters and setters go to the closed
		// PersistentStore.
		store.close();
	}
}
