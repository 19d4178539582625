/*
 * Declares an empty utility class with no members.
 */
package cc.obnovo.utils;

public class ShareUtil {
}
