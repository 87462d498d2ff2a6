/*
 * Shrinks a TextView's font one pixel at a time until the text fits on one line within the
 * container width minus padding and 10 pixels, then applies that size in pixels.
 */
package cn.com.teldadex.app.utils;

import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewUtils {
	/**
	 * 根据改变textview的TextSize,使TextView的文字不换行
	 */
	public static void shrinkTextToFit(TextView v, int containerWidth, String text) {
		int paddingWidth = v.getPaddingLeft() + v.getPaddingRight();
		
		int width = containerWidth - paddingWidth - 10;
		if (width <= 0) {
			return;
		}

		TextPaint paint = new TextPaint(v.getPaint());
		float size = paint.getTextSize();
		while (paint.measureText(text) > width) {
			size -= 1;
			paint.setTextSize(size);
		}
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
