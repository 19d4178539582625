/*
 * Splits text into tokens for index sorting. get walks the text character by character and asks
 * firstLetter for each one. firstLetter encodes the character to GB2312, turns the two bytes into
 * a section-position code and finds the lettered interval that holds it. Characters it rejects are
 * gathered into LATIN or UNKNOWN runs.
 */
package cc.obnovo.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 汉字转拼音首字母(用于联系人、国家名的索引排序)。
 * 按 GB2312 一级汉字(按拼音排序)的区位码边界求出声母首字母；
 * 二级汉字及其他字符原样保留。
 */
public class HanziToPinyin {

    /**
     * 拼音首字母表中 I、U、V 不作为声母出现
     */
    private static final char[] FIRST_LETTERS = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    /**
     * 各首字母在 GB2312 中的起始区位码(区号*100+位号)，最后一项为一级汉字的结束
     */
    private static final int[] SEC_POS_BOUNDARIES = {
            1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
            3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};

    private static HanziToPinyin instance = new HanziToPinyin();

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        /** 1 拉丁字符，2 汉字(target 为拼音首字母)，3 其他 */
        public int type;
        /** 原文 */
        public String source;
        /** 转换结果 */
        public String target;

        public Token() {
        }

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    public static HanziToPinyin getInstance() {
        return instance;
    }

    private HanziToPinyin() {
    }

    /**
     * 把字符串切成 Token：每个可转换的汉字一个 Token，其余连续的字符合成一个 Token
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        // Null or empty input gives an empty list.
        if (input == null || input.length() == 0) {
            return tokens;
        }
        StringBuilder buffer = new StringBuilder();
        // The start value never leaks into a token: a first character of another type only flushes
        // the still-empty buffer before the type switches.
        int bufferType = Token.LATIN;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            char letter = firstLetter(c);
            if (letter != 0) {
                // A pending run is flushed before the character's own token so token order follows
                // the text; ab, then a convertible character, then cd and é give LATIN ab, PINYIN,
                // LATIN cd, UNKNOWN é.
                addToken(tokens, buffer, bufferType);
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), String.valueOf(letter)));
                continue;
            }
            // Characters below 128 are LATIN; everything else that firstLetter rejects, including
            // level-two characters, is UNKNOWN.
            int type = c < 128 ? Token.LATIN : Token.UNKNOWN;
            if (type != bufferType) {
                addToken(tokens, buffer, bufferType);
                bufferType = type;
            }
            buffer.append(c);
        }
        addToken(tokens, buffer, bufferType);
        return tokens;
    }

    private static void addToken(ArrayList<Token> tokens, StringBuilder buffer, int type) {
        if (buffer.length() == 0) {
            return;
        }
        String text = buffer.toString();
        tokens.add(new Token(type, text, text));
        buffer.setLength(0);
    }

    /**
     * 返回汉字的拼音首字母(大写)，不在 GB2312 一级汉字中时返回 0
     */
    private static char firstLetter(char c) {
        // Outside the basic CJK block the encoder is never called.
        if (c < 0x4E00 || c > 0x9FA5) {
            return 0;
        }
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        // Anything not encoded as exactly two bytes is rejected.
        if (bytes.length != 2) {
            return 0;
        }
        // Each byte minus 160 gives the section and the position: bytes 0xB0 0xA1 give
        // (176-160)*100 + (161-160) = 1601, the first boundary, so the letter is A.
        int secPos = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        // The range check puts every accepted code inside exactly one interval, so the loop
        // returns and the final 0 is not reached.
        if (secPos < SEC_POS_BOUNDARIES[0] || secPos >= SEC_POS_BOUNDARIES[SEC_POS_BOUNDARIES.length - 1]) {
            return 0;
        }
        for (int i = 0; i < FIRST_LETTERS.length; i++) {
            if (secPos >= SEC_POS_BOUNDARIES[i] && secPos < SEC_POS_BOUNDARIES[i + 1]) {
                return FIRST_LETTERS[i];
            }
        }
        return 0;
    }
}
