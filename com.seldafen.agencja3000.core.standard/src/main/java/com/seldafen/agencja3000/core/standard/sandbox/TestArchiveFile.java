/*
 * Copies the XML and text entries of one zip archive into a new archive, then adds an index.txt
 * that lists every source entry with its size and time, whether or not it was copied. Entries are
 * read in order from a ZipInputStream and streamed straight into a ZipOutputStream, while a
 * StringBuffer collects the table rows. The index is written last, through a UTF-8 writer whose
 * close also finishes the archive.
 */
package com.seldafen.agencja3000.core.standard.sandbox;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class TestArchiveFile {

  public static void archiveUploadedFile(String fileName, String archiveFileName) {

    InputStream input = null;
    ZipInputStream zis = null;
    ZipOutputStream out = null;
    try {
      input = new FileInputStream(fileName);

      zis = new ZipInputStream(input);
      out = new ZipOutputStream(new FileOutputStream(archiveFileName));
      StringBuffer buffer = new StringBuffer();
      buffer.append("Lista plików wysłanych razem z eksportem\n");
      buffer.append("-----------------------------------------------------\n\n");
      buffer.append("+------------------------------------------+---------------+------------------+\n");
      buffer.append("| Nazwa pliku                              | Rozmiar       | Data pliku       |\n");
      buffer.append("+------------------------------------------+---------------+------------------+\n");

      ZipEntry entry = zis.getNextEntry();
      while (entry != null) {

        // The match is on the lowercased end of the name, so Data.XML is copied. Skipped entries
        // still get a row in the index.
        if (entry.getName().toLowerCase().endsWith("xml") || entry.getName().toLowerCase().endsWith("txt")) {
          ZipEntry ze = new ZipEntry(entry.getName());
          out.putNextEntry(ze);
          // Copies just the current entry, because the zip input stream reports end of data at the
          // entry boundary.
          IOUtils.copy(zis, out);
          out.closeEntry();
        }
        // The name is left-aligned in 40 characters and the size is in whole kilobytes, so 2047
        // bytes prints as 1. A size the stream does not yet know is -1, which divides to 0.
        buffer.append(String.format("| %1$-40s | %2$10d kB | %3$tY-%3$tm-%3$td %3$tH:%3$tM |\n", entry.getName(), entry.getSize()/1024, new Date(entry.getTime()) ));
        entry = zis.getNextEntry();
      }

      buffer.append("+------------------------------------------+---------------+------------------+\n");
      // If the source held its own index.txt, that entry was already copied, so a second entry
      // with the same name makes putNextEntry throw a ZipException, which the IOException handler
      // prints.
      out.putNextEntry(new ZipEntry("index.txt"));
      // Uses UTF-8. Closing the writer also closes and finishes the
      // archive.
      OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
      writer.write(buffer.toString());
      writer.close();
      input.close();
      zis.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      IOUtils.closeQuietly(zis);
      IOUtils.closeQuietly(input);
      IOUtils.closeQuietly(out);
    }

  }

  public static void main(String[] args) {
    archiveUploadedFile("/home/example/tmp/upload/test/test.zip", "/home/example/tmp/upload/test/archive.zip");

  }

}
