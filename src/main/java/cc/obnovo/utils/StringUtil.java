/*
 * Static string helpers: emptiness checks, an MD5 hex digest, an email pattern test, line-break
 * flattening, comma joining, substring counting and offset summing.
 */
package cc.obnovo.utils;

import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtil {

    public static boolean isEmpty(String str) {
        // Null and whitespace-only strings both count as empty.
        return null == str || "".equals(str.trim());
    }

    public static boolean isTextEmpty(TextView str) {
        return null == str || isEmpty(str.getText().toString());
    }

    /**
     * Hashes the UTF-8 bytes and writes each digest byte as two lowercase hex digits, padding
     * values below 0x10 with a leading 0, for 32 characters; returns "" if the algorithm or
     * charset is unavailable.
     */
    public static String md5(String str) {
        String ret = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes("UTF-8"));
            byte[] digest = md5.digest();
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                    buf.append("0")
                            .append(Integer.toHexString(0xFF & digest[i]));
                } else {
                    buf.append(Integer.toHexString(0xFF & digest[i]));
                }
            }
            ret = buf.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return ret;
    }

    public static boolean isEmail(String target) {
        target = target.trim();
        String email = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|"
                + "(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern pattern = Pattern.compile(email);
        Matcher m = pattern.matcher(target);
        return m.matches();
    }

    public static String replaceLineBreaks(String content) throws PatternSyntaxException {
        // Alternatives are tried left to right, so "\r\n" becomes one space, while "\n\r" matches
        // as "\n" and then "\r" and becomes two spaces.
        String pattern = "(\\r\\n|\\r|\\n|\\n\\r)";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(content);
        return m.replaceAll(" ");
    }

    /**
     * Joins with commas and no trailing comma; an empty list gives "" and null elements are
     * written as "null".
     */
    public static String listToString(List list) {
        StringBuilder sb = new StringBuilder();
        String split = ",";
        for (int i = 0; i < list.size(); i++) {
            if (i == (list.size() - 1)) {
                sb.append(list.get(i));
            } else {
                sb.append(list.get(i));
                sb.append(split);
            }
        }
        return sb.toString();
    }

    /**
     * 统计str  包含srcStr  有多少个
     * @param str
     * @param srcStr
     * @return
     */
    public static int countOccurrences(String str, String srcStr) {
        int count = 0;
        // Counts non-overlapping matches by cutting the string after each one: "aaaa" with "aa"
        // gives 2.
        if (str.indexOf(srcStr) != -1) {
            while (str.indexOf(srcStr) != -1) {
                count++;
                str = str.substring(str.indexOf(srcStr) + srcStr.length());
            }
        }
        return count;
    }

    /**
     * 累加str中前3个srcStr结尾处的偏移量（每次从上一个结尾之后继续查找）
     * @param str
     * @param srcStr
     * @param count 未使用
     * @return
     */
    public static int sumLimitedOffsets(String str, String srcStr, int count) {
        int offsets = 0;
        int a = 0;
        int found = 0;
        // Each offset is relative to the remaining string, so the sum is the absolute end index of
        // the last match counted: for "a,b,c,d" and "," the steps add 2, 2 and 2, giving 6, just
        // past the third comma.
        if (str.indexOf(srcStr) != -1) {
            while (str.indexOf(srcStr) != -1) {
                a = str.indexOf(srcStr) + srcStr.length();
                offsets += a;
                str = str.substring(a);
                found++;
                if (found >= 3)
                    break;
            }
        }
        return offsets;
    }

    /**
     * Keeps str before beginIndex, then appends append once per index up to endIndex, which may
     * exceed str's length: ("123456", 2, 5, "*") gives "12***".
     */
    public static String repeatAppend(String str, int beginIndex, int endIndex, String append) {
        String dstStr = str.substring(0, beginIndex);
        for (int i = beginIndex; i < endIndex; i++) {
            dstStr += append;
        }
        return dstStr;
    }
}
