/*
 * Static helpers that find download storage, check cached APKs and copy files. getCachedApk and
 * getFreeStorageOfSize both work on a tmpDownload folder. They try it first under each external
 * root that getAvailableSDCards lists, then under the given internal files directory, using
 * getFileMD5, getAvaibleSizeOf and chmod to check and open up what they find. getWritableFolder
 * keeps its answer in a static field, so the first call in a process fixes the folder for every
 * later call. Failures are logged through DebugLog and reported as null, false, zero or a status
 * code rather than thrown.
 */
package com.seltedor.sdkpayhost;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

/*工具类*/
public class FileUtils {
    // 读写权限
    private static final String FileAccessMode = "775";
    /**
     * Outcome of a free-space search; getOuterFreeStorage and getInnerFreeStorage start result at
     * 2 and lower it to 1 or 0 only when they find that case.
     */
    static class GetStorageResult {
        /*
         * result = 0表示成功，1表示没有插入sd卡，2表示sd卡空间不足
         */
        int result;
        /**
         * Stays null unless result is 0, when it holds the tmpDownload directory that had more
         * free bytes than requested.
         */
        public String storagePath;
    }

    /**
     *  设置可访问权限
     * @param mode 可访问的类型
     * @param path 路径
     * @return
     */
    public static boolean chmod(String mode, String path) {
        // Runs the system chmod command as a separate process and blocks until it exits; true only
        // for exit status 0, and any exception while starting or waiting is logged and gives
        // false.
        try {
            String[] command = {"chmod", mode, path};
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(command);
            int exitValue = process.waitFor();
            process.destroy();
            return exitValue == 0;
        } catch (IOException e) {
            DebugLog(e.toString());
        } catch (Exception e) {
            DebugLog(e.toString());
        }
        return false;
    }

    /**
     *  设置访问权限
     * @param path
     * @return
     */
    public static boolean makeFileAccessable(String path) {
        // Applies FileAccessMode, the same mode getCachedApk and the free-storage lookups apply to
        // the paths they return.
        return chmod(FileAccessMode, path);
    }

