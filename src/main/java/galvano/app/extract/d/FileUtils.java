/*
 * A stateless singleton for copying files and deleting files or whole folder trees. The delete
 * methods never throw to the caller: they report each problem on System.err and return false.
 * Copying rethrows any exception unchecked through sneakyThrow. copyFile creates the destination's
 * parent folders, opens both streams and hands them to copyStream, which moves the bytes with one
 * channel transfer.
 */
package galvano.app.extract.d;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * 文件（夹）工具类
 */
public final class FileUtils {
    public static final FileUtils INSTANCE = new FileUtils();

    private FileUtils() {
        super();
    }

    /**
     * This deletes children first, depth-first, and removes the folder only at the end, because a
     * folder that still has entries cannot be deleted.
     */
    private boolean deleteDirectory(File dir) {
        if (!kotlin.io.FilesKt.endsWith(dir, File.separator)) {
            dir = new File(dir, File.separator);
        }
        if (!dir.exists()) {
            System.err.println("文件夹 " + dir.getAbsolutePath() + " 不存在");
            return false;
        }
        boolean flag = true;
        // listFiles returns null for an I/O error or a non-directory; treating that as empty still
        // lets the delete of the folder itself run and report its result.
        File[] childFiles = dir.listFiles();
        if (childFiles == null) {
            childFiles = new File[0];
        }
        for (File file : childFiles) {
            if (file.isFile()) {
                // The non-short-circuit & keeps deleting the remaining entries after one fails,
                // and the method returns false if any single deletion failed.
                flag = flag & deleteFile(file);
            } else if (file.isDirectory()) {
                flag = flag & deleteDirectory(file);
            }
        }
        try {
            if (!dir.delete()) {
                System.err.println("文件夹 " + dir.getAbsolutePath() + " 删除失败");
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * A file that is already gone counts as a failure (false), not as a success.
     */
    private boolean deleteFile(File file) {
        boolean flag = false;
        if (file.exists()) {
            try {
                if (file.delete()) {
                    flag = true;
                } else {
                    System.err.println("文件 " + file.getAbsolutePath() + " 删除失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            }
        } else {
            System.err.println("文件 " + file.getAbsolutePath() + " 不存在");
        }
        return flag;
    }

    /**
     * 复制文件<br>
     * 尝试将文件从 {@code src} 复制到 {@code dst}
     *
     * @param src 源文件
     * @param dst 目标文件
     * @return 是否成功
     */
    public boolean copyFile(File src, File dst) {
        try {
            Intrinsics.checkParameterIsNotNull(src, "src");
            Intrinsics.checkParameterIsNotNull(dst, "dst");
            // Missing parent folders are created first; a File with no parent gets no folders
            // made.
            File file = dst.getParentFile();
            if (file != null && !file.exists()) {
                file.mkdirs();
            }

            // The streams are closed again by copyStream; a FileOutputStream on dst truncates any
            // existing file there.
            try (FileInputStream srcStream = new FileInputStream(src);
                 FileOutputStream dstStream = new FileOutputStream(dst)) {
                copyStream(srcStream, dstStream);
            }
            // Success means the destination exists and has exactly as many bytes as the source,
            // e.g. 4096 and 4096.
            return dst.exists() && dst.length() == src.length();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 将文件流中的数据写入到另一个文件流
     *
     * @param srcStream 源文件流
     * @param dstStream 目标文件流
     * @return 是否成功
     */
    public boolean copyStream(FileInputStream srcStream, FileOutputStream dstStream) {
        // Try-with-resources on the passed-in streams closes them when the copy ends, so callers
        // must not reuse them.
        try (srcStream; dstStream) {
            FileChannel srcChannel = srcStream.getChannel();
            FileChannel dstChannel = dstStream.getChannel();
            dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
            // The result is true only when both channel sizes match after the transfer.
            boolean ok = srcChannel.size() == dstChannel.size();
            srcChannel.close();
            dstChannel.close();
            return ok;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 删除文件
     *
     * @param file 文件或文件夹
     * @return 是否成功
     */
    public boolean delete(File file) {
        // Anything that exists but is not a regular file is handled as a folder tree.
        boolean flag;
        if (!file.exists()) {
            System.err.println("文件（夹）不存在");
            flag = false;
        } else {
            if (file.isFile()) {
                flag = deleteFile(file);
            } else {
                flag = deleteDirectory(file);
            }
        }
        return flag;
    }

    /**
     * 不声明受检异常地重新抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
