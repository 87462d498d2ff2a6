/*
 * Wraps text in a SpannableString and colors every case-insensitive match of a keyword. Matches
 * are found in lowercased copies of the text and the keyword.
 */
package cn.com.teldadex.app.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * 搜索结果关键字高亮
 */
public final class TextHighlighter {

    private TextHighlighter() {
    }

    /**
     * 把text中出现的每个keyword(不区分大小写)标成color色
     */
    public static SpannableString highlight(int color, String text, String keyword) {
        SpannableString span = new SpannableString(text);
        // A null or empty keyword returns the text with no styling.
        if (TextUtils.isEmpty(keyword)) {
            return span;
        }
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKey = keyword.toLowerCase(Locale.ROOT);
        int index = lowerText.indexOf(lowerKey);
        while (index >= 0) {
            // Indexes found in the lowercased text are applied to the original text. Math.min
            // keeps the span end inside the text if lowercasing changed its length.
            span.setSpan(new ForegroundColorSpan(color), index, Math.min(index + lowerKey.length(), text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after each match, so matches never overlap; "aa" in "aaa" is
            // colored only once, at index 0.
            index = lowerText.indexOf(lowerKey, index + lowerKey.length());
        }
        return span;
    }
}
