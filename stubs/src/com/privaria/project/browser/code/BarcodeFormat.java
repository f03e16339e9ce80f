/*
 * Stand-in for the barcode scanner library's format type (outside code): only the constants that
 * CaptureActivity names. Decoding itself hands on to com.google.zxing:core.
 */
package com.privaria.project.browser.code;

public enum BarcodeFormat {
	d, e, f, g
}
