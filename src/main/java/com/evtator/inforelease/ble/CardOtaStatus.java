/*
 * Integer codes for firmware-update steps: idle, connect, OTA entry, scanning, OTA connect and
 * resend.
 */
package com.evtator.inforelease.ble;

public class CardOtaStatus {
	public static int IDLE = 0;
	public static int PREOTA_CONNECT = 1;
	public static int PREOTA_ENTER_OTA = 2;
	public static int SCAN_OTA = 3;
	public static int OTA_CONNECT = 4;
	public static int RESEND = 5;
}
