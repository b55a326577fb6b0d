/*
 * Checks that normalizePath turns backslashes into slashes and drops leading slashes and ".", ".."
 * and empty segments, so a joined upload path stays inside its folder. It also checks that
 * getUniqueFilePath and getAvailablePath add " (n)" with the first unused n.
 */
package com.pelnemex.common.file;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class FileUtilsTest {

    @Test
    public void anUploadedRelativePathCannotLeaveTheSaveFolder() {
        // ".." is dropped rather than stepping back: "b\..\" keeps b, so the result is
        // "a/b/c.txt", not "a/c.txt".
        assertEquals("a/b/c.txt", FileUtils.normalizePath("../a/./b\\..\\c.txt"));
        assertEquals("/sd/Upload/a/b/c.txt", FileUtils.joinPath("/sd/Upload/", FileUtils.normalizePath("/../../a/b//c.txt")));
    }

    @Test
    public void aTakenNameGetsTheFirstFreeNumber() throws Exception {
        File dir = Files.createTempDirectory("upload").toFile();
        File taken = new File(dir, "photo.jpg");
        assertEquals(taken.getAbsolutePath(), FileUtils.getUniqueFilePath(taken));
        taken.createNewFile();
        new File(dir, "photo (1).jpg").createNewFile();
        // photo.jpg and photo (1).jpg both exist, so 2 is the first free number, placed before the
        // extension; a name without an extension gets the suffix at its end.
        assertEquals(new File(dir, "photo (2).jpg").getAbsolutePath(), FileUtils.getUniqueFilePath(taken));
        new File(dir, "notes").createNewFile();
        assertEquals(new File(dir, "notes (1)").getAbsolutePath(), FileUtils.getAvailablePath(new File(dir, "notes")));
    }
}
