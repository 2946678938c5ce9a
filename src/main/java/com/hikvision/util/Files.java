/*
 * Builds File objects from path segments joined by the platform separator, and makes a file or
 * directory exist, be recreated empty, or be removed. Each mutating method returns early when
 * there is nothing to do. Only after that does it check WRITE_EXTERNAL_STORAGE against the app
 * context, throwing PermissionDeniedException when the check fails. makeFileNew deletes first and
 * then relies on makeFileExistent, which creates parent directories before the file itself. File
 * system failures surface as unchecked RuntimeException.
 */
package com.hikvision.util;

import com.hikvision.app.Apps;
import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.permission.Permission;
import com.hikvision.permission.PermissionDeniedException;

import java.io.File;
import java.io.IOException;

/**
 * 用于处理文件的工具类。
 */
public abstract class Files {

    /**
     * 构造器。
     */
    private Files() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " Cannot be instantiated.");
    }

    /**
     * 根据指定路径创建文件。
     *
     * @param names 文件路径名。
     * @return 根据指定路径创建的文件。
     */
    public static File file(String... names) {
        // The File is only built from the joined path; nothing is checked or created on disk.
        return new File(path(names));
    }

    /**
     * 根据指定路径名构造文件路径。因为文件路径名是由 <code>File.separatorChar</code> 分隔的字符序列，所以此方法会将其
     * 拼装为路径。
     *
     * @param names 文件路径名。
     * @return 文件路径。
     */
    public static String path(String... names) {
        final int COUNT = names.length;

        // Zero segments give an empty string and one segment is returned unchanged, so a separator
        // is never added at either end.
        if (COUNT == 0) {
            return "";
        } else if (COUNT == 1) {
            return names[0];
        }

        final char SEPARATOR = File.separatorChar;
        StringBuilder path = new StringBuilder(names[0]);
        int index = 1;

        // Each later segment is preceded by exactly one separator, e.g. with '/' the segments
        // "a","b","c" give "a/b/c", and "a","","c" give "a//c".
        while (index < COUNT) {
            path.append(SEPARATOR).append(names[index]);
            ++index;
        }

        return path.toString();
    }

    /**
     * 检查文件是否存在。
     *
     * @param file 用于检查的文件。
     * @return 如果文件存在，则返回 <code>true</code>，否则返回 <code>false</code>。
     */
    public static boolean isExistent(File file) {
        return file.exists();
    }

    /**
     * 检查文件是否不存在。
     *
     * @param file 用于检查的文件。
     * @return 如果文件不存在，则返回 <code>true</code>，否则返回 <code>false</code>。
     */
    public static boolean isNonexistent(File file) {
        return Condition.of(isExistent(file)).isInvalid();
    }

    /**
     * 确保文件存在。如果文件不存在，则创建该文件。
     *
     * @param file 确保存在的文件。
     * @throws PermissionDeniedException 如果应用不具备权限
     * android.permission.WRITE_EXTERNAL_STORAGE，则抛出该异常。
     * @throws RuntimeException 如果创建文件过程中出现其它文件系统异常或 I/O 异常，则抛出该异常。
     */
    public static void makeFileExistent(File file) {
        // An existing regular file needs no permission and no work. A directory at this path falls
        // through, and createNewFile then ends in the RuntimeException below.
        if (file.exists() && file.isFile()) {
            return;
        }

        // Permission is checked only once creation is actually needed.
        if (Condition.of(Permission.WRITE_EXTERNAL_STORAGE.isGrantedIn(Apps.appContext())).isInvalid()) {
            throw new PermissionDeniedException("Cannot make the file without permission:WRITE_EXTERNAL_STORAGE");
        }

        // Parents are made first because createNewFile does not create missing directories; a path
        // with no parent part skips this.
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            makeDirectoryExistent(parentFile);
        }

        try {
            // createNewFile returning false, for instance because something now exists at the
            // path, is turned into an exception, as is an IOException.
            if (Condition.of(file.createNewFile()).isInvalid()) {
                throw new RuntimeException("Cannot create the file:" + file);
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot create the file" + file, e);
        }
    }

    /**
     * 确保文件夹存在。如果文件夹不存在，则创建该文件夹。
     *
     * @param directory 确保存在的文件夹。
     * @throws PermissionDeniedException 如果应用不具备权限
     * android.permission.WRITE_EXTERNAL_STORAGE，则抛出该异常。
     * @throws RuntimeException 如果创建文件夹失败，则抛出该异常。
     */
    public static void makeDirectoryExistent(File directory) {
        // A regular file at this path falls through, and mkdirs then fails into the
        // RuntimeException below.
        if (directory.exists() && directory.isDirectory()) {
            return;
        }

        if (Condition.of(Permission.WRITE_EXTERNAL_STORAGE.isGrantedIn(Apps.appContext())).isInvalid()) {
            throw new PermissionDeniedException("Cannot make the directory without permission:WRITE_EXTERNAL_STORAGE");
        }

        // mkdirs also creates every missing ancestor, so one call covers nested paths.
        if (Condition.of(directory.mkdirs()).isInvalid()) {
            throw new RuntimeException("Cannot create the directory:" + directory);
        }
    }

    /**
     * 确保文件是新的。首先，如果文件存在，则删除文件，然后创建该文件。
     *
     * @param file 确保是新的文件。
     * @throws PermissionDeniedException 如果应用不具备权限
     * android.permission.WRITE_EXTERNAL_STORAGE，则抛出该异常。
     * @throws RuntimeException 如果删除文件失败或创建文件失败，则抛出该异常。
     */
    public static void makeFileNew(File file) {
        // Only an existing regular file is deleted; a directory here is kept, and makeFileExistent
        // later throws.
        if (file.exists() && file.isFile()) {
            if (Condition.of(Permission.WRITE_EXTERNAL_STORAGE.isGrantedIn(Apps.appContext())).isInvalid()) {
                throw new PermissionDeniedException("Cannot delete the file without permission:WRITE_EXTERNAL_STORAGE");
            }

            if (Condition.of(file.delete()).isInvalid()) {
                throw new RuntimeException("Cannot delete the file:" + file);
            }
        }

        // makeFileExistent repeats the permission check and creates missing parents.
        makeFileExistent(file);
    }

    /**
     * 确保指定文件是不存在的。在必要时将删除文件或文件夹。
     *
     * @param file 确保不存在的文件。
     * @throws PermissionDeniedException 如果应用不具备权限
     * android.permission.WRITE_EXTERNAL_STORAGE，则抛出该异常。
     * @throws RuntimeException 如果删除文件或文件夹失败，则抛出该异常。
     * @throws IllegalArgumentException 如果指定了无效类型文件，则抛出该异常。文件类型有文件和文件夹两种。
     */
    public static void makeFileNonexistent(File file) {
        if (isNonexistent(file)) {
            return;
        }

        if (Condition.of(Permission.WRITE_EXTERNAL_STORAGE.isGrantedIn(Apps.appContext())).isInvalid()) {
            throw new PermissionDeniedException("Cannot delete the file without permission:WRITE_EXTERNAL_STORAGE");
        }

        if (file.isFile()) {
            // A path still present after delete counts as failure even if delete reported success.
            if (Condition.of(file.delete()).isInvalid() || isExistent(file)) {
                throw new RuntimeException("Cannot delete the file:" + file);
            }
        } else if (file.isDirectory()) {
            // Children go first because File.delete fails on a non-empty directory; each entry
            // passes through the same permission check.
            for (File f : file.listFiles()) {
                makeFileNonexistent(f);
            }

            if (Condition.of(file.delete()).isInvalid() || isExistent(file)) {
                throw new RuntimeException("Cannot delete the directory:" + file);
            }
        } else {
            // The path exists but is neither a regular file nor a directory.
            throw new IllegalArgumentException("Unknown type file:" + file);
        }
    }
}
