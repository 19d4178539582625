/*
 * Process-wide singleton that maps integer directory types to storage folders. buildDirectoryMap
 * always includes the app cache. When external storage is mounted, it also creates media folders
 * under a LangLand directory, keeping each folder only if a test file can be moved into it.
 * setDirectories must receive a map before getDirectory is called, because getDirectory
 * dereferences it directly.
 */
package cc.obnovo.utils;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Random;

public class FileManager {
    private static FileManager sInstance = new FileManager();
	public static final String TAG = FileManager.class.getSimpleName();

	private HashMap<Integer, File> mDirectories = null;

	public static FileManager getInstance() {
		return sInstance;
	}

	private FileManager() {
	}

    public void setDirectories(HashMap<Integer, File> directories) {
        mDirectories = directories;
    }

    // Falls back to the cache directory (key 4) when the type has no entry
    public File getDirectory(int directoryType) {
		File dir = mDirectories.get(directoryType);
		// A missing type falls back to key 4. If key 4 is also missing, dir stays null, the
		// exception from isDirectory is swallowed, and null is returned.
		if (dir == null && directoryType != 4) {
            dir = mDirectories.get(4);
		}
		try {
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
		}
		return dir;
	}

	// Keys: 0 images, 1 audio, 2 video, 3 documents, 4 cache
	public HashMap<Integer, File> buildDirectoryMap() {
		HashMap<Integer, File> ret = new HashMap<>();
		File cache = AndroidUtilities.getCacheDir();
		if (!cache.isDirectory()) {
			try {
                cache.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// .nomedia makes the Android media scanner skip the folder. Audio and documents get
			// one too; images and video do not.
			new File(cache, ".nomedia").createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cache is always present; keys 0 to 3 are added only when their checks pass, so they may
		// be absent.
		ret.put(4, cache);
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File picFile = new File(Environment.getExternalStorageDirectory(), "LangLand");
				picFile.mkdirs();
				if (picFile.isDirectory()) {
					try {
						File image = new File(picFile, "LangLand Images");
						image.mkdir();
						if (image.isDirectory() && testDirectoryWritable(cache, image)) {
							ret.put(0, image);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						File video = new File(picFile, "LangLand Video");
						video.mkdir();
						if (video.isDirectory() && testDirectoryWritable(cache, video)) {

							ret.put(2, video);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						File dir = new File(picFile, "LangLand Audio");
						dir.mkdir();
						if (dir.isDirectory() && testDirectoryWritable(cache, dir)) {
							new File(dir, ".nomedia").createNewFile();
							ret.put(1, dir);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						File dir = new File(picFile, "LangLand Documents");
						dir.mkdir();
						if (dir.isDirectory() && testDirectoryWritable(cache, dir)) {
							new File(dir, ".nomedia").createNewFile();
							ret.put(3, dir);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private boolean testDirectoryWritable(File from, File to) {
		boolean isSuccess = false;
		RandomAccessFile f = null;
		try {
			// Makes up to two attempts: writes a byte to a temp file in from, then renames it into
			// to. A successful rename is the proof that to accepts files. Any exception ends the
			// test with false.
			for (int a = 0; a < 2; a++) {
				try {
					File testFile = new File(from, "temp.file");
					testFile.createNewFile();
					f = new RandomAccessFile(testFile, "rws");
					f.write(1);
					f.close();
					f = null;
					File testFile2 = new File(to, "temp.file");
					isSuccess = testFile.renameTo(testFile2);
					// Both names are deleted, whichever side the file ended up on.
					testFile.delete();
					testFile2.delete();
					if (isSuccess) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 生成一个文件路径
	 * 
	 * @param fileType ---扩展名
	 * @param destFileDir ---目录
	 * @return destFileDir/时间戳a随机数.fileType
	 */
	public static String generateFilePath(String fileType, String destFileDir) {
		Random random = new Random();
		// For type "jpg" and dir "/a" this gives "/a/<current millis>a42.jpg"; the 0 to 999 suffix
		// separates paths made in the same millisecond.
		return destFileDir + "/" + System.currentTimeMillis() + "a" + random.nextInt(1000) + "."
				+ fileType;
	}

	/**
	 * 获取文件扩展名
	 * @param file
	 * @return
	 */
	public static String getFileExtension(File file) {
		String fileExtensions = "";
		if (file != null)
			fileExtensions = file.getName().substring(
					file.getName().lastIndexOf(".") + 1, file.getName().length());
		return fileExtensions;
	}

}
