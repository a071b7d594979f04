/*
 * Applies an XSLT stylesheet from a local directory to an XML file and writes the UTF-8 result to
 * another file, printing each stylesheet it loads. An anonymous URIResolver serves include and
 * import references by opening the files itself. Every stream the resolver opens is kept in
 * includeStreams and closed in the outer finally. The main input, output and stylesheet streams
 * are closed by try-with-resources.
 */
package com.seldafen.platform3000.importer.core.sandbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XsltTransformTest {

	/**
	 * Any exception, from opening files to the transform itself, is printed, and "done" is printed
	 * only when run returns normally.
	 */
	public static void main(String[] args) {
		try {
			new XsltTransformTest().run();
			System.out.println("done");
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void run() throws Exception {
		
		String catalogLocation = "/home/user/Workspaces/Agencja3000/Prod/agencja3k.server/war/WEB-INF";
		File xslt = new File(catalogLocation+"/xslts/agencja3000_to_otodom.xslt");
		// The resolver adds the streams it opens here. The transformer reads them after resolve
		// returns, so they are closed only in the finally.
		List<InputStream> includeStreams = new ArrayList<InputStream>();
		try (InputStream input = new FileInputStream("/home/user/Pobrane/oryginal_platform.xml");
				OutputStream out = new FileOutputStream("/home/user/Pobrane/output_otodom_nowy.xml");
				InputStream xsltStream = new FileInputStream(xslt)) {
		System.out.println("load: "+xslt.getAbsolutePath());
		
		TransformerFactory factory = TransformerFactory.newInstance();
		
		//obsluga include
		factory.setURIResolver(new URIResolver() {
			
			@Override
			public Source resolve(String href, String base) throws TransformerException {
			
				try {
					InputStream xslStream = new FileInputStream( base.replace("file://", "") + "/" + href );
					includeStreams.add(xslStream);
					System.out.println("load: "+base.replace("file://", "") + "/" + href);
					// The system id is the catalog directory, not the included file, so nested
					// includes resolve against that same directory.
					return new StreamSource(xslStream,catalogLocation);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					try {
						InputStream xslStream = new FileInputStream( href.replace("file://", "") );
						includeStreams.add(xslStream);
						System.out.println("load: "+ href.replace("file://", "") );
						return new StreamSource(xslStream,catalogLocation);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					// Returning null tells the processor to resolve the URI by its own default
					// means.
					return null;
				}
			}
		});
		
		try (OutputStreamWriter writer = new OutputStreamWriter(out,Charset.forName("UTF-8"))) {
		Result res = new StreamResult(writer);
		Source src = new StreamSource(input);
		
		// The main stylesheet also gets catalogLocation as its system id, so its relative includes
		// reach the resolver with that directory as base.
		Transformer transformer = factory.newTransformer(
				new StreamSource(xsltStream, catalogLocation) );
		// The writer's UTF-8 charset matches this declared encoding, so the bytes agree with the
		// XML declaration that is written.
		transformer.setOutputProperty("encoding","UTF-8");
    	transformer.setOutputProperty("method","xml");
    	transformer.setOutputProperty("indent","yes");
    	transformer.setOutputProperty("omit-xml-declaration","no");
		transformer.transform(src, res);
		}
		} finally {
			for (InputStream includeStream : includeStreams) {
				includeStream.close();
			}
		}
	}
}
