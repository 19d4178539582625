/*
 * Checks, under a plain Application so the app's own start-up code stays out, that the app's
 * resources resolve: one test compares a string id across two R classes and reads the package
 * name, the other inflates the root layout under the app theme.
 */
package cc.obnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The manifest and the aapt-built resources load: strings, the kept id, and the frame layout of every screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void appNameKeepsTheIdTheNativeCrashReportNames() {
        Application app = RuntimeEnvironment.getApplication();
        // The library's R constant must hold the same value as the app's, so a lookup through
        // either class reaches the same string.
        assertEquals(com.tencent.bugly.nativecrashreport.R.string.app_name, R.string.app_name);
        assertEquals("LangLand", app.getString(com.tencent.bugly.nativecrashreport.R.string.app_name));
        assertEquals("cc.obnovo", app.getPackageName());
    }

    @Test
    public void rootLayoutInflatesWithItsToolbar() {
        // Inflating through a ContextThemeWrapper with AppTheme lets the layout's theme attributes
        // resolve as they would on a screen.
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(themed).inflate(R.layout.layout_root, null);
        assertNotNull((Toolbar) root.findViewById(R.id.toolsbar));
    }
}
