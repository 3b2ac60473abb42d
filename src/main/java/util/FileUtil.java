/*
 * Copies an input stream into a file in 2048-byte chunks, appending or overwriting, and closes
 * both streams when done. An IOException during the copy is swallowed, so callers cannot tell a
 * partial file from a complete one.
 */
package util;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    private static OutputStream os;
    private static BufferedOutputStream bos;
    private static DataOutputStream dos;

    /**
     * Always appends to an existing file. The given input stream is closed here, so the caller
     * must not reuse it.
     */
    public static void write(File file,InputStream inputStream){
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file,true);
            byte[] buffer = new byte[2048];
            int len = inputStream.read(buffer);
            while (len != -1){
                fileOutputStream.write(buffer, 0, len);
                len = inputStream.read(buffer);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            close(inputStream);
            close(fileOutputStream);
        } finally {
            close(inputStream);
            close(fileOutputStream);
        }
    }

    public static void write(File file,InputStream inputStream,boolean isAppend){
        FileOutputStream fileOutputStream = null;
        try {
            // With isAppend false, the file is truncated before the copy.
            fileOutputStream = new FileOutputStream(file,isAppend);
            byte[] buffer = new byte[2048];
            int len = inputStream.read(buffer);
            while (len != -1){
                fileOutputStream.write(buffer, 0, len);
                len = inputStream.read(buffer);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            close(inputStream);
            close(fileOutputStream);
        } finally {
            close(inputStream);
            close(fileOutputStream);
        }
    }

    /**
     * Ignores null and prints, rather than throws, a failing close, so it can be called from
     * cleanup paths.
     */
    public static void  close(Closeable target) {
        if (target == null)
            return;
        try {
            target.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
