/**
 * Detects the handset family once and keeps the result in a lazily built shared instance. The
 * constructor reads the microedition.platform property and probes for a Motorola-only class. It
 * then sets public and private flags from substrings of the platform string and from fixed model
 * lists; Motorola and BlackBerry devices skip all of that parsing. getImei later uses those flags
 * to choose which vendor system properties to read.
 */
public final class DeviceModel {
	private static DeviceModel instance;

	public String platform;
	private String platformPrefix;
	private String modelName;

	private boolean isMotorola;
	private boolean isBlackBerry;
	public boolean isNokia;
	public boolean isSonyEricsson;
	public boolean isSonyEricssonSpecial;
	private boolean isSamsung;
	public boolean isNokiaCommunicator;
	public boolean isS60;
	private boolean isNokiaFirstGroup;
	public boolean isNokia6600Family;
	public boolean isNokia6630Family;
	public boolean isNokiaN70Family;
	public boolean isS60Supported;
	public boolean isNokiaN91Family;
	public boolean isNokiaS60Other;
	public boolean isS60v32;
	public boolean isS60v50;
	private boolean isS60v52;

	public static DeviceModel getInstance() {
		// Built on first call with a null argument, so the platform always comes from the system
		// property.
		return instance == null ? (instance = new DeviceModel(null)) : instance;
	}

	private DeviceModel(String platform) {
		if (platform != null) {
			this.platform = platform;
		} else {
			this.platform = System.getProperty("microedition.platform");
		}
		/** current implementation for checking Motorola */
		try {
			// Loading throws when the class is absent, and the catch leaves isMotorola false.
			Class.forName("com.mot.iden.multimedia.Vibrator");
			isMotorola = true;
		} catch (Exception ce) {
			/** Not motorola */
		}

		if (this.platform != null && (this.platform.equals("RIM Wireless Handheld")
				|| (this.platform.indexOf("BlackBerry") != -1))) {
			isBlackBerry = true;
		}
		if (!isMotorola && !isBlackBerry) {

			if (this.platform != null && !this.platform.equals("")) {
				if (this.platform.equals("SunMicrosystems_wtk")) { // sun wtk
				} else if (this.platform.equals("j2me")) {
				}
				// Vendor checks use this lower-cased copy, while the S60 and Samsung-profile
				// markers below are matched case-sensitively on the original string.
				String p = this.platform.toLowerCase();

				isSonyEricsson = (p.indexOf("sonyericsson") != -1);
				isNokia = (p.indexOf("nokia") != -1);
				isSamsung = (p.indexOf("samsung") != -1);

				if (this.platform.indexOf("sw_platform=S60") != -1) {
					// For example, a platform containing "sw_platform=S60" and
					// "sw_platform_version=3.2" sets isS60v32 and isS60Supported, so isS60 becomes
					// true; an S60 string with any other version leaves isS60 false.
					if (this.platform.indexOf("sw_platform_version=5.0") != -1)
						isS60v50 = true; // Product/system version 5.0
					else if (this.platform.indexOf("sw_platform_version=5.2") != -1)
						isS60v52 = true;
					else if (this.platform.indexOf("sw_platform_version=3.2") != -1) {
						isS60v32 = true;
						isS60Supported = isS60v32;
					}
					isS60 = isS60v52 || isS60v50 || isS60v32;
				}

				// Samsung models handled like S60 devices
				if (isSamsung && !isS60) {
					String[] samsungSE6600MIDPEv2Models = new String[] {
							"SGH-G810", "SGHi560", "SGH-i550", "SGH-i520",
							"SGH-i450" };
					modelName = findModelMatch(samsungSE6600MIDPEv2Models,
							this.platform);
					if (modelName != null) {
						isNokiaS60Other = true;
						isS60 = true;
					}
				}
				if (this.platform.indexOf("Profile/I400X") != -1) {
					isSamsung = true;
					modelName = "SGH-i400";
					isNokiaS60Other = true;
				}

				// platformPrefix is the text before the first slash, so "Nokia6630/..." yields
				// "Nokia6630"; without a slash no model name is taken from a prefix.
				int slashIdx = this.platform.indexOf('/');
				if (slashIdx != -1) {
					platformPrefix = this.platform.substring(0, slashIdx);

					if (isSonyEricsson) {
						String prefix = "SonyEricsson";
						int prefixLen = prefix.length();
						// The model is whatever follows the vendor name: "SonyEricssonW950i" gives
						// "W950i", which contains "W950" and so sets isSonyEricssonSpecial.
						modelName = platformPrefix.substring(prefixLen);

						String[] sonyEricssonSpecialModels = new String[] {
								"M600", "P990", "W950" };
						isSonyEricssonSpecial = matchesAnyModel(modelName,
								sonyEricssonSpecialModels);
					}
					if (isNokia) {
						String prefix = "Nokia";
						int prefixLen = prefix.length();
						modelName = platformPrefix.substring(prefixLen);

						// The Nokia model lists are consulted only when the platform string has
						// not already marked the device as S60.
						if (!isS60) {
							// Check for more Nokia Devices
							String[] nokia6600FamilyModels = new String[] {
									"6600", "6620", "7610", "6260", "3230",
									"6670" };
							isNokia6600Family = matchesAnyModel(modelName,
									nokia6600FamilyModels);
							if (!isNokia6600Family) {
								String[] nokia6630FamilyModels = new String[] {
										"6630", "6681", "6680", "6682" };
								isNokia6630Family = matchesAnyModel(modelName,
										nokia6630FamilyModels);
							}
							if (!isNokia6630Family) {
								String[] nokiaN70FamilyModels = new String[] {
										"N70", "N90", "N72" };
								isNokiaN70Family = matchesAnyModel(modelName,
										nokiaN70FamilyModels);
							}
							isNokiaFirstGroup = isNokia6600Family
									| isNokia6630Family | isNokiaN70Family;

							// Check for further S60 devices
							if (!isNokiaFirstGroup) {
								String[] nokiaS60SupportedModels = new String[] {
										"N91",
										"3250", "E61", "E60", "E70", "N92",
										"N71", "N80", "N73", "N93", "5500",
										"E50", "E62", "N93i", "N75", "E65",
										"E61i", "N77" };
								isNokiaN91Family = matchesAnyModel(modelName,
										nokiaS60SupportedModels);
								isS60Supported = isNokiaN91Family;

								if (!isS60Supported) {
									String[] nokiaS60OtherModels = new String[] {
											"6121", "6120", "5700", "6110", "E90",
											"N76", "6290", "N95", "N82", "E51",
											"N81", "6124", "E71", "E66" };
									isNokiaS60Other = matchesAnyModel(modelName,
											nokiaS60OtherModels);
									isS60Supported = isNokiaS60Other;
								}
							}
							// isS60 combines the matched family flags; a Nokia that matched none
							// of them and whose model contains "9500" or "9300" is marked as a
							// Communicator.
							isS60 = isNokiaFirstGroup | isS60Supported
									| isS60v50;

							// Communicator devices
							if ((!isS60)
									&& (modelName.indexOf("9500") != -1 || modelName
											.indexOf("9300") != -1)) {
								isNokiaCommunicator = true;
							}
						}
					}
				}
			}
		}
	}

