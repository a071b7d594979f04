package com.seldafen.platform3000.rcp.client.cache;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializes objects to a file and restores them
 */
public class FilePersistance {

    /**
     * The method that handles the serialization
     */
    public static void store(Object obj, String fileName) {
        // An existing file is overwritten. Failures are only printed, so the caller cannot tell
        // whether the file was written.
        FileOutputStream fos = null;
        try {
            // Open or create the output stream for the file that the object
            // is persisted to
            fos = new FileOutputStream(fileName);

            // Once the file is open, create an ObjectOutputStream object to
            // enable the object to be persisted to a stream
            // Pass ObjectOutputStream object the output stream instance
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            // Write the object out
            oos.writeObject(obj);

            // Close the stream
            oos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing fos releases the file even if writing failed; errors on close are ignored.
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * This method handles getting an object from a file
     */
    public static Object restore(String fileName) {
        // Create a reference for the object to be restored
        Object deserialized = null;

        FileInputStream fis = null;
        // Returns null when the file is missing, unreadable or names an unknown class, which looks
        // the same as a stored null.
        try {
            // The steps involved in de-serialization an object are virtually
            // the opposite of those involved with serialization
            fis = new FileInputStream(fileName);

            // Pass the FileInputStream object to the ObjectInputStream object
            ObjectInputStream ois = new ObjectInputStream(fis);

            // Use the readObject() method to read back the persisted data
            deserialized = ois.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing fis releases the file even if reading failed; errors on close are ignored.
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                }
        }

        // Return the restored object
        return deserialized;
    }
}
