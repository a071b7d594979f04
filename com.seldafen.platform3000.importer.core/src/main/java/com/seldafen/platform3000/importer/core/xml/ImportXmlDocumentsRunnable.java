/*
 * Imports document files referenced in a parsed offer XML. For each listed document it finds the
 * file under baseDir, matches the offer to a stored property by source, source agency login and
 * original id, and uploads the file as a new document of that property through the remote document
 * manager. Documents are skipped, with at most a message on stderr, when the file is missing or
 * outside baseDir, the offer is absent or lacks identifying fields, or no stored property matches.
 * Lookup and upload errors stop the import.
 */
package com.seldafen.platform3000.importer.core.xml;

import com.seldafen.platform3000.model.OfferDocument;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyDocumentManager;
import com.seldafen.platform3000.model.xml.OfferFileParser;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.File;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ImportXmlDocumentsRunnable extends AbstractImportDocumentRunnable 
{
	/**
	 * Taken from the UI in the constructor; can be replaced with setDocumentManager before run.
	 */
	private IRemotePropertyDocumentManager documentManager =null;
	
	public ImportXmlDocumentsRunnable(InputStream inputFile,String dir) 
	{
		super(inputFile,dir);
		this.documentManager = Platform5000UI.getDefault().getPropertyDocumentManager();
	}

	public IRemotePropertyDocumentManager getDocumentManager() {
		return documentManager;
	}

	public void setDocumentManager(IRemotePropertyDocumentManager documentManager) {
		this.documentManager = documentManager;
	}

	@Override
	protected void importData(IProgressMonitor monitor,OfferFileParser parser) throws Exception
	{
		List<OfferDocument> documents = parser.getDocuments();
		// Replaces the open-ended task started in run with one unit per listed document. Skipped
		// documents never call worked.
		monitor.beginTask("Import dokumentów z pliku XML", documents.size());
		int total = documents.size();
		int count = 0;
		for(OfferDocument document:documents)
		{
			// Cancelling stops the loop quietly, and documents already uploaded stay uploaded.
			if(monitor.isCanceled())
				break;
			// The offer is looked up in the parsed file's property map by the document's property
			// id.
			Property property = parser.getProperties().get(document.getPropertyID());
			File f = new File(baseDir+"/"+document.getFilename());
			if(!isInsideBaseDir(f))
			{
				System.err.println("Brak dokumentu "+document.getFilename()+" !");
				continue;
			}
			if(!f.exists())
			{
				System.err.println("Brak dokumentu "+document.getFilename()+" !");
				continue;
			}
			if(property==null)
			{
				System.err.println("Brak oferty "+document.getPropertyID()+" !");
				continue;
			}
			// A missing original id is filled from the secondary id. This changes the parsed
			// property, so later documents of the same offer see the filled value.
			if(property.getOryginalId()==null ||"".equals(property.getOryginalId()))
			{
				property.setOryginalId(property.getSecondaryId());
			}
			// Without source, source agency login and original id the stored property cannot be
			// looked up, so the document is skipped with no message.
			if(property.getOfferSource()==null||"".equals(property.getOfferSource())|| 
					property.getSourceAgencyLogin()==null||"".equals(property.getSourceAgencyLogin())||
					property.getOryginalId()==null||"".equals(property.getOryginalId()))
				continue;
			Property byOryginalId = null;
			try {
				byOryginalId = getPropertiesDAO().getByOryginalId(property.getOfferSource(), property.getSourceAgencyLogin(), property.getOryginalId());
			} catch (PlatformDataException e) 
			{
				e.printStackTrace();
				throw e;
			}
			if(byOryginalId==null)
				continue;
			try 
			{
				// count grows before the upload, so it numbers attempted uploads: the third
				// attempt out of ten listed documents shows "(3 z 10)".
				count++;
				monitor.setTaskName("Import dokumentu "+document.getFilename()+"("+count+" z "+total+")");
				// Id 0 with the bare file name creates a new document. Only the comment, the type
				// and the id-data flag are copied from the XML entry.
				OfferDocument newDocument = new OfferDocument(0, f.getName());
				newDocument.setComment(document.getComment());
				newDocument.setDocumentType(document.getDocumentType());
				newDocument.setIdData(document.isIdData());
				documentManager.put(byOryginalId.getId(), f, newDocument);
				monitor.worked(1);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Makes both paths absolute and normalized and requires the file to lie strictly below
	 * baseDir. With baseDir "/data", the filename "../etc/x" gives "/etc/x" and is rejected, and
	 * an empty filename normalizes to "/data" itself and is rejected too. Paths that cannot be
	 * parsed count as outside.
	 */
	private boolean isInsideBaseDir(File f)
	{
		try
		{
			Path base = new File(baseDir+"/").toPath().toAbsolutePath().normalize();
			Path target = f.toPath().toAbsolutePath().normalize();
			return target.startsWith(base) && !target.equals(base);
		}
		catch (InvalidPathException e)
		{
			return false;
		}
	}

}
