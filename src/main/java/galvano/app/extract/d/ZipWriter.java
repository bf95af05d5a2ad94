/*
 * Writes DocumentFile files and folder trees into a zip stream wrapped around the caller's
 * OutputStream, reading each file's bytes through the application's ContentResolver. A caller adds
 * items with addFile, which can be chained, and must finish with close. Folders are walked
 * recursively: each file gets an entry named by its slash-joined path, an empty folder gets a
 * single entry ending in "/", and a non-empty folder gets no entry of its own. Every exception,
 * including IOException, is rethrown unchecked.
 */
package galvano.app.extract.d;

import android.app.Application;
import android.os.ParcelFileDescriptor;

import androidx.documentfile.provider.DocumentFile;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件写入流
 */
public final class ZipWriter {
    private final Application application;
    private final ZipOutputStream zipStream;

    public ZipWriter(Application application, OutputStream outputStream, int compressionLevel) {
        super();
        Intrinsics.checkParameterIsNotNull(application, "application");
        Intrinsics.checkParameterIsNotNull(outputStream, "outputStream");
        this.application = application;
        // Buffering batches the small 1 KB writes that addToZip makes before they reach the
        // caller's stream.
        zipStream = new ZipOutputStream(new BufferedOutputStream(outputStream));
        setCompressionLevel(zipStream, compressionLevel);
    }

    /**
     * Kotlin default-argument bridge: bit 4 of mask means the level was omitted, so it becomes
     * DEFAULT_COMPRESSION (-1) whatever compressionLevel holds.
     */
    public ZipWriter(Application application, OutputStream outputStream, int compressionLevel, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(application, outputStream, (mask & 4) != 0 ? Deflater.DEFAULT_COMPRESSION : compressionLevel);
    }

    private final void addToZip(DocumentFile srcFile, String path) {
        try {
            if (!srcFile.isDirectory()) {
                ZipEntry entry = new ZipEntry(path);
                zipStream.putNextEntry(entry);
                // The file is opened read-only through its content Uri; a null descriptor ends the
                // call with a NullPointerException.
                ParcelFileDescriptor descriptor = application.getContentResolver().openFileDescriptor(srcFile.getUri(), "r");
                if (descriptor == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                try (FileInputStream descriptorStream = new FileInputStream(descriptor.getFileDescriptor())) {
                    // Bytes are copied in 1 KB chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int length = descriptorStream.read(buffer);
                        if (length == -1) {
                            break;
                        }
                        zipStream.write(buffer, 0, length);
                    }
                    descriptorStream.close();
                }
                zipStream.flush();
                // closeEntry finishes this entry's compressed data, which must happen before the
                // next putNextEntry.
                zipStream.closeEntry();
                return;
            }
            DocumentFile[] files = srcFile.listFiles();
            Intrinsics.checkExpressionValueIsNotNull(files, "srcFile.listFiles()");
            if (files.length == 0) {
                // The trailing "/" marks the entry as a directory in the zip, so empty folders are
                // kept when the archive is extracted.
                ZipEntry entry = new ZipEntry(path + "/");
                zipStream.putNextEntry(entry);
                zipStream.flush();
                zipStream.closeEntry();
                return;
            }
            for (DocumentFile file : files) {
                Intrinsics.checkExpressionValueIsNotNull(file, "file");
                // Child names are joined with "/", e.g. path "data" and child "a.txt" give entry
                // "data/a.txt".
                addToZip(file, path + "/" + file.getName());
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Kotlin default-argument bridge: bit 2 of mask means suffixPath was omitted, and it then
     * becomes "".
     */
    public static /* synthetic */ ZipWriter addFileDefault(ZipWriter zipWriter, DocumentFile file, String suffixPath, int mask, Object defaultConstructorMarker) {
        if ((mask & 2) != 0) {
            suffixPath = "";
        }
        return zipWriter.addFile(file, suffixPath);
    }

    private final void setCompressionLevel(ZipOutputStream zipStream, int compressionLevel) {
        // Levels are clamped: any negative value becomes DEFAULT_COMPRESSION (-1), above
        // BEST_COMPRESSION becomes 9, e.g. 15 gives 9, and 0 to 9 pass through.
        zipStream.setLevel(compressionLevel < 0 ? Deflater.DEFAULT_COMPRESSION : compressionLevel > Deflater.BEST_COMPRESSION ? Deflater.BEST_COMPRESSION : compressionLevel);
    }

    /**
     * Closing writes the zip central directory and closes the caller's stream; an archive that is
     * not closed cannot be read.
     */
    public final void close() throws IOException {
        zipStream.flush();
        zipStream.close();
    }

    /**
     * suffixPath is put in front of the name with no separator added, so a folder prefix needs its
     * own "/", e.g. "backup/" plus "app.apk" gives "backup/app.apk".
     */
    public final ZipWriter addFile(DocumentFile file, String suffixPath) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        Intrinsics.checkParameterIsNotNull(suffixPath, "suffixPath");
        addToZip(file, suffixPath + file.getName());
        return this;
    }

    /**
     * 不声明受检异常地重新抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
