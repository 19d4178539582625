/*
 * Stand-in for AndFix (com.alipay.euler.andfix), written from the app's callers. It keeps patch
 * files and the version they belong to, and applies nothing to the running code (the real one
 * rewrites methods natively). init(version) records the version, dropping kept patches when it
 * changes; addPatch copies a patch file into <files>/apatch; loadPatch reads which patches are kept.
 */
package com.alipay.euler.andfix.patch;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.euler.andfix.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatchManager {
    private final File patchDir;
    private final SharedPreferences prefs;
    private final List<File> loaded = new ArrayList<File>();

    public PatchManager(Context context) {
        patchDir = new File(context.getFilesDir(), "apatch");
        prefs = context.getSharedPreferences("_andfix_", Context.MODE_PRIVATE);
    }

    public void init(String appVersion) {
        String old = prefs.getString("version", null);
        if (old != null && !old.equals(appVersion)) {
            FileUtil.deleteFile(patchDir);
            loaded.clear();
        }
        prefs.edit().putString("version", appVersion).apply();
        patchDir.mkdirs();
    }

    /** Lists the kept patches; nothing is applied. */
    public void loadPatch() {
        loaded.clear();
        File[] files = patchDir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            loaded.addAll(Arrays.asList(files));
        }
    }

    public void addPatch(String path) throws IOException {
        File src = new File(path);
        if (!src.isFile()) {
            throw new IOException("patch file not found: " + path);
        }
        patchDir.mkdirs();
        File dest = new File(patchDir, src.getName());
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (!loaded.contains(dest)) {
            loaded.add(dest);
        }
    }
}
