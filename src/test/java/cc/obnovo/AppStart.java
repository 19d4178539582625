package cc.obnovo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cc.obnovo.activity.InitActivity;

/**
 * The start (README): runs the program under Robolectric from the manifest's launcher with the server stand-in
 * running, follows each screen the app opens, logs it and saves a screenshot of it under target/start/.
 * With -Dstart.email and -Dstart.password it first signs in, so the start restores that saved session.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws IOException, ClassNotFoundException {
        String email = System.getProperty("start.email");
        if (email != null) {
            signIn(email, System.getProperty("start.password", ""));
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // screens the sign-in opened belong to that earlier run
            }
            System.out.println("[start] saved session of " + email);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Class<? extends Activity> screen = InitActivity.class;
        for (int n = 1; screen != null && n <= 5; n++) {
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("[start] screen " + n + ": " + screen.getName());
            try {
                idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5);
            } catch (AssertionError stays) {
                // the app stays on this screen
            }
            save(activity, n);
            intent = shadowOf(activity).getNextStartedActivity();
            screen = intent == null ? null : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }

    private static void save(Activity activity, int n) throws IOException {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + n + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot " + file);
    }
}
