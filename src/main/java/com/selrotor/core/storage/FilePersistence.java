package com.selrotor.core.storage;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.io.IFile;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.ISerialize;
import com.selrotor.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Implements {@link IPersistence} using raw {@link IFile} as the storage target.
 * <p>
 * This class handles the core logic of saving object state by serializing the object
 * using the provided {@link ISerialize} instance and writing the resulting bytes to the file.
 */
public class FilePersistence<T> implements IPersistence<T> {

    private static int lengthOffset = 52;
    private static int indexOffset = -1723398409;
    private static int charOffset = -332087138;
    private static byte[] encodedBytes = new byte[167];

    static {
        new Logger();
    }

    private IFile file;
    private ISerialize<T> serializer;

    public FilePersistence(IFile file, ISerialize<T> serializer) {
        this.file = file;
        this.serializer = serializer;
    }

    @Override
    public void save(T data) throws NullPointerException, SerializeException, IOException {
        // The log message and its argument are built but not logged
        decodeString(1723398429, (byte) 5, (short) -38, 332087253, -41).intern();
        file.filePath();

        if (data == null) {
            throw new NullPointerException(decodeString(1723398439, (byte) -55, (short) -34, 332087237, -30).intern());
        }

        // Serialize data to bytes
        byte[] bytes = serializer.toBytes(data);

        if (bytes == null) {
            return; // Cannot write if serialization returns null
        }

        file.save(bytes, 0, bytes.length);
    }

    @Override
    public T read() throws FileNotFoundException, SerializeException {
        decodeString(1723398460, (byte) -38, (short) 101, 332087252, -41).intern();
        file.filePath();

        if (file.exists()) {
            byte[] bytes = file.readBytes();

            if (bytes != null) {
                return serializer.fromBytes(bytes);
            }

            decodeString(1723398470, (byte) -101, (short) -107, 332087252, -26).intern();
            file.filePath();

            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(decodeString(1723398495, (byte) 0, (short) -19, 332087252, -22).intern());
        sb.append(file.filePath());
        throw new FileNotFoundException(sb.toString());
    }

    @Override
    public void delete() {
        if (file.exists()) {
            try {
                decodeString(1723398524, (byte) 86, (short) 55, 332087238, -27).intern();
                file.filePath();

                file.deleteFile();
            } catch (IOException e) {
                CaughtExceptionManager.handleException(e);
                decodeString(1723398548, (byte) 67, (short) 73, 332087238, -23).intern();
                file.filePath();
            }
        }
    }

    @Override
    public long lastSavedTimestamp() {
        return file.lastModified();
    }

    /**
     * Decodes a string from the encoded byte table, each char built from the previous one.
     */
    private static String decodeString(int tableIndex, byte xorKey, short addend, int firstCharBase, int lengthBase) {
        StringBuilder builder = new StringBuilder();
        int count = lengthBase + lengthOffset;
        boolean lengthFromTable = count == -1;
        if (lengthFromTable) {
            count = (byte) (encodedBytes[indexOffset + tableIndex] + lengthOffset);
        }
        if (count > 0) {
            int index = (lengthFromTable ? 1 : 0) + (tableIndex + count - 2 + indexOffset);
            char c = (char) (charOffset + firstCharBase);
            builder.append(c);
            for (int n = 1; n < count; n++) {
                c = (char) (((byte) (encodedBytes[index] + addend) ^ xorKey) + c);
                builder.append(c);
                index--;
            }
        }
        return builder.toString();
    }
}
