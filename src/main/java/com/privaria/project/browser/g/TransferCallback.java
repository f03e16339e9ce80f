/*
 * Callback contract for transfer progress (count, total, percent), errors and completion.
 */
package com.privaria.project.browser.g;

public interface TransferCallback {
	void onProgress(int current, int total, int percent);

	void onError(Throwable t);

	void onFinish();

}
