/*
 * Static helpers for writing and extracting zip archives with java.util.zip. addToZip walks a file
 * tree depth-first and writes each regular file as an entry, and copyStream copies the bytes.
 * copyStream closes the input but leaves the output open, so more entries can follow.
 * unzipMatching extracts the file entries whose names match a regex into a destination folder.
 */
package app.ui2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public abstract class ZipUtils {
    /**
     **
     * Adds a file or directory to the zip. Directories are added recursively.
     **/
    public static void addToZip(File f, ZipOutputStream out, String prepend) throws IOException
    {
        // Entry names keep the path from the starting item: zipping folder a that holds b.txt with
        // an empty prepend gives a/b.txt. Folders get no entry of their own, so empty folders are
        // not stored.
        if (f.isDirectory()){
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    addToZip(file, out, prepend + f.getName() + "/");
                }
            }
        }else{
            out.putNextEntry(new ZipEntry(prepend+f.getName()));
            copyStream(new FileInputStream(f), out);
        }
    }

    public static void unzipMatching(File zip, String pattern, File destination) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
        Enumeration entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            // Skip entries that would end up outside the destination folder
            if (!new File(destination, entry.getName()).getCanonicalPath()
                    .startsWith(destination.getCanonicalPath() + File.separator)) continue;
            if (entry.isDirectory()) {
                (new File(destination, entry.getName())).mkdirs();
            } else {
                // String.matches needs the whole name to match: .*txt accepts docs/a.txt but not
                // a.txt.bak. Folder entries skip this check.
                if (!entry.getName().matches(pattern)) continue;
                // Parent folders are not created here, so the write needs the folder to exist
                // already or an earlier folder entry to have made it.
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(destination, entry.getName())));
                try {
                    ZipUtils.copyStream(zipFile.getInputStream(entry), out);
                } finally {
                    out.close();
                }
            }
        }
        } finally {
        zipFile.close();
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        // read returns -1 only at end of stream; a count of 0 writes nothing and loops again.
        while ((count = in.read(buffer)) >= 0) {
            out.write(buffer, 0, count);
        }
        in.close();
    }
}
