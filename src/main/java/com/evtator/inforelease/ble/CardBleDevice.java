/*
 * Wraps a scanned FastBle BleDevice and, in its constructor, parses the advertisement into a card
 * type, a firmware version string and an image state. parseCardData uses the scan record's byte 3
 * to pick S1705, S2005 or S2005A, bytes 10 and 11 for the version, and the device name plus byte 4
 * for mImageState. compareVersion compares dotted or plain numeric version strings and returns
 * device minus upgrade. S2005ChangeBtoA builds a framed command carrying a two-part version and a
 * CRC from DataUtil.
 */
package com.evtator.inforelease.ble;

import com.clj.fastble.data.BleDevice;
import com.evtator.inforelease.util.HexUtil;
import com.evtator.inforelease.util.LogHelper;

public class CardBleDevice {

	public static final String TYPE_S2005A = "S2005A";
	public static final String TYPE_S1705 = "S1705";
	public static final String TYPE_S2005 = "S2005";
	

	public BleDevice mDevice = null;
	/**
	 * Stays empty unless parseCardData finds a known type in a record of at least 12 bytes.
	 */
	public String mDeviceVersion = "";
	public String mDevicetype = "";
	public CardImageState mImageState = CardImageState.IMAGE_NONE;
	
	/**
	 * Returns false only when the advertised name contains "S2006-"; a missing name or any other
	 * name returns true.
	 */
	public static boolean is2006A(BleDevice bleDevice){
		if(bleDevice.getName() == null){
			return true;
		}else{
			if(!bleDevice.getName().contains("S2006-")){
				return true;
			}
		}
		return false;
	}
	
	public int compareVersion(String upgradeversion){
		return compareVersion(upgradeversion,mDeviceVersion);
	}
	
	// 返回设备版本减去升级版本的差值
	public static int compareVersion(String upgradeversion,String mDeviceVersion){
		// Stays 0 when a dotted comparison falls outside the supported shape.
		int value = 0;
		String[] splits = mDeviceVersion.split("\\.");
		String[] splits2 = upgradeversion.split("\\.");
		// When either side has a dot, only a two-part device version against an upgrade version
		// with two or more parts is compared: major difference first, then minor if the majors
		// tie. Example: device "3.5" against upgrade "3.2" gives 0, then 5 - 2 = 3. Other dotted
		// mixes return 0.
		if(splits.length > 1 || splits2.length > 1){
			if(splits.length == 2 && splits2.length>=2){
				int value1 = 0;
				int value2 = 0;
				int value3 = 0;
				int value4 = 0;
				// If a parse fails, that value and every value after it in this try keep 0. So
				// device "2.1" against upgrade "x.1" yields 2 - 0 = 2.
				try{
					value1 = Integer.parseInt(splits[0]);
					value2 = Integer.parseInt(splits2[0]);
					value3 = Integer.parseInt(splits[1]);
					value4 = Integer.parseInt(splits2[1]);
				}catch (Exception e) {
				
				}
				value = value1 - value2;
				if (value == 0) {
					value = value3 - value4;
				}
			}
		}else{
			// Plain numbers are subtracted directly: device "12" against upgrade "10" returns 2.
			int value1 = 0;
			int value2 = 0;
			try{
				value1 = Integer.parseInt(splits[0]);
				value2 = Integer.parseInt(splits2[0]);
			}catch (Exception e) {
			
			}
			value = value1 - value2;
		}
		LogHelper.d("value:" + value + ",versionSplits.length:" + splits.length);
		return value;
	}
	
	
	
