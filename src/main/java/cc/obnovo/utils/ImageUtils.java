/*
 * Writes bitmaps as JPEG files. saveImage uses quality 70 and writes either to a given file or to
 * a timestamp-named file in a folder, creating missing folders first. saveCompressed lowers the
 * quality until the data is about 100 KB or less.
 */
package cc.obnovo.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

    public static String saveImage(String path, boolean asDirectory, Bitmap bmp) throws FileNotFoundException, IOException {
        File appDir;
        if (asDirectory) {
            appDir = new File(path);
            Date now = new Date();
            // Names are precise to the second, so two saves into one folder within the same second
            // get the same name and the later one overwrites the earlier.
            String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + ".jpg";
            if (!appDir.exists()) {
                FileUtils.getInstance().makeDirs(appDir);
            }
            File file = new File(appDir, fileName);

            FileOutputStream fos = new FileOutputStream(file);

            bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            IOUtil.close(fos);
            return file.getPath();
        } else {
            /** 返回路径(文件加文件名) */
            File file = new File(path);
            // Parent folders are created first so that opening the stream does not fail on a
            // missing directory.
            if (!file.getParentFile().exists()) {
                FileUtils.getInstance().makeDirs(file.getParentFile());
            }
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            IOUtil.close(fos);
            return file.getPath();
        }
    }

    public interface LoadImageCallback {
    }

    public static void saveCompressed(Bitmap img, File file) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int option = 80;
        img.compress(Bitmap.CompressFormat.JPEG, option, baos);
        int length = baos.toByteArray().length;

        // 压缩到100KB以内，质量不能低于0
        while (length / 1024 > 100 && option > 0) {
            baos.reset();
            option += -10;
            img.compress(Bitmap.CompressFormat.JPEG, option, baos);
            length = baos.toByteArray().length;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(baos.toByteArray());
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Write errors are only printed.
            e.printStackTrace();
        }
    }

}
