/*
 * Rewrites one XML file line by line into a new UTF-8 file, expanding each self-closing tag into
 * an opening and a closing tag and leaving all other text as it is. Any failure is only printed.
 */
package com.seldafen.agencja3000.core.standard.sandbox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ZipExtraction {

  public static void main(String[] args) {

    try {
      FileInputStream in = new FileInputStream("/home/example/tmp/xml-spec/oferty-eksport.xml");
      InputStreamReader isr = new InputStreamReader(in, "UTF-8");
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
          new FileOutputStream("/home/example/tmp/xml-spec/oferty-convert.xml"), "UTF-8"));
      BufferedReader reader = new BufferedReader(isr);
      String s = null;
      // expand self-closing tags into an opening and a closing tag
      while ((s = reader.readLine()) != null) {
        // Group 1 captures the tag name and group 2 the attributes, so <item id="7"/> becomes
        // <item id="7"></item>. A tag split across lines is not matched, because each line is
        // handled alone. readLine strips line ends, which is why a newline is appended.
        writer.write(s.replaceAll("<([a-z,A-Z,0-9]+)( *[^>]*)/>", "<$1$2></$1>") + "\n");
      }

      writer.flush();
      reader.close();
      writer.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

}
