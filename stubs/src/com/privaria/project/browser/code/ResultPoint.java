/*
 * Stand-in for the barcode scanner library's result point (outside code): CaptureActivity only
 * passes a list of them on to CaptureActivityHandler.
 */
package com.privaria.project.browser.code;

public class ResultPoint {
}
