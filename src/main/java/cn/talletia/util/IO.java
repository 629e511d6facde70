/*
 * File helpers: write a String or a compressed Bitmap to a path, open a file as a stream, and read
 * a whole lyric file through CodeCheck's encoding detection. Failures return false or null and
 * print the stack trace instead of throwing.
 */
package cn.talletia.util;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 文件读写
 *
 */
public class IO {

    public static boolean saveFile(String file, String content) {
        boolean ret = false;
        FileWriter fw;
        try {
            // FileWriter encodes with the platform default charset and replaces any existing file.
            fw = new FileWriter(file);
            fw.write(content);
            fw.close();
            // True only once both write and close have finished.
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean saveFile(String filename,
                                   Bitmap bitmap, Bitmap.CompressFormat type) {
        boolean result = false;
        File myCaptureFile = new File(filename);
        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            // Quality 100 is the highest setting; formats that are lossless, such as PNG, ignore
            // it.
            bitmap.compress(type, 100, bos);
            bos.flush();
            bos.close();
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 把文件形式转成流形式
     *
     * @param filename
     * @return
     */
    public static FileInputStream toInputStream(String filename) {
        File file = new File(filename);
        FileInputStream ins = null;
        // A missing path or a directory gives null without an exception.
        if (file == null || !file.exists() || file.isDirectory()) {
            return ins;
        }
        try {
            ins = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            // Also null when the open fails, for example for lack of permission.
            return null;
        }
        return ins;
    }

    /**
     * 取出歌词中的文字信息
     *
     * @param lrc
     * @return 歌词String
     */
    public static String getText(String lrc) {
        // Null here covers a missing file or a directory; a file under three bytes also yields
        // null, from CodeCheck.
        FileInputStream fis = toInputStream(lrc);
        if (fis == null) {
            return null;
        }
        String text = null;
        try {
            // The buffer is sized by available(), the count of bytes readable without blocking.
            int size = fis.available();
            byte[] buf = new byte[size];
            fis.read(buf);
            // UnsupportedEncodingException is a subclass of IOException, so it is caught below.
            text = CodeCheck.getLyricFromByteArray(buf);
            fis.close();
            return text;
        } catch (IOException e) {
            e.printStackTrace();

        }
        // If close throws after decoding, text is already set and is still returned.
        return text;
    }
}
