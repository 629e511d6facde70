/*
 * Wraps file operations on the external storage root, whose path plus a slash is read once in the
 * constructor into SDPATH. Names given to the create, exist and write helpers are relative to that
 * root. write2SDFromInput chains them: it makes the directory, then the file, then copies the
 * stream into it.
 */
package cn.talletia.topten.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private String SDPATH;

	public String getSDPATH() {
		return SDPATH;
	}

	public FileUtils() {
		// 得到当前外部存储设备的目录
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public File creatSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// createNewFile does nothing if the file exists and fails if its parent directory is
		// missing, and the File is returned either way.
		file.createNewFile();
		return file;
		
	}
	/**
	 * 删除文件
	 */
	public boolean deleteFile(String fileName) {
		// Takes a full path, not one relative to the storage root, and tells whether it was deleted.
		File file = new File(fileName);
		Log.i("topten", "----"+fileName);
		boolean deleted = file.delete();
		Log.e("topten", "/////   :   "+deleted);
		return deleted;
	}

	/**
	 * 在SD卡上创建目录
	 */
	public File creatSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		// mkdir makes only the last level and leaves an existing directory alone.
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断SD卡上的文件夹是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		Log.w("topten", "<<<<<<pd  :  "+file.exists());
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		OutputStream output = null;
		File file = null;
		try {
			creatSDDir(path);
			// path is joined to fileName directly, so it must end with a separator, as in "music/"
			// plus "a.jpg".
			file = creatSDFile(path + fileName);
			output = new FileOutputStream(file);
			
			byte buffer[] = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during create or copy returns null instead of throwing.
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return file;
	}
}
