/*
 * Keeps one shared, process-wide set of terminal registration details: the terminal's type, MACs,
 * phone, location, credentials, id and network state. getInstance creates the single object on
 * first use, and every caller then reads and writes the same fields through plain getters and
 * setters. setCaptureInfo fills the type and Bluetooth MAC from an '&'-separated key=value string.
 * clear() puts every field back to its starting value so the next registration begins empty.
 */
package com.evtator.smartcampus.networkconfig;

public class RegisterTools {
	/**
	 * Text fields start as "" rather than null, so their getters return null only if a setter was
	 * given null.
	 */
	private String terminalType = "";
	private String terminalPhone = "";
	private String terminalLocation = "";
	private String terminalnetWorkType = "";
	private String terminalBtMac = "";
	private String terminalBtName = "";
	private String terminaLanMac = "";
	private String terminalUserName = "";
	private String terminalPasswd = "";
	private String encode_type = "";
	private boolean isNetWorkOK = false;
	private String terminalId = "";
    private int installAppType=0;
    /**
     * Unlike the text fields above, these two start as null and clear() resets them to null.
     */
    private String configuredTerminalAP=null;
    private String configuredTerminalIP=null;

	/**
	 * Key names for use by other code; nothing in this class reads them.
	 */
	public static final String START_BY = "start_by";
	public static final String NETWORK_MODE="network_mode";
	public static final String INTENT_SSID = "wifi_ssid";
	public static final String INTENT_FLAG_PASS_WD = "passWord";
	public static final String INTENT_FLAG_IP="ip_setting";
	public static final String INTENT_FLAG_NETMASK="netmask";
	public static final String INTENT_FLAG_DNS="dns";
	public static final String INTENT_FLAG_ROUTE="getway";
	public static final String IP_MODE="ip_mode";
	public static final String INTENT_FLAG_STATIC_IP="static_ip";
	public static final String ENCODE_MODE="encode_mode";

	
	/**
	 * Public fields assigned from outside; clear() drops both references.
	 */
	public TerminalDeviceInfo terminalInfo;
	public PlatformDeviceInfo platformDeviceInfo;
	
	private static RegisterTools  instance;
	
/**
 * Package-private, so code outside this package must go through getInstance.
 */
RegisterTools(){
	
}
public static RegisterTools getInstance(){
	// The object is created lazily on the first call and reused for every later call.
	if(instance==null){
	    instance=new RegisterTools();	
	}
	return instance;
}
	
	public int getInstallAppType() {
		return installAppType;
	}


	public void setInstallAppType(int installAppType) {
		this.installAppType = installAppType;
	}
	public boolean isNetWorkOK() {
		return isNetWorkOK;
	}


	public void setNetWorkOK(boolean isNetWorkOK) {
		this.isNetWorkOK = isNetWorkOK;
	}


	public String getTerminalType() {
		return terminalType;
	}


	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}


	public String getTerminalPhone() {
		return terminalPhone;
	}


	public void setTerminalPhone(String terminalPhone) {
		this.terminalPhone = terminalPhone;
	}


	public String getTerminalLocation() {
		return terminalLocation;
	}


	public void setTerminalLocation(String terminalLocation) {
		this.terminalLocation = terminalLocation;
	}


	

	public String getTerminalBtMac() {
		return terminalBtMac;
	}


	public void setTerminalBtMac(String terminalBtMac) {
		this.terminalBtMac = terminalBtMac;
	}


	public String getTerminalBtName() {
		return terminalBtName;
	}


	public void setTerminalBtName(String terminalBtName) {
		this.terminalBtName = terminalBtName;
	}


	public String getTerminaLanMac() {
		return terminaLanMac;
	}


	public void setTerminaLanMac(String terminaLanMac) {
		this.terminaLanMac = terminaLanMac;
	}


	/**
	 * The stored value is kept even while isNetWorkOK is false, so it reappears as soon as
	 * setNetWorkOK(true) is called.
	 */
	public String getTerminalnetWorkType() {
		if(isNetWorkOK){//未联网返回空，已联网还回原值
			return terminalnetWorkType;
		}
		return "";
	}


	public void setTerminalnetWorkType(String terminalnetWorkType) {
		this.terminalnetWorkType = terminalnetWorkType;
	}


	/**
	 * Expects every matching pair to carry '=' followed by a value, and takes only the text
	 * between the first and second '='. For example, "model=T1&btmac=AB" sets terminalType to "T1"
	 * and terminalBtMac to "AB".
	 */
	public  void setCaptureInfo(String captureInfo) {
		// Both fields are blanked first, so a key that is missing from this string does not leave
		// a value from an earlier call.
		terminalBtMac = "";
		terminalType = "";
		
		String[] args = captureInfo.split("&");
        for (String arg : args) {
        	 // A prefix match also accepts any key that starts with "btmac". If a key appears more
        	 // than once, the last pair wins.
        	 if (arg.startsWith("btmac")) {
        		 terminalBtMac = arg.split("=")[1]; 
        		 
             }
        	
        	 if (arg.startsWith("model")) {
        		 terminalType = arg.split("=")[1]; 
        		 
             }
        	
        }
		
	}
	
	public String getTerminalUserName() {
		return terminalUserName;
	}


	public void setTerminalUserName(String terminalUserName) {
		this.terminalUserName = terminalUserName;
	}


	public String getTerminalPasswd() {
		return terminalPasswd;
	}


	public void setTerminalPasswd(String terminalPasswd) {
		this.terminalPasswd = terminalPasswd;
	}


    public String getEncode_type() {
		return encode_type;
	}


	public void setEncode_type(String encode_type) {
		this.encode_type = encode_type;
	}

	public String getTerminalId() {
		return terminalId;
	}


	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getConfiguredTerminalAP() {
		return configuredTerminalAP;
	}


	public void setConfiguredTerminalAP(String configuredTerminalAP) {
		this.configuredTerminalAP = configuredTerminalAP;
	}


	public String getConfiguredTerminalIP() {
		return configuredTerminalIP;
	}


	public void setConfiguredTerminalIP(String configuredTerminalIP) {
		this.configuredTerminalIP = configuredTerminalIP;
	}


	/**
	 * Resets every instance field to its declared initial value. Because isNetWorkOK ends up
	 * false, getTerminalnetWorkType returns "" right after this call.
	 */
	public void clear() {
		setConfiguredTerminalAP(null);
		setConfiguredTerminalIP(null);
		terminalInfo=null;
		platformDeviceInfo=null;
		setTerminalType("");
		setTerminalPhone("");
		setTerminalLocation("");
		setTerminalnetWorkType("");
		setTerminalBtMac("");
		setTerminalBtName("");
		setTerminaLanMac("");
		setTerminalUserName("");
		setTerminalPasswd("");
		setEncode_type("");
		setInstallAppType(0);
		setNetWorkOK(false);
		setTerminalId("");
	}

}
