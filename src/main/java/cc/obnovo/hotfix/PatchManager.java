/*
 * Declares an empty class with no fields or methods.
 */
package cc.obnovo.hotfix;

public class PatchManager {
}
