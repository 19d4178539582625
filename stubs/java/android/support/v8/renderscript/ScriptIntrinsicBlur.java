/*
 * Stand-in for the support library's android.support.v8.renderscript, written from the app's
 * callers: a thin wrapper handing on to the framework's android.renderscript.ScriptIntrinsicBlur.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private final android.renderscript.ScriptIntrinsicBlur script;

    private ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur script) {
        this.script = script;
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur.create(rs.rs, e.element));
    }

    public void setRadius(float radius) {
        script.setRadius(radius);
    }

    public void setInput(Allocation input) {
        script.setInput(input.allocation);
    }

    public void forEach(Allocation output) {
        script.forEach(output.allocation);
    }
}
