/*
 * Static file helpers. convertXML applies an XSLT stylesheet to an XML file and writes indented
 * UTF-8 XML with a declaration to another file. It works on an in-memory copy of the input, which
 * stripNonValidXMLFile makes after removing the characters FormatUtils treats as invalid in XML.
 * isImage reports whether SWT can load a file as an image.
 */
package com.seldafen.platform3000.rcp.toolkit;

import com.seldafen.platform3000.model.utils.FormatUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.graphics.Image;

public final class FileTypeHelper {
	
	public static void convertXML(String inputFile, String outputFile, InputStream xslt) throws Exception {
		// The input is read before the output stream is opened, so an unreadable input throws a
		// RuntimeException before the output file is created or truncated.
		InputStream fis = stripNonValidXMLFile(inputFile);
		OutputStream fos = new FileOutputStream(outputFile);
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer(new StreamSource(xslt));
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			// The writer's charset matches the ENCODING property, so the written bytes agree with
			// the declaration.
			OutputStreamWriter writer = new OutputStreamWriter(fos, Charset.forName("UTF-8"));
		
			Result res = new StreamResult(writer);
			Source src = new StreamSource(fis);
			transformer.transform(src, res);
			// The flush pushes buffered characters into fos; the writer is never closed, so
			// closing fos in the finally block is what releases the file.
			writer.flush();
		} catch (Exception e) {
			throw e;
		} finally {
			// The nested finally closes fis even when closing fos throws.
			try {
				fos.close();
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		}
	}

	private static InputStream stripNonValidXMLFile(String file) {
		String fileToString = null;
		try {
			fileToString = FileUtils.readFileToString(new File(file));
			fileToString = FormatUtils.stripNonValidXMLCharacters(fileToString);
			// getBytes uses the platform default charset, the same charset that readFileToString
			// without an explicit charset uses for reading.
			return new ByteArrayInputStream(fileToString.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			// Propagates the read failure when the file cannot be read.
			throw new RuntimeException(e);
		}
	};

	/**
	 * Sprawdza czy plik jest plikiem graficznym.
	 * @param f plik.
	 * @return wartość true jeśli plik jest graficzny, false w przeciwnym przypadku.
	 */
	public static boolean isImage(File f){
	    if (!f.exists()){
	      return false;
	    }
	    Image img;
	    try {
	      // Fully loading the image is the test; it is disposed at once so no native resource is
	      // kept, and any load failure returns false.
	      img = new Image(null, f.getAbsolutePath());
	      img.dispose();
	      img = null;
	    } catch(Exception e){
	      e.printStackTrace();
	      return false;
	    }
	    return true;
	  }
}
