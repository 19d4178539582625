/*
 * Static helpers shared across the app, backed by display and status-bar values that a static
 * initializer reads once from the application instance. The public fields density,
 * statusBarHeight, displaySize and displayMetrics are filled when the class is first touched; dp()
 * scales by density, and refreshDisplayInfo() must be called again to pick up later size or
 * keyboard changes. The other helpers post work to the app's main handler, toggle the soft
 * keyboard, hand file reads and writes to background tasks (with an immediate callback for
 * rejected input), choose storage folders for pictures, music and cache, rotate decoded images by
 * their EXIF orientation, and build emoji-aware spannables for messages and drafts.
 */
package cc.obnovo.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.asynctask.FileTaskCallBack;
import cc.obnovo.asynctask.ReadFileTask;
import cc.obnovo.asynctask.WriteFileTask;
import cc.obnovo.im.model.MessageElement;
import cc.obnovo.im.model.TextMessageElement;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class AndroidUtilities {
    private static final String TAG = AndroidUtilities.class.getSimpleName();

    /**
     * Pixel height of the system status bar; stays 0 when the platform exposes no such dimension
     * resource.
     */
    public static int statusBarHeight = 0;
    /**
     * Scale factor used by dp(); 1 only until the static initializer replaces it with the real
     * display density.
     */
    public static float density = 1;
    /**
     * Filled in place by refreshDisplayInfo(), so every reader sees the same shared instance.
     */
    public static Point displaySize = new Point();
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    public static boolean keyboardHidden;

    static {
        // LangLandApp.instance must already be set when this class is first used, because the
        // initializer reads resources from it.
        density = LangLandApp.instance.getResources().getDisplayMetrics().density;
        // getIdentifier returns 0 when the resource is not found, which the > 0 check uses to keep
        // statusBarHeight at 0.
        int resourceId = LangLandApp.instance.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = LangLandApp.instance.getResources().getDimensionPixelSize(resourceId);
        }
        refreshDisplayInfo();
    }

    /**
     * Re-reads the keyboard configuration and display size into the shared static fields; any
     * exception is only logged and leaves the earlier values in place.
     */
    public static void refreshDisplayInfo() {
        try {
            Configuration configuration = LangLandApp.instance.getResources().getConfiguration();
            // Set to true only when a hardware keyboard is present and the configuration reports
            // it as not hidden.
            keyboardHidden = configuration.keyboard != Configuration.KEYBOARD_NOKEYS
                    && configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
            WindowManager windowManager = (WindowManager) LangLandApp.instance.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                if (display != null) {
                    display.getMetrics(displayMetrics);
                    // Display.getSize is not available below API 13, so older devices fall back to
                    // the separate width and height getters.
                    if (Build.VERSION.SDK_INT < 13) {
                        displaySize.set(display.getWidth(), display.getHeight());
                    } else {
                        display.getSize(displaySize);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e("TXIM", e.getMessage());
        }
    }

    /**
     * Reads the private View.mAttachInfo and its mStableInsets through reflection and returns the
     * bottom inset in pixels. It returns 0 for a null view, below API 21, for a view that is not
     * attached (attachInfo is null), or when any reflective step throws.
     */
    public static int getStableInsetBottom(View view) {
        int insetBottom = 0;
        if (view != null && Build.VERSION.SDK_INT >= 21) {
            try {
                Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
                attachInfoField.setAccessible(true);
                Object attachInfo = attachInfoField.get(view);
                if (attachInfo != null) {
                    Field stableInsets = attachInfo.getClass().getDeclaredField("mStableInsets");
                    stableInsets.setAccessible(true);
                    Rect rect = (Rect) stableInsets.get(attachInfo);
                    return rect.bottom;
                }
            } catch (Exception e) {
            }
        }
        return insetBottom;
    }

    /**
     * Rounds up, so any small positive value gives at least one pixel; for example density 2.75
     * and 3 dp gives ceil(8.25) = 9. Zero returns 0 without multiplying.
     */
    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(density * value);
    }

    /**
     * A null view is ignored; SHOW_IMPLICIT asks for the keyboard without forcing it.
     */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding is skipped when the input method manager reports it is not active.
        if (!imm.isActive()) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A missing or empty file calls back with null at once on the calling thread and starts no
     * task; otherwise ReadFileTask does the read. The file argument itself must not be null.
     */
    public static void readFile(File file, FileTaskCallBack<byte[]> fileTaskCallBack) {
        if (!file.exists() || file.length() == 0) {
            if (fileTaskCallBack != null) {
                fileTaskCallBack.onPostExecute(null);
            }
            return;
        }
        new ReadFileTask(fileTaskCallBack).execute(file);
    }

    /**
     * An empty path or a null or empty byte array calls back with false at once; otherwise
     * WriteFileTask writes the bytes to the path.
     */
    public static void writeFile(String filePath, byte[] source, FileTaskCallBack<Boolean> fileTaskCallBack) {
        if (TextUtils.isEmpty(filePath) || source == null || source.length <= 0) {
            if (fileTaskCallBack != null) {
                fileTaskCallBack.onPostExecute(false);
            }
            return;
        }
        new WriteFileTask(fileTaskCallBack).execute(filePath, source);
    }

    /**
     * Only builds a File object and does not create it on disk. The name uses a timestamp with
     * one-second resolution, so two calls in the same second give the same name. If the directory
     * lookup returns null, the File falls back to a bare relative name.
     */
    public static File createImageFile() {
        File image = null;
        try {
            File storageDir = getPicturesDirectory();
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "IMG_" + timeStamp + ".jpg";
            image = new File(storageDir, imageFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * From API 23, without read storage permission, the FileManager directory 4 is used;
     * otherwise, when external storage is mounted, a LangLand subfolder of the public Pictures
     * folder is created and used. It returns null if that folder cannot be made or storage is not
     * mounted.
     */
    private static File getPicturesDirectory() {
        File storageDir = null;
        if (Build.VERSION.SDK_INT >= 23
                && LangLandApp.instance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            storageDir = FileManager.getInstance().getDirectory(4);
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File picturesDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
                storageDir = new File(picturesDir, "LangLand");
                // mkdirs returns false when the folder already exists, so existence is checked
                // before giving up.
                boolean success = storageDir.mkdirs();
                if (!success && !storageDir.exists()) {
                    return null;
                }
            }
        }
        return storageDir;
    }

    /**
     * Builds a File for the given name inside the music folder without creating it; a null folder
     * leaves a bare relative name.
     */
    public static File getMusicFile(String musicName) {
        File music = null;
        try {
            File storageDir = getMusicDirectory();
            music = new File(storageDir, musicName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return music;
    }

    /**
     * Same permission and mount rules as getPicturesDirectory, but under the public Music folder.
     */
    private static File getMusicDirectory() {
        File storageDir = null;
        if (Build.VERSION.SDK_INT >= 23
                && LangLandApp.instance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            storageDir = FileManager.getInstance().getDirectory(4);
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File musicDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MUSIC);
                storageDir = new File(musicDir, "LangLand");
                boolean success = storageDir.mkdirs();
                if (!success && !storageDir.exists()) {
                    return null;
                }
            }
        }
        return storageDir;
    }

    /**
     * Prefers the app's external cache folder and falls back to the internal cache folder when the
     * external one is null or throws.
     */
    public static File getCacheDir() {
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = null;
        // A null state, from a failed read, still tries external storage; startsWith also lets the
        // read-only mounted state through, since that constant begins with the mounted one.
        if (state == null || state.startsWith(Environment.MEDIA_MOUNTED)) {
            try {
                file = LangLandApp.instance.getExternalCacheDir();
                if (file != null) {
                    return file;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            file = LangLandApp.instance.getCacheDir();
            if (file != null) {
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file == null) {
            file = new File("");
        }
        return file;
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    /**
     * The delay is in milliseconds; zero posts without delay on the app's main handler.
     */
    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0) {
            LangLandApp.mainHandler.post(runnable);
        } else {
            LangLandApp.mainHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * Removes only pending posts of this same Runnable instance.
     */
    public static void cancelOnUIThread(Runnable runnable) {
        LangLandApp.mainHandler.removeCallbacks(runnable);
    }

    /**
     * Decodes the file and rotates it by 90, 180 or 270 degrees to match its EXIF orientation tag;
     * other tag values, including mirrored ones, leave the bitmap unrotated. If the EXIF data
     * cannot be read, the unrotated bitmap is returned.
     */
    public static Bitmap decodeBitmapWithOrientation(String path) {
        Bitmap resultBitmap = BitmapFactory.decodeFile(path);
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            return resultBitmap;
        }
        int angle = 0;
        if (exif != null) {
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
                    break;
            }
        }
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // A new bitmap is created with filtering on; for 90 or 270 degrees its width and
            // height are swapped compared to the source.
            resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0,
                    resultBitmap.getWidth(), resultBitmap.getHeight(), matrix,
                    true);
        }
        return resultBitmap;
    }

    /**
     * Non-text elements show their description; text elements are cast to TextMessageElement and
     * get emoji spans applied to their text.
     */
    public static Spannable buildMessageSpannable(final MessageElement messageElement) {
        SpannableString spannableString;
        if (!MessageElement.MessageElementType.TEXT.equals(messageElement.getType())) {
            spannableString = new SpannableString(messageElement.getDescription());
        } else {
            spannableString = new SpannableString(
                    ((TextMessageElement) messageElement).getText()
            );
            AndroidEmoji.applyEmojiSpans(spannableString);
        }

        return spannableString;
    }

    /**
     * Prefixes the draft with the localized draft label, then applies emoji spans over the whole
     * string.
     */
    public static Spannable buildDraftSpannable(String draft) {
        SpannableString spannable = new SpannableString(
                new StringBuilder(
                        LangLandApp.instance.getString(R.string.draft_message_description)
                ).append(draft)
        );

        AndroidEmoji.applyEmojiSpans(spannable);
        return spannable;
    }

    /**
     * Splits a comma-separated list of language ids and joins their full names with "/", so "3,7"
     * becomes two names with a slash between them. Any exception, for example from a null input or
     * a lookup that yields null, returns an empty string and drops any names already gathered.
     */
    public static String getFullNameList(String learn_languages) {
        String full_name_list = "";
        try {
            String[] language_ids = learn_languages.split(",");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < language_ids.length; i++) {
                sb.append(FileReadUtil.findLanguageById(LangLandApp.instance, String.valueOf(language_ids[i])).getFull_name());
                if (i < language_ids.length - 1) {
                    sb.append("/");
                }
            }
            full_name_list = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return full_name_list;
    }
}