	private boolean matchesAnyModel(String modelName, String[] models) {
		return findModelMatch(models, modelName) != null;
	}

	/**
	 * Returns the first list entry that appears anywhere in input, so list order decides overlaps:
	 * for "N93i" the earlier entry "N93" is returned.
	 */
	private static String findModelMatch(String[] models, String input) {
		for (int i = 0; i < models.length; i++) {
			if (input.indexOf(models[i]) != -1)
				return models[i];
		}
		return null;
	}

	public final String getImei() {
		String imei = null;

		// S60 devices try three property names in turn, keeping the first non-null value.
		if (isS60) {
			imei  = System.getProperty("com.nokia.mid.imei");
			
			if (imei == null ){
				imei = System.getProperty("com.nokia.IMEI");
			}
			
			if(imei == null ){
				imei = System.getProperty("phone.imei");
			}
		}
		
		// A Sony Ericsson device replaces any value found above with the result of its own two
		// properties.
		if(isSonyEricsson){
			imei = System.getProperty("com.sonyericsson.imei");
			if(imei == null ){
				imei = System.getProperty("com.sonyericsson.IMEI");
			}
		}
		
		// Other vendors fall back to the Samsung and then the Motorola property, each read only
		// while nothing has been found.
		if(!isNokia && !isSonyEricsson){
			if(imei == null ){
				imei = System.getProperty("com.samsung.imei");
			}
			
			if(imei == null ){
				imei = System.getProperty("com.motorola.IMEI");
			}
		}
		
		if(imei == null )
			return null;
		
		if(imei.equals(""))
			return null;
		
		// Values that are empty or shorter than 15 characters give null; the length is counted
		// before dashes or an IMEI prefix are removed.
		if(imei.length() < 15)
			return null;
		
		imei = UiHelper.removeDashes(imei, '-');
		
		// A leading "IMEI" or "imei" and the whitespace after it are stripped from the dash-free
		// value.
		if(imei.startsWith("IMEI") || imei.startsWith("imei")){
			imei = imei.substring(4); 
			imei = imei.trim();
		}

		return imei;
	}
}
