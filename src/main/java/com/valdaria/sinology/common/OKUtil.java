/*
 * Supplies an MD5 hex helper and builds the per-user directory paths under external storage. It
 * creates these directories on demand, and wipes and recreates them when a user's cache is
 * cleared. Each path getter returns a string ending in the separator, so callers append a file
 * name directly, as RecordHelper does for its wav files.
 */
package com.valdaria.sinology.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5 与每个用户的目录。目录都在外部存储的 sinology/<user>/ 下 (多数调用没有 Context):
 * 自己的录音在 sinology/<user>/, 别人的录音在 sinology/<user>/like/, 头像在 sinology/<user>/pic/。
 */
public class OKUtil {

    public static String md5String(String text) {
        try {
            // The result is 32 lowercase hex characters, two per digest byte; for example a byte
            // of -1 is masked to 0xff and written as "ff".
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider is rethrown unchecked, so callers need no checked-exception
            // handling.
            throw new IllegalStateException(e);
        }
    }

    private static String getBasePath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "sinology" + File.separator;
    }

    /**
     * 用户目录, 以分隔符结尾。
     */
    public static String getUserPath(String user) {
        return getBasePath() + user + File.separator;
    }

    public static String getLikePath(String user) {
        return getUserPath(user) + "like" + File.separator;
    }

    public static String getUserPicPath(String user) {
        return getUserPath(user) + "pic" + File.separator;
    }

    public static boolean makeDir(String path) {
        File dir = new File(path);
        // Returns true when the directory already exists or mkdirs created it, and false when a
        // plain file sits at that path or creation failed.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void createUserPath(String user) {
        makeDir(getUserPath(user));
    }

    public static void createLikePath(String user) {
        makeDir(getLikePath(user));
    }

    public static void createUserPicPath(String user) {
        makeDir(getUserPicPath(user));
    }

    /**
     * 清除缓存: 删除该用户的录音、别人的录音和头像, 以及下载的分享录音, 再建好空目录。
     */
    public static void removeMyData(String user, Context context) {
        // The like and pic directories sit inside the user directory, so this one call removes all
        // three.
        deleteAll(new File(getUserPath(user)));
        if (context != null) {
            // Only the contents of the shared-record directory are removed; the directory itself
            // stays.
            File[] shares = new File(context.getFilesDir(), "sinology_share_record").listFiles();
            if (shares != null) {
                for (File f : shares) {
                    deleteAll(f);
                }
            }
        }
        // Recreating the three directories leaves the user ready to record again without a
        // separate setup call.
        createUserPath(user);
        createLikePath(user);
        createUserPicPath(user);
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        // Children are deleted before their parent because a directory must be empty to be
        // deleted; listFiles gives null for a plain file, which is then deleted directly.
        file.delete();
    }
}
