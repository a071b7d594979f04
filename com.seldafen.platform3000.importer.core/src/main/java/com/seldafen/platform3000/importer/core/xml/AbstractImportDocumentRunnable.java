/*
 * Base for import tasks that report progress. run parses the input stream into an OfferFileParser
 * set up with offer types and with translating dictionary and location services, then passes the
 * parsed parser to the subclass's importData. Subclasses use input, baseDir and propertiesDAO as
 * shared protected state. The DAO defaults to the UI's property DAO and can be replaced with
 * setPropertiesDAO before run.
 */
package com.seldafen.platform3000.importer.core.xml;

import com.seldafen.platform3000.importer.core.file.TranslateDictionaryManager;
import com.seldafen.platform3000.importer.core.file.TranslateLocationDAO;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.xml.OfferFileParser;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.xml.sax.SAXException;

public abstract class AbstractImportDocumentRunnable implements IRunnableWithProgress 
{
	/**
	 * Read by the OfferFileParser during run.
	 */
	protected  InputStream input = null;
	/**
	 * Directory against which subclasses resolve the file names listed in the XML; empty by
	 * default.
	 */
	protected String baseDir = "";
	protected IPropertiesDAO propertiesDAO = null;

	public AbstractImportDocumentRunnable(InputStream inputFile,String dir) 
	{
		super();
		this.input = inputFile;
		this.baseDir = dir;
		// Read from the UI singleton in the constructor, so Platform5000UI.getDefault() must
		// already be available when the runnable is created.
		this.propertiesDAO = Platform5000UI.getDefault().getPropertyDAO();
	}

	public String getBaseDir() {
		return baseDir;
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public IPropertiesDAO getPropertiesDAO() {
		return propertiesDAO;
	}

	public void setPropertiesDAO(IPropertiesDAO propertiesDAO) {
		this.propertiesDAO = propertiesDAO;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
	{
		// Exceptions from parsing or importData are printed and rethrown wrapped in an
		// InvocationTargetException, and monitor.done() is skipped on failure.
		try
		{
			// The total is unknown before parsing, and importData may call beginTask again with a
			// real count.
			monitor.beginTask("Parsowanie XML przed wgrywaniem plików",IProgressMonitor.UNKNOWN);
			OfferFileParser parser;
			parser = new OfferFileParser(input);
			parser.setTypes(Platform5000UI.getDefault().getOfferTypes());
			TranslateDictionaryManager dictionaryManager = new TranslateDictionaryManager(Platform5000UI.getDefault().getDictionaryManagerService());
			parser.setDictionary(dictionaryManager);
			TranslateLocationDAO locationDAO = new TranslateLocationDAO(Platform5000UI.getDefault().getLocationDAO());
			parser.setLocationService(locationDAO);
			// The whole file is parsed before importData runs, so a malformed file fails with
			// SAXException before any data is imported.
			parser.parse();
			importData(monitor,parser);
			monitor.done();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
			throw new InvocationTargetException(e);
		}
		catch (InterruptedException e)
		{
			// Cancellation is passed on unwrapped and unprinted, unlike every other failure.
			throw e;
		}
		catch (Exception e)
	    {
			e.printStackTrace();
			throw new InvocationTargetException(e);
	    }
		
	}

	/**
	 * Called only after parse() has succeeded; anything it throws is printed and rethrown by run.
	 */
	protected abstract void importData(IProgressMonitor monitor,
			OfferFileParser parser) throws Exception;
	
	
	
}
