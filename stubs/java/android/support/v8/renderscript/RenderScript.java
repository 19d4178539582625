/*
 * Stand-in for the support library's android.support.v8.renderscript (shipped only with the SDK
 * build tools), written from the app's callers: a thin wrapper handing on to the framework's
 * android.renderscript.RenderScript.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    final android.renderscript.RenderScript rs;

    private RenderScript(android.renderscript.RenderScript rs) {
        this.rs = rs;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(android.renderscript.RenderScript.create(context));
    }

    public void destroy() {
        rs.destroy();
    }
}
