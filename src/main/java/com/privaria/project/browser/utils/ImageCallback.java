/*
 * Receives the target view, the loaded drawable and its URL when an image is ready.
 */
package com.privaria.project.browser.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 图片读取完成后的回调接口
 */
public interface ImageCallback {
	public void onImageReady(ImageView imageView, Drawable drawable, String url);
}
