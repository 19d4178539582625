package cc.obnovo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

import cc.obnovo.AppTestSupport;
import cc.obnovo.app.LangLandApp;
import timber.log.Timber;

/**
 * Logging and crash reporting as the start-up joins them (in a class of its own: the crash reporter keeps
 * the first start's storage for the whole process).
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest extends AppTestSupport {

    @Test
    public void errorsReachTheCrashReporterAndLongLinesAreLoggedInPieces() {
        Timber.d("debug line");
        Timber.e(new IllegalStateException("token store unreadable"), "upload failed");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.ERROR && l.msg.startsWith("upload failed")));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> "debug line".equals(l.msg)));
        // the crash reporter (Bugly) keeps the error's exception for its next report
        idleUntil(() -> crashReporterRecords().contains("token store unreadable"), 10);

        Timber.w(new String(new char[5000]).replace('\0', 'w'));
        assertEquals(Arrays.asList(4000, 1000), ShadowLog.getLogs().stream()
                .filter(l -> l.type == Log.WARN && l.msg.startsWith("www")).map(l -> l.msg.length()).collect(Collectors.toList()));
    }

    /** The crash records the crash reporter keeps in its database until it sends them, as text. */
    private static String crashReporterRecords() {
        StringBuilder text = new StringBuilder();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(LangLandApp.instance.getDatabasePath("bugly_db_").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor records = db.rawQuery("SELECT _dt FROM t_cr", null)) {
            while (records.moveToNext()) {
                text.append(new String(records.getBlob(0), StandardCharsets.ISO_8859_1));
            }
        } catch (SQLiteException notYetCreated) {
            // the reporter creates its database on a thread of its own
        }
        return text.toString();
    }
}
