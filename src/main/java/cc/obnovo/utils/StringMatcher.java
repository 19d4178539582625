/*
 * Case-sensitive search for target inside source, where a special character in source can be
 * matched by its mapped symbol in target.
 */
package cc.obnovo.utils;

public class StringMatcher {

    private static final char[] symbols = new char[]{'?', '?', '?', '?', '?',
            '?', '?', '?', '?', '?', '?', '?',
            '?', '?', '?', '?', '?', '?', '?'};

    /**
     * Skips source characters until one matches target's first character, then requires the rest
     * of target to follow without gaps; a later mismatch ends the search instead of retrying
     * further on. Source "xabc" with target "bc" returns true, while source "aab" with target "ab"
     * returns false, because the second 'a' breaks the match begun at the first.
     */
    public static boolean fuzzyMatch(String source, String target) {
        if (source == null || target == null || target.length() > source.length()) {
            return false;
        }

        // Here i indexes target and sourceIndex indexes source.
        int sourceIndex, i = sourceIndex = 0;
        do {
            // A special source character matches only a target character that is in symbols and
            // equals that source character's mapped symbol.
            if (isSpecialChar(source.charAt(sourceIndex)) && isInSymbols(target.charAt(i))) {
                if (target.charAt(i) == mapSpecialChar(source.charAt(sourceIndex))) {
                    i++;
                    sourceIndex++;
                } else if (i > 0) {
                    break;
                } else {
                    sourceIndex++;
                }
            } else if (target.charAt(i) == source.charAt(sourceIndex)) {
                i++;
                sourceIndex++;
            } else if (i > 0) {
                break;
            } else {
                sourceIndex++;
            }
        } while (sourceIndex < source.length() && i < target.length());
        return (i == target.length());
    }

    private static boolean isSpecialChar(char c) {
        return c >= '?' && c <= '?';
    }

    private static boolean isInSymbols(char c) {
        boolean isIn = false;
        for (char i : symbols) {
            if (c == i) {
                isIn = true;
                break;
            }
        }
        return isIn;
    }

    /**
     * Each symbol stands for a block of 588 consecutive special characters.
     */
    private static char mapSpecialChar(char c) {
        return isSpecialChar(c) ? symbols[(c - 63) / 588] : c;
    }
}
