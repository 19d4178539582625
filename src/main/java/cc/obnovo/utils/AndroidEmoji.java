/*
 * Maps emoji code points to drawable resources and swaps matching characters in text for image
 * spans. init must run before any other method: it reads two parallel resource arrays of codes and
 * drawables, fails if their lengths differ, and fills the static map and list and the screen
 * density. addEmojiSpans, applyEmojiSpans and containsEmoji walk the chars as UTF-16. They skip a
 * high surrogate and handle the pair when they reach its low surrogate, so characters outside the
 * BMP are looked up as one code point. EmojiImageSpan loads the drawable, shrinks it by 4 dp and
 * draws it in place of the covered text.
 */
package cc.obnovo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import cc.obnovo.R;
import cc.obnovo.im.model.Emoji;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidEmoji {

    /**
     * Static state filled by init; before init emojiMap is null, so lookups throw
     * NullPointerException.
     */
    private static Map<Integer,Emoji> emojiMap;
    private static List<Emoji> emojiList;
    private static Resources resources;
    private static float density;

    public static void init(Context context){
        emojiMap= new HashMap<Integer,Emoji>();
        emojiList= new ArrayList<Emoji>();
        resources = context.getResources();

        int emojiCodes[] = resources.getIntArray(R.array.emoji_code);
        TypedArray emojiRes = resources.obtainTypedArray(R.array.emoji_res);

        if (emojiCodes.length != emojiRes.length()){
            // Recycled before throwing so the TypedArray is released on the failure path too.
            emojiRes.recycle();
            throw new RuntimeException("Emoji resource init fail.");
        }

        for (int i=0;i<emojiCodes.length;i++){
            // An entry that is not a resource yields id -1, which is stored as is.
            Emoji emoji = new Emoji(emojiCodes[i],emojiRes.getResourceId(i,-1));
            // With duplicate codes the map keeps the last drawable, while the list keeps every
            // entry.
            emojiMap.put(emojiCodes[i],emoji);
            emojiList.add(emoji);
        }
        emojiRes.recycle();

        density = context.getResources().getDisplayMetrics().density;

    }

    public static List<Emoji> getEmojiList(){
        // Returns the internal list itself, so changes a caller makes affect every later caller.
        return emojiList;
    }


    public static CharSequence addEmojiSpans(String str){
        if (str==null){
            // Null goes back as null; an empty string gives an empty builder.
            return str;
        }

        char[] chars = str.toCharArray();
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        for (int i = 0;i<chars.length;i++){
            if (Character.isHighSurrogate(chars[i])) {
                // High surrogates are handled together with the low surrogate that follows them.
                continue;
            } else {
                if (!Character.isLowSurrogate(chars[i])) {
                    if (emojiMap.containsKey((int)chars[i])){
                        // A BMP emoji covers one char, [i, i+1).
                        ssb.setSpan(new EmojiImageSpan(resources,(int) chars[i]),i,i+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } else if (i > 0 && Character.isSurrogatePair(chars[i - 1], chars[i])) {
                    int codePoint = Character.toCodePoint(chars[i - 1], chars[i]);
                    if (emojiMap.containsKey(codePoint)){
                        // A pair covers two chars: for U+1F600 the chars are 0xD83D and 0xDE00,
                        // and at the low one toCodePoint rebuilds 0x1F600 and spans [i-1, i+1).
                        ssb.setSpan(new EmojiImageSpan(resources,codePoint),i-1,i+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                }
            }
        }

        return ssb;

    }

    public static boolean containsEmoji(String str){
        if (str==null){
            return false;
        }

        char[] chars = str.toCharArray();
        for (int i = 0,len = chars.length;i<len;i++){
            if (Character.isHighSurrogate(chars[i])) {
                continue;
            } else {
                int codePoint = 0;
                if (!Character.isLowSurrogate(chars[i])) {
                    codePoint = chars[i];
                } else if (i > 0 && Character.isSurrogatePair(chars[i - 1], chars[i])) {
                    codePoint = Character.toCodePoint(chars[i - 1], chars[i]);
                } else {
                    // A low surrogate with no high surrogate before it is skipped, not looked up.
                    continue;
                }
                if (emojiMap.containsKey(codePoint)){
                    // Stops at the first match, so a long string with an early emoji returns
                    // quickly.
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Adds spans in place on the given text and keeps its existing spans; unlike addEmojiSpans it
     * has no null check.
     */
    public  static void applyEmojiSpans(Spannable spannable){

        char[] chars = spannable.toString().toCharArray();
        for (int i = 0;i<chars.length;i++){


            if (Character.isHighSurrogate(chars[i])) {
                continue;
            } else {
                if (!Character.isLowSurrogate(chars[i])) {
                    if (emojiMap.containsKey((int)chars[i])){
                        spannable.setSpan(new EmojiImageSpan(resources,(int) chars[i]),i,i+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } else if (i > 0 && Character.isSurrogatePair(chars[i - 1], chars[i])) {
                    int codePoint = Character.toCodePoint(chars[i - 1], chars[i]);
                    if (emojiMap.containsKey(codePoint)){
                        spannable.setSpan(new EmojiImageSpan(resources,codePoint),i-1,i+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                }
            }
        }
    }

    public static class EmojiImageSpan extends ReplacementSpan
    {
        /**
         * Set only when the code point is in the map.
         */
        Drawable mDrawable;
        private WeakReference<Drawable> drawableRef;

        public EmojiImageSpan(Resources resources,int codePoint){
            if (emojiMap.containsKey(codePoint)){
                mDrawable = resources.getDrawable(emojiMap.get(codePoint).getAltCode());
                // Shrinks each side by 4 dp and clamps at 0: with density 2 and a 48 px drawable
                // the bounds become 40 x 40.
                int x = mDrawable.getIntrinsicWidth() - (int)(density*4);
                int y = mDrawable.getIntrinsicHeight() - (int)(density*4);
                int width = x > 0 ? x : 0;
                int height = y>0?y:0;
                mDrawable.setBounds(0,0,width,height);
            }
        }

        /**
         * @return The emoji Drawable drawn by this span.
         */
        public Drawable getDrawable(){
            return mDrawable;
        }

        /**
         * Returns the width of the Drawable obtained from getDrawable().
         */
        @Override
        public int getSize(Paint p, CharSequence text,
                           int start, int end,
                           Paint.FontMetricsInt fm) {
            // Called by the layout to measure the span before draw() runs.
            Drawable d = getCachedDrawable();
            Rect rect = d.getBounds();

            if (fm != null) {
                // Raises the line's ascent to the drawable height with no descent, so the emoji
                // fits above the baseline.
                fm.ascent = -rect.bottom;
                fm.descent = 0;

                fm.top = fm.ascent;
                fm.bottom = 0;
            }

            // The bounds start at 0, so right is the drawn width.
            return rect.right;
        }

        /**
         * Draws the Drawable at x, its bottom aligned to the line bottom
         * raised by one density unit.
         */
        @Override
        public void draw(Canvas canvas, CharSequence text,
                         int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            Drawable b = getCachedDrawable();

            canvas.save();

            // Example: with bottom 100, a drawable 40 high and density 2, the top is at 58.
            int v = (int)(bottom - b.getBounds().bottom - density);

            canvas.translate(x, v);
            b.draw(canvas);
            canvas.restore();
        }

        /**
         * getDrawable returns the strongly held mDrawable, so the weak cache always resolves to
         * that same object while the span lives.
         */
        private Drawable getCachedDrawable() {
            WeakReference<Drawable> wr = drawableRef;
            Drawable d = null;

            if (wr != null)
                d = wr.get();

            if (d == null) {
                d = getDrawable();

                drawableRef = new WeakReference<Drawable>(d);
            }

            return d;
        }
    }

}
