/*
 * Builds a string from the tokens HanziToPinyin returns, taking each token's target when its type
 * is 2 and its source otherwise; the two methods differ only in whether the joined result is
 * lower-cased.
 */
package cc.obnovo.utils;

import cc.obnovo.utils.HanziToPinyin.Token;

import java.util.ArrayList;

/**
 * 拼音工具<br/>
 * <p>
 * {@link #toPinyinLower(String)} 转为小写返回<br/>
 * {@link #toPinyinPlain(String)} 原样返回，不大小写<br/>
 */
public class PinYinUtil {
    /**
     * 将内容转为拼音的小写内容
     *
     * @param str 中文字符串
     * @return 拼音字符串，小写返回
     */
    public static String toPinyinLower(String str) {
        ArrayList<Token> pinyinList = HanziToPinyin.getInstance().get(str);
        StringBuilder stringBuilder = new StringBuilder();
        // A null or empty token list yields an empty string rather than null.
        if (pinyinList != null && pinyinList.size() > 0) {
            for (Token token : pinyinList) {
                // Tokens of any type other than 2 contribute their source text unchanged.
                if (2 == token.type) {
                    stringBuilder.append(token.target);
                } else {
                    stringBuilder.append(token.source);
                }
            }
        }

        // Lower-casing covers the whole joined string, including source text copied from
        // non-type-2 tokens.
        return stringBuilder.toString().toLowerCase();
    }

    /**
     * 将内容转为拼音内容，不转换大小写
     *
     * @param str 中文字符串
     * @return 拼音字符串，原样返回
     */
    public static String toPinyinPlain(String str) {
        ArrayList<Token> pinyinList = HanziToPinyin.getInstance().get(str);
        StringBuilder stringBuilder = new StringBuilder();
        if (pinyinList != null && pinyinList.size() > 0) {
            for (Token token : pinyinList) {
                if (2 == token.type) {
                    stringBuilder.append(token.target);
                } else {
                    stringBuilder.append(token.source);
                }
            }
        }

        return stringBuilder.toString();
    }
}
