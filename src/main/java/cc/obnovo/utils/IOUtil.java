/*
 * Closes a stream and absorbs its IOException, so callers such as FileUtils.copyFile can close in
 * finally without a try of their own.
 */
package cc.obnovo.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    /**
     * 安静地关闭流，null 时什么也不做
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
