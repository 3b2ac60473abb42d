/*
 * Extracts zip entries from the file at zipPath into the single file at targetPath, copying each
 * entry's bytes in 2048-byte chunks.
 */
package util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    public static void unZip(String zipPath, String targetPath) throws IOException {
        InputStream inputStream = new FileInputStream(zipPath);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(zipInputStream);
        ZipEntry zipEntry = null;
        byte[] data = new byte[2048];
        // 遇到第一个目录条目时停止解压
        while ((zipEntry=zipInputStream.getNextEntry())!=null && !zipEntry.isDirectory()){
            // Each file entry reopens targetPath without append, so when there are several file
            // entries only the last one's bytes remain.
            FileOutputStream fileOutputStream = new FileOutputStream(targetPath);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            int len = 0;
            // The read returns -1 at the end of the current entry, not of the whole archive, so
            // the inner loop copies exactly one entry.
            while ((len=bufferedInputStream.read(data))!=-1){
                bufferedOutputStream.write(data,0,len);
            }
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            fileOutputStream.close();
        }

        zipInputStream.close();
        bufferedInputStream.close();
    }

}
