/*
 * Glide module that sets the preferred decode format to ARGB_8888, which keeps full colour and
 * alpha at four bytes per pixel, and adds no components.
 */
package cc.obnovo.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * 图像加载的配置
 *
 */
public class GlideConfiguration implements GlideModule {
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}
	
	@Override
	public void registerComponents(Context context, Glide glide) {	
	}
}