	public byte[] S2005ChangeBtoA(String upgradeversion){
		String[] splits = upgradeversion.split("\\.");
		LogHelper.d("splits1 length:" + splits.length + ",upgradeversion:" + upgradeversion);
		// Returns null when the version has fewer than two parts or either part is not an integer.
		if (splits.length < 2) {
			return null;
		}
		int value1 = 0;
		int value2 = 0;
		try{
			value1 = Integer.parseInt(splits[0]);
			value2 = Integer.parseInt(splits[1]);
		}catch (Exception e) {
			return null;
		}
		byte[] splits1 = splits[1].getBytes();
		// Each version part is narrowed to one byte, so a part above 255 wraps (256 becomes 0).
		byte[] cardbytes = new byte[] { 0, 3, 1, (byte)0xa5,(byte)value1, (byte)value2 };
		byte crc = DataUtil.CRC_Table(cardbytes); 
		// The frame is the header 0x5a 0xa5, then the six payload bytes, then a CRC computed over
		// the payload only, 9 bytes in total.
		byte[] desbytes = new byte[cardbytes.length + 3];
		desbytes[0] = 0x5a;
		desbytes[1] = (byte)0xa5;
		desbytes[desbytes.length - 1] = crc;
		System.arraycopy(cardbytes, 0, desbytes, 2, cardbytes.length);
		LogHelper.d("cardbytes:" + HexUtil.formatHexString(desbytes));
		return desbytes;
	}
	
	public void parseCardData(){
		byte[] scanRecord = mDevice.getScanRecord();
		if(scanRecord == null ||  scanRecord.length < 3)
		return;
		LogHelper.d("rssi:" + mDevice.getRssi() +",device.getAddress():" + mDevice.getMac() + ",scanRecord:" + HexUtil.formatHexString(scanRecord));
		// Byte 3 decides the type; any other value returns early and leaves type, version and
		// image state at their defaults.
		if(scanRecord[3] == 0x70){
			mDevicetype = TYPE_S1705;
		}else if(scanRecord[3] == (byte)0xa5 || scanRecord[3] == (byte)0xa5){
			mDevicetype = TYPE_S2005;
		}else if(scanRecord[3] == (byte)0xa6 || scanRecord[3] == (byte)0xa6){
			mDevicetype = TYPE_S2005A;
		}else{
			return;
		}
		// S1705 and S2005A read bytes 10 and 11 as a big-endian 16-bit number, so 0x01 0x02 gives
		// "258". S2005 shows the same bytes as two unsigned parts, "1.2".
		if(scanRecord.length >= 12){
			if(mDevicetype.equalsIgnoreCase(TYPE_S1705) || mDevicetype.equalsIgnoreCase(TYPE_S2005A)){
				mDeviceVersion = String.valueOf(((scanRecord[10] << 8) & 0xff00) + (scanRecord[11] & 0xff));
			}else if(mDevicetype.equalsIgnoreCase(TYPE_S2005)){
				mDeviceVersion = (scanRecord[10] & 0xff) + "." + (scanRecord[11] & 0xff);
			}
		}
		// A name with one of the type tags means IMAGEA only if it also contains "ImgA"; otherwise
		// byte 4 equal to 0x10 means IMAGEB. Any other name means IMAGEA, and with no name only
		// byte 4 is checked.
		if(mDevice.getName() != null){
			if(mDevice.getName().contains(TYPE_S1705) || mDevice.getName().contains(TYPE_S2005) || mDevice.getName().contains("2005A")){
				if(mDevice.getName().contains("ImgA")){
					mImageState = CardImageState.IMAGEA;
				}else{
					LogHelper.d("scanrecord[4]:" + scanRecord[4]);
					if(scanRecord[4] == 0x10)
						mImageState = CardImageState.IMAGEB;
				}
			}else{
				mImageState = CardImageState.IMAGEA;
			}
		}else{
			if(scanRecord[4] == 0x10)
				mImageState = CardImageState.IMAGEB;
		}
	}
	

	
	
	
	/**
	 * Parsing runs once here, so the fields reflect the scan record held at construction and are
	 * not refreshed later.
	 */
	public CardBleDevice(BleDevice device){
		mDevice = device;
		parseCardData();
	}

	

	
}
