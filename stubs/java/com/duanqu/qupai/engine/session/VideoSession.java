/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai): one recording project. There is no
 * camera or encoder: recording only measures time (SystemClock.uptimeMillis, capped at the
 * project's longest length), or a clip file is imported. export() then writes real files into
 * <cache>/qupai/<project>/export/: the movie (the imported clip copied, or a short stand-in MP4
 * header) and the JPEG thumbnails the create info asks for, and reports their paths, the length in
 * microseconds and the video size.
 */
package com.duanqu.qupai.engine.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class VideoSession {
    private final ProjectOptions project;
    private final VideoSessionCreateInfo info;
    private final File projectDir;
    private long recordedMillis;
    private long clipStart = -1;
    private String importPath;
    private String moviePath;
    private String[] thumbnailPaths;

    VideoSession(Context context, ProjectOptions project, VideoSessionCreateInfo info) {
        this.project = project != null ? project : new ProjectOptions();
        this.info = info != null ? info : new VideoSessionCreateInfo();
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        projectDir = new File(new File(base, "qupai"), UUID.randomUUID().toString());
        projectDir.mkdirs();
    }

    public File getProjectDir() {
        return projectDir;
    }

    public void startRecord() {
        if (clipStart < 0 && getRecordedMillis() < getMaxDurationMillis()) {
            clipStart = SystemClock.uptimeMillis();
        }
    }

    public void stopRecord() {
        if (clipStart >= 0) {
            recordedMillis = getRecordedMillis();
            clipStart = -1;
        }
    }

    public boolean isRecording() {
        return clipStart >= 0 && getRecordedMillis() < getMaxDurationMillis();
    }

    /** Length recorded so far, the running clip included, at most the longest length. */
    public long getRecordedMillis() {
        long total = recordedMillis + (clipStart >= 0 ? SystemClock.uptimeMillis() - clipStart : 0);
        return Math.min(total, getMaxDurationMillis());
    }

    public long getMinDurationMillis() {
        return (long) (project.durationMin * 1000);
    }

    public long getMaxDurationMillis() {
        return (long) (project.durationMax * 1000);
    }

    /** Uses an existing clip (e.g. a trimmed import) as the recording. */
    public void importClip(String path, long durationMillis) {
        stopRecord();
        importPath = path;
        recordedMillis = Math.min(durationMillis, getMaxDurationMillis());
    }

    /** Writes the movie and thumbnails; false when the recording is shorter than the shortest length or a file fails. */
    public boolean export() {
        stopRecord();
        if (recordedMillis <= 0 || recordedMillis < getMinDurationMillis()) {
            return false;
        }
        File dir = new File(projectDir, "export");
        dir.mkdirs();
        try {
            File movie = new File(dir, "movie.mp4");
            if (importPath != null && new File(importPath).isFile()) {
                Files.copy(new File(importPath).toPath(), movie.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                writeStandInMovie(movie);
            }
            int count = Math.max(1, info.thumbnailExportOptions.count);
            String[] thumbs = new String[count];
            for (int i = 0; i < count; i++) {
                File thumb = new File(dir, "thumbnail_" + i + ".jpg");
                writeThumbnail(thumb, i, count);
                thumbs[i] = thumb.getAbsolutePath();
            }
            moviePath = movie.getAbsolutePath();
            thumbnailPaths = thumbs;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public String getMoviePath() {
        return moviePath;
    }

    public String[] getThumbnailPaths() {
        return thumbnailPaths;
    }

    public long getDurationMicros() {
        return recordedMillis * 1000;
    }

    public int getVideoWidth() {
        return project.videoWidth;
    }

    public int getVideoHeight() {
        return project.videoHeight;
    }

    /** Deletes the project folder. */
    public void discard() {
        delete(projectDir);
    }

    private void writeStandInMovie(File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] note = ("qupai stand-in recording, " + recordedMillis + " ms").getBytes(Charset.forName("UTF-8"));
            // An ISO media "ftyp" box followed by a "free" box holding the note.
            out.write(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'});
            int size = 8 + note.length;
            out.write(new byte[]{(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size, 'f', 'r', 'e', 'e'});
            out.write(note);
        } finally {
            out.close();
        }
    }

    private void writeThumbnail(File file, int index, int count) throws IOException {
        int w = Math.max(1, project.videoWidth / 4);
        int h = Math.max(1, project.videoHeight / 4);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(new float[]{360f * index / count, 0.5f, 0.8f}));
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
