package com.tencent.mtt.external.qrcode.inhost;

/** A Wi-Fi network read from a "WIFI:" QR code. */
public class QrWifiInfo {
	public String ssid = "";
	public String password = "";
	public String encryption = "";
	public boolean hidden = false;
}
