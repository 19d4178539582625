/*
 * Builds a SpannableString whose first character is drawn with the iconfont typeface loaded from
 * the app assets, so an icon glyph can lead the text.
 */
package cc.obnovo.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;

import cc.obnovo.component.CustomTypefaceSpan;

public class MyTypeFaceSpan {

    public static SpannableString buildIconSpannable(final Context context, String text) {
        SpannableString spannableString = new SpannableString(text);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
        CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", typeface);
        // The span covers only index 0 to 1, so empty text makes setSpan throw because the end
        // lies past the length.
        spannableString.setSpan(customTypefaceSpan, 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
