/*
 * Wraps a file stream so that bulk reads report progress: after each array read that returns data,
 * it adds the byte count to a running total and passes the file length and that total to the
 * status writer. For a 10000-byte file read in 4096-byte chunks, the writer sees 4096, 8192, then
 * 10000.
 */
package com.seldafen.agencja3000.video.youtube;

import com.seldafen.platform3000.model.utils.SendStatusWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class CustomFileInputStream extends FileInputStream {

    private SendStatusWriter statusWriter;
    /**
     * Taken once at construction from File.length().
     */
    private long contentLength;
    private long contentRead;

    public CustomFileInputStream(File file, SendStatusWriter statusWriter) throws FileNotFoundException {
        super(file);
        this.statusWriter = statusWriter;
        this.contentLength = file.length();
    }

    @Override
    public int read(byte[] b) throws IOException {
        int i = super.read(b);
        logBytesRead(i);
        return i;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int i = super.read(b, off, len);
        logBytesRead(i);
        return i;
    }

    private void logBytesRead(int bytes) {
        if (statusWriter == null) {
            return;
        }
        // End of stream (-1) and empty reads leave the total unchanged.
        if (bytes <= 0) {
            return;
        }

        contentRead += bytes;
        statusWriter.write(contentLength, contentRead);
    }

}
