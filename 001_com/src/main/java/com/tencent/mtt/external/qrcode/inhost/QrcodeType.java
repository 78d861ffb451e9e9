package com.tencent.mtt.external.qrcode.inhost;

/** What a decoded QR code holds, as NormalResultActivity shows it. */
public enum QrcodeType {
	WIFI, TEXT
}
