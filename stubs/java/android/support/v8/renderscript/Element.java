/*
 * Stand-in for the support library's android.support.v8.renderscript, written from the app's
 * callers: a thin wrapper handing on to the framework's android.renderscript.Element.
 */
package android.support.v8.renderscript;

public class Element {
    final android.renderscript.Element element;

    private Element(android.renderscript.Element element) {
        this.element = element;
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(android.renderscript.Element.U8_4(rs.rs));
    }
}
