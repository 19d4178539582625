/*
 * Small file-system helpers behind one shared instance. copyFile relies on makeDirs for the target
 * folder and on IOUtil.close to release both streams.
 */
package cc.obnovo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件的复制、删除与建目录
 */
public class FileUtils {
    private static FileUtils instance = new FileUtils();

    public static FileUtils getInstance() {
        return instance;
    }

    private FileUtils() {
    }

    public static boolean isFileExist(String filePath) {
        if (StringUtil.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // A directory at the path returns false; only regular files count.
        return file.exists() && file.isFile();
    }

    /**
     * 建立目录(含上级目录)，已存在时也返回true
     */
    public boolean makeDirs(File dir) {
        // An existing path returns true without checking that it is a directory; null returns
        // false.
        return dir != null && (dir.exists() || dir.mkdirs());
    }

    /**
     * 删除文件；目录则连同其内容一起删除
     */
    public boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            // A null or already missing file counts as deleted.
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are removed first because File.delete fails on a non-empty
                    // directory; their results are not checked, and only the final delete decides
                    // the return value.
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * 复制文件，目标所在目录不存在时先建立
     */
    public boolean copyFile(String sourcePath, String destPath) {
        File source = new File(sourcePath);
        if (!source.isFile()) {
            return false;
        }
        File dest = new File(destPath);
        // A bare file name has no parent, so makeDirs gets null and returns false, and the copy
        // goes on in the working directory.
        makeDirs(dest.getParentFile());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            // An existing target file is overwritten.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtil.close(in);
            // Runs on both success and failure, so neither stream is left open.
            IOUtil.close(out);
        }
    }
}
