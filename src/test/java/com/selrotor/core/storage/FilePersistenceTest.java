/*
 * Tests FilePersistence over a real temporary file with Java serialization: a round trip of a
 * list, plus the errors for a missing file, a null object and corrupt bytes.
 */
package com.selrotor.core.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.selrotor.core.io.FileWrapper;
import com.selrotor.core.util.SerializeException;
import com.selrotor.core.util.SerializeUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilePersistenceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesReadsAndDeletesAnObject() throws Exception {
        File file = new File(folder.getRoot(), "list.bin");
        FilePersistence<ArrayList<String>> persistence =
                new FilePersistence<>(new FileWrapper(file), new SerializeUtility<ArrayList<String>>());
        // ArrayList is used because SerializeUtility needs a Serializable object.
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));

        persistence.save(list);
        assertEquals(list, persistence.read());
        // The saved timestamp equals the file's own modification time.
        assertEquals(file.lastModified(), persistence.lastSavedTimestamp());

        persistence.delete();
        assertFalse(file.exists());
    }

    @Test
    public void errorPaths() throws Exception {
        File file = new File(folder.getRoot(), "missing.bin");
        FilePersistence<String> persistence =
                new FilePersistence<>(new FileWrapper(file), new SerializeUtility<String>());

        FileNotFoundException missing = assertThrows(FileNotFoundException.class, persistence::read);
        // The message ends with the file path, as FileWrapper.readBytes builds it.
        assertTrue(missing.getMessage().endsWith(file.getPath()));
        // Saving null throws before the file is ever created, as the next check confirms.
        assertThrows(NullPointerException.class, () -> persistence.save(null));
        assertFalse(file.exists());

        // The bytes 1, 2, 3 are not a valid object stream, so read fails with SerializeException
        // instead of returning a value.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        assertThrows(SerializeException.class, persistence::read);
    }
}