    /**
     * 获得缓存的Apk
     * @param packageName apk包名
     * @param filesDir 文件缓存路径
     * @param apkName apk名称
     * @param apkMd5 apk的md5码
     * @return 返回的是路径
     */
    public static String getCachedApk(String packageName, String filesDir, String apkName,
                                      String apkMd5) {
        // A blank or whitespace-only apkMd5 returns null at once, so an unknown checksum never
        // matches a file; apkMd5 must not be null, since trim is called on it.
        if (apkMd5.trim().length() == 0) {
            return null;
        }

        // first, check outter download.
        ArrayList<String> avaibleSDCards = getAvailableSDCards();
        // External roots are tried in the order getAvailableSDCards lists them, so the primary
        // external storage wins when several copies match.
        for (int i = 0; i < avaibleSDCards.size(); ++i) {
            String storagePath = getOuterTmpDownload(avaibleSDCards.get(i), packageName) + "/" + apkName;
            File tmpFile = new File(storagePath);

            if (tmpFile.exists() && tmpFile.canRead()) {
                if (tmpFile.isFile()) {
                    String curMd5 = getFileMD5(storagePath);
                    // getFileMD5 yields uppercase hex, so the case-insensitive compare accepts an
                    // expected value in either case; a null hash from an unreadable file just
                    // moves on to the next location.
                    if (curMd5 != null && curMd5.length() > 0 && curMd5.equalsIgnoreCase(apkMd5)) {
                        chmod(FileAccessMode, storagePath);
                        return storagePath;
                    }
                }
            }
        }

        // then, check inner download.
        {
            // Fallback to filesDir/tmpDownload, checked the same way and only after no external
            // copy matched.
            String storagePath = getInnerTmpDownload(filesDir) + "/" + apkName;
            File tmpFile = new File(storagePath);
            if (tmpFile.exists() && tmpFile.canRead()) {
                if (tmpFile.isFile()) {
                    String curMd5 = getFileMD5(storagePath);
                    if (curMd5 != null && curMd5.length() > 0 && curMd5.equalsIgnoreCase(apkMd5)) {
                        chmod(FileAccessMode, storagePath);
                        return storagePath;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 获得一个足够存储的地址
     * @param packageName
     * @param filesDir
     * @param fileSize 文件的大小
     * @return
     */
    public static GetStorageResult getFreeStorageOfSize(String packageName, String filesDir,
                                                        long fileSize) {
        // Outer storage is preferred; any non-zero outcome (no card or too little room) falls back
        // to internal storage, and that result is returned as is, so this method only reports 0 or
        // 2, never 1.
        GetStorageResult outterResult = getOuterFreeStorage(packageName, fileSize);
        if (outterResult.result != 0) {
            // SD卡不存在/空间不足/无权限，查找本地存储
            GetStorageResult innerResult = getInnerFreeStorage(filesDir, fileSize);
            return innerResult;
        }

        return outterResult;
    }

    /**
     * 获得文件的MD5码
     * @param filepath
     * @return
     */
    public static String getFileMD5(String filepath) {
        // Returns null when the path is missing, is not a regular file, or reading fails;
        // otherwise 32 uppercase hex characters.
        String result = null;
        File file = new File(filepath);
        if (!file.exists() || !file.isFile()) {
            DebugLog("getFileMD5, file not exists: " + filepath);
            return result;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 1024-byte chunks so a large APK is hashed without loading it whole; only
            // the len bytes actually read go into the digest.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream on both the success and the exception path.
            close(in);
        }

        result = byteArrayToHex(digest.digest());
        return result;
    }

    /**
     * 删除指定路径下的文件
     * @param filePath
     */
    public static void deleteFileInDir(String filePath) {
        // Deletes regular files at every depth but keeps the directory itself and all its
        // subdirectories, which end up empty; a path that is missing or is not a directory is
        // ignored.
        File file = new File(filePath);
        if (file.exists() && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {// 目录不可列出时 listFiles 返回 null
                return;
            }
            for (File child : children) {
                if (child.isFile()) {
                    child.delete();
                }
                else if (child.isDirectory()) {
                    deleteFileInDir(child.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 获得外存储空间
     * @param packageName
     * @param fileSize
     * @return
     */
    private static GetStorageResult getOuterFreeStorage(String packageName, long fileSize) {
        // Status example: no external roots gives 1; roots present but none with a creatable
        // tmpDownload folder holding more than fileSize free bytes leaves 2.
        ArrayList<String> avaibleSDCards = getAvailableSDCards();
        GetStorageResult result = new GetStorageResult();
        result.result = 2;

        if (avaibleSDCards.size() == 0) {
            result.result = 1;
        } else {
            for (int i = 0; i < avaibleSDCards.size(); ++i) {
                String storagePath = getOuterTmpDownload(avaibleSDCards.get(i), packageName);
                File file = new File(storagePath);
                if (!(file.exists() || file.mkdirs())) {
                    // 目录不存在且无法创建，跳过
                    continue;
                }
                long avaibleSize = getAvaibleSizeOf(storagePath);
                // Strictly greater, so a folder whose free space equals fileSize is not enough;
                // the first qualifying root is returned and the rest are not examined.
                if (avaibleSize > fileSize) {
                    // 当前存储空间足够
                    result.result = 0;
                    result.storagePath = storagePath;
                    chmod(FileAccessMode, storagePath);
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * 获得内部存储空间
     * @param filesDir
     * @param fileSize
     * @return
     */
    private static GetStorageResult getInnerFreeStorage(String filesDir, long fileSize) {
        GetStorageResult result = new GetStorageResult();
        result.result = 2;

        String storagePath = getInnerTmpDownload(filesDir);
        File file = new File(storagePath);
        // If the folder cannot be created the result stays 2, the same code as too little space.
        if (!(file.exists() || file.mkdirs())) {
            return result;
        }
        long avaibleSize = getAvaibleSizeOf(storagePath);
        if (avaibleSize > fileSize) {
            // 当前存储空间足够
            result.result = 0;
            result.storagePath = storagePath;
            chmod(FileAccessMode, storagePath);
        }

        return result;
    }

    /**
     *  外存储路径
     * @param outerStorage
     * @param packageName
     * @return
     */
    private static String getOuterTmpDownload(String outerStorage, String packageName) {
        // Builds <root>/<packageName>/tmpDownload with no trailing slash, so callers add "/"
        // before a file name.
        String storagePath = outerStorage + "/" + packageName + "/" + "tmpDownload";
        return storagePath;
    }

    /**
     *  内部存储路径
     * @param filesDir
     * @return
     */
    private static String getInnerTmpDownload(String filesDir) {
        // Builds <filesDir>/tmpDownload, likewise without a trailing slash.
        String storagePath = filesDir + "/" + "tmpDownload";
        return storagePath;
    }


    /**
     * 获取可用的SD卡操作
     * @return
     */
    private static ArrayList<String> getAvailableSDCards() {
        // The list stays empty unless the primary external storage is mounted read-write or
        // read-only; isSDCardAvailable accepts only the read-write state.
        String status = Environment.getExternalStorageState();
        ArrayList<String> SDCardPathArr = new ArrayList<String>();

        if (status.equals(Environment.MEDIA_MOUNTED) || status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            //mounted (with read write permission), mounted_ro (with read only permission) 才能继续
            File primaryExternalStorage = Environment.getExternalStorageDirectory();
            String externalStorageRootDir = null;
            // The primary external directory is always first in the list; when it has a parent,
            // readable non-empty sibling directories are added after it, so for a primary at /a/b
            // a non-empty readable /a/c is listed but an empty /a/d is not.
            if ((externalStorageRootDir = primaryExternalStorage.getParent()) == null) {
                SDCardPathArr.add(primaryExternalStorage.getAbsolutePath());
            } else {
                SDCardPathArr.add(primaryExternalStorage.getAbsolutePath());
                File externalStorageRoot = new File(externalStorageRootDir);
                File[] files = externalStorageRoot.listFiles();
                // 父目录不可列出时 listFiles 返回 null
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory() && file.canRead()) {
                            File[] children = file.listFiles();
                            if (children != null && children.length > 0 && !file.getAbsolutePath().equals(primaryExternalStorage.getAbsolutePath())) {
                                SDCardPathArr.add(file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < SDCardPathArr.size(); ++i) {
            DebugLog("External Storage: " + SDCardPathArr.get(i));
        }
        return SDCardPathArr;
    }

    /**
     * 获得总空间大小
     * @param storagePath
     * @return
     */
    public static long getTotalSizeOf(String storagePath) {
        // Any path isValidStoragePath rejects gives 0, so a missing folder looks like a full one
        // to callers comparing against a size.
        if (!isValidStoragePath(storagePath)) {
            return 0;
        } else {
            StatFs stat = new StatFs(storagePath);
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        }
    }

    /**
     * 获得路径对应的可用大小
     * @param storagePath
     * @return
     */
    public static long getAvaibleSizeOf(String storagePath) {
        //判断传入的路径是否有效
        if (!isValidStoragePath(storagePath)) {
            // An invalid path reports zero free bytes, which makes the strict size checks in the
            // storage lookups fail for it.
            return 0;
        } else {
            //获得存储装置扇区可用数目，相当于statfs的参数
            StatFs stat = new StatFs(storagePath);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Counts only blocks available to the app, e.g. 1000 available blocks of 4096 bytes
            // give 4,096,000 bytes; both factors are long, so the product is computed in 64 bits.
            return availableBlocks * blockSize;
        }
    }

    /**
     * 判断文件是否是软连接
     * @param file
     * @return
     * @throws IOException
     */
    private static boolean isSymlink(File file) throws IOException {
        if (file == null)
            throw new NullPointerException("File must not be null");

        File canon;
        // Only the last path element is tested: the parent is made canonical first, so symlinks
        // higher up in the path do not count.
        if (file.getParent() == null) {
            canon = file;
        } else {
            File canonDir = file.getParentFile().getCanonicalFile();
            canon = new File(canonDir, file.getName());
        }

        // A canonical form that differs from the absolute form means the final element resolves
        // somewhere else, i.e. it is a symlink.
        return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
    }

    /**
     * 判断指定路径的有效性
     * @param storagePath
     * @return
     */
    private static boolean isValidStoragePath(String storagePath) {
        if (!TextUtils.isEmpty(storagePath)) {
            File file = new File(storagePath);
            boolean bIsSymLink = false;
            try {
                // An IOException while resolving is logged and the path is then treated as not a
                // symlink.
                bIsSymLink = isSymlink(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Valid means a non-empty path naming an existing directory whose last element is not
            // a symlink.
            return file.exists() && file.isDirectory() && !bIsSymLink;
        }
        return false;
    }

    /**
     * 十六进制数
     * @param b
     * @return
     */
    private static String byteArrayToHex(byte[] b) {
        char Digit[] = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        // Two characters per byte, so a 16-byte MD5 digest gives 32 characters.
        char HEX[] = new char[b.length*2];
        int index = 0;
        for (byte aB : b) {
            // The mask is needed because a negative byte is sign-extended to int before the shift:
            // byte -1 becomes 0xFFFFFFFF, >>>4 gives 0x0FFFFFFF, and & 0x0F leaves 15, so 'F'; the
            // low nibble also gives 'F'.
            HEX[index++] = Digit[(aB >>> 4) & 0X0F];
            HEX[index++] = Digit[aB & 0X0F];
        }

        return new String(HEX);
    }

    /*
     * 复制单个文件
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     * @return boolean
     */
    public static boolean copyFile(String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            //定义一个新位置
            File newfile = new File(newPath);
            // An existing target is removed first so createNewFile can succeed; if creation still
            // fails, nothing is copied and false is returned.
            if (newfile.exists()) {//若此文件存在，则删除
                newfile.delete();
            }
            //在新的位置创建一个空文件
            if (newfile.createNewFile()) {
                //判断原文件是否存在
                File oldfile = new File(oldPath);
                // When the source is missing, the freshly created empty target is left in place
                // and the method returns false.
                if (oldfile.exists()) {
                    //原文件存在，开始复制,创建文件字符输入流用来读文件
                    inStream = new FileInputStream(oldPath);
                    //创建字符输出流用来将从原文件读到的字节写入到新路径下（新文件）
                    fs = new FileOutputStream(newPath);
                    byte[] buffer = new byte[1444];//定义一个缓冲字节数组，存储从原文件中读出的字节数组
                    int byteread;
                    //read方法返回的是本次从原文件中读出的字节数
                    while ((byteread = inStream.read(buffer)) != -1) {
                        //每次读就写
                        fs.write(buffer, 0, byteread);
                    }
                    // Closing here flushes the data before success is reported; the finally block
                    // closes both again, which has no effect on already-closed streams.
                    fs.close();
                    inStream.close();
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception from the delete, create or copy steps is logged and leads to false.
            DebugLog("copy one file fail");
            DebugLog(e.toString());
        } finally {
            close(inStream);
            close(fs);
        }
        return false;
    }

    /**
     * 复制流到文件，目标文件已存在时不覆盖
     * @return 目标文件已就绪返回true，复制出错返回false（并删除不完整的文件）
     */
    public static boolean copyFile(InputStream srcStream, String dstPath) {
        // 先判断文件的目录是否存在
        File destFile = new File(dstPath.substring(0, dstPath.lastIndexOf('/')));
        // dstPath must contain a '/'; the text before the last one is taken as the parent folder
        // and created if missing.
        if (!destFile.exists()) {
            destFile.mkdirs();
        }

        FileOutputStream out = null;
        try {
            File file = new File(dstPath);
            // An existing target counts as ready: the stream is not read and true is returned,
            // although the finally block still closes it.
            if (!file.exists()) {
                file.createNewFile();
                out = new FileOutputStream(file);
                byte buff[] = new byte[1024];
                int readLen = 0;
                while ((readLen = srcStream.read(buff)) != -1) {
                    out.write(buff, 0, readLen);
                }
                srcStream.close();
                out.flush();
                out.close();
            }
            // srcStream is closed on every path, so the caller hands over ownership of it.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(srcStream);
            close(out);
        }
        // Reached only after an I/O exception; the target is deleted so a partial copy is not
        // later taken as ready.
        new File(dstPath).delete();
        return false;
    }

    /**
     * Closes a possibly null stream and logs any IOException instead of throwing, so it can run
     * inside finally blocks.
     */
    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                DebugLog(e.toString());
            }
        }
    }

    private static void DebugLog(String message) {
        Log.d("FileUtils", message);
    }

    /**
     * Process-wide cache for getWritableFolder; once set it is never cleared, so later calls
     * ignore their context and minRequireSize.
     */
    private static String writableFolder = null;

    /**
     * 获取当前可写的文件夹，如果sd卡可用，且容量大于参数最小值，返回sd卡路径，否则返回内部存储路径
     * @param context
     * @param minRequireSize
     * @return
     */
    public static String getWritableFolder(Context context, long minRequireSize) {
        if (writableFolder != null) {//如果writableFolder变量不为null，说明已经赋值，直接返回
            DebugLog("writableFolder: " + writableFolder);
            return writableFolder;
        }
        // Only external storage mounted read-write is considered here.
        if (isSDCardAvailable()) {//检查sd卡是否可用
            Log.i("FileUtils","sd卡可用");
            String outterFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
            String innerFolder = context.getFilesDir().getAbsolutePath();
            long innerSize = getAvaibleSizeOf(innerFolder);
            long outterSize = getAvaibleSizeOf(outterFolder);
            Log.i("FileUtils",String.format("外部可用空间为：%d，内部可用空间为：%d，最小空间要求：%d",outterSize,innerSize,minRequireSize));
            // External storage wins when it has at least minRequireSize free bytes, so equality is
            // enough here, unlike the strict checks above; otherwise the internal files folder is
            // chosen whether or not it has room, and the inner branch only adds a log line.
            if (outterSize >= minRequireSize) {//通过sd卡路径，获得sd卡可用空间大小，如果大于参数，就将writableFolder赋值给sd卡路径；
                writableFolder = outterFolder;
            } else {
                if (innerSize >= minRequireSize){//否则，获得内部存储可用空间大小，如果大于参数，将writableFolder赋值给内部存储路径
                    writableFolder = innerFolder;
                } else {
                    writableFolder = innerFolder;
                    Log.i("FileUtils","存储空间不足");
                }
            }
        } else {//如果sd卡不可用，将writableFolder赋值给内存路径
            Log.i("FileUtils","sd卡不可用");
            writableFolder = context.getFilesDir().getAbsolutePath();//返回内部存储的绝对路径
        }
        DebugLog("writableFolder: " + writableFolder);
        return writableFolder;

    }

    /**
     * 判断sd卡是否可用
     * @return
     */
    private static boolean isSDCardAvailable() {
        // Only MEDIA_MOUNTED counts; a read-only mount makes getWritableFolder use internal
        // storage.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
