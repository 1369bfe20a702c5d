package net.syvotro.infinityAssets.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** File helpers for listing, copying, zipping and hashing the pack files. */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The regular files under {@code dir} whose names end with one of {@code endings}, compared
     * case-insensitively and sorted by path. A missing or non-directory {@code dir} gives an empty
     * list.
     */
    public static List<File> listFilesRecursively(File dir, String... endings) {
        List<File> out = new ArrayList<>();
        if (dir == null || !dir.isDirectory()) return out;
        collect(dir, endings, out);
        // Sorting keeps the order the same on every run, whatever order the file system lists in.
        out.sort(Comparator.comparing(File::getPath));
        return out;
    }

    private static void collect(File dir, String[] endings, List<File> out) {
        File[] children = dir.listFiles();
        // An unreadable directory is skipped.
        if (children == null) return;
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, endings, out);
            } else if (f.isFile() && endsWithAny(f.getName(), endings)) {
                out.add(f);
            }
        }
    }

    private static boolean endsWithAny(String name, String[] endings) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String e : endings) {
            if (lower.endsWith(e.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    /**
     * Deletes a file or a whole directory tree. A missing file is not an error; a file that can't
     * be deleted throws, so stale files are never left behind silently.
     */
    public static void deleteRecursively(File f) throws IOException {
        if (!Files.exists(f.toPath(), LinkOption.NOFOLLOW_LINKS)) return;
        // Symbolic links are deleted themselves; their targets are never walked into.
        Files.walkFileTree(f.toPath(), new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.deleteIfExists(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
                if (e != null) throw e;
                Files.deleteIfExists(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Copies {@code src} into {@code dst}, creating folders as needed. Existing files are
     * overwritten and other files in {@code dst} are kept, so a later copy wins on shared paths.
     */
    public static void copyTree(File src, File dst) throws IOException {
        Path from = src.toPath();
        Path to = dst.toPath();
        SimpleFileVisitor<Path> copier = new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Files.createDirectories(to.resolve(from.relativize(dir).toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Path target = to.resolve(from.relativize(file).toString());
                Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        };
        // Linked folders are followed, so their files are copied like any other.
        Files.walkFileTree(from, EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, copier);
    }

    /**
     * Extracts every entry of {@code zip} under {@code dir}, overwriting existing files. Entries
     * that would land outside {@code dir} (zip slip, e.g. "../x") are skipped.
     */
    public static void unzip(File zip, File dir) throws IOException {
        File root = dir.getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(root, entry.getName()).getCanonicalFile();
                if (out.equals(root) || !out.toPath().startsWith(root.toPath())) continue;
                if (entry.isDirectory()) {
                    Files.createDirectories(out.toPath());
                } else {
                    Files.createDirectories(out.getParentFile().toPath());
                    Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Zips every regular file under {@code dir} by its '/'-separated relative path, in sorted
     * order. Files whose name ends with one of {@code ignoredExtensions} are left out; the config
     * may list them with or without the dot ("psd" or ".psd").
     */
    public static void zipDirectory(File dir, File zip, List<String> ignoredExtensions) throws IOException {
        List<String> ignored = new ArrayList<>();
        for (String ext : ignoredExtensions) {
            if (ext == null || ext.isBlank()) continue;
            String e = ext.trim().toLowerCase(Locale.ROOT);
            ignored.add(e.startsWith(".") ? e : "." + e);
        }
        String[] endings = ignored.toArray(new String[0]);
        Path root = dir.toPath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile)
                    .filter(p -> !endsWithAny(p.getFileName().toString(), endings))
                    .sorted(Comparator.comparing(p -> entryName(root, p)))
                    .toList();
        }
        File parent = zip.getAbsoluteFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            for (Path p : files) {
                out.putNextEntry(new ZipEntry(entryName(root, p)));
                Files.copy(p, out);
                out.closeEntry();
            }
        }
    }

    /** Zip entries always use '/', whatever the platform separator is. */
    private static String entryName(Path root, Path file) {
        return root.relativize(file).toString().replace(File.separatorChar, '/');
    }

    /** SHA-1 digest of the file's contents. */
    public static byte[] sha1(File f) throws IOException {
        try {
            return MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(f.toPath()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("SHA-1 indisponivel", e);
        }
    }

    /** Lowercase hex form of the bytes, e.g. {0x0a, 0xff} gives "0aff". */
    public static String toHex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }
}
