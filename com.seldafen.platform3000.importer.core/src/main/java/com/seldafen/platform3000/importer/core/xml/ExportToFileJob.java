/*
 * Eclipse job that exports all property headers, the selected requests and the agency data as XML
 * into a one-entry zip held in memory, then encrypts that zip with the agency secret key into a
 * file the user picks. run gets the file name, fills inputSource through fillExportData, then
 * calls createOutput, which streams SAX-generated XML into the zip. Subclasses can change the
 * content through the createInputSource, createDocumentReader and getSecretKey hooks. Results and
 * errors appear in message dialogs only for user jobs.
 */
package com.seldafen.platform3000.importer.core.xml;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.utils.PlatformEncrypter;
import com.seldafen.platform3000.model.xml.PlatformDocumentInputSource;
import com.seldafen.platform3000.model.xml.PlatformDocumentReader;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.PropertyDAO;
import com.seldafen.platform3000.rcp.client.RequestDAO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class ExportToFileJob extends Job
{
	protected final Log log = LogFactory.getLog(this.getClass());

	/**
	 * Null or empty until getExportFileName fills it from the save dialog. It stays null if the
	 * user cancels or declines to overwrite.
	 */
	protected String exportFileName;
	protected Agency agency;
	/**
	 * Built in fillExportData and read by createXML and the success dialog, so fillExportData has
	 * to run before createOutput.
	 */
	protected PlatformDocumentInputSource inputSource ;
	
	protected PropertyDAO propertiesDao;
	protected RequestDAO requestDao;
	
	public ExportToFileJob()
	{
		super("Eksport ofert do pliku!");
		setName("Eksport danych");
		setPriority ( Job.LONG );
		setUser(true);
	}
	public ExportToFileJob(String name) {
		super(name);
		setPriority ( Job.LONG );
		setUser(true);
	}


	@Override
	protected IStatus run(IProgressMonitor monitor) {

		monitor.beginTask("Eksport ofert do pliku",IProgressMonitor.UNKNOWN);
		if(monitor.isCanceled())
			return Status.CANCEL_STATUS;
		// getExportFileName may block on a dialog, and a null result ends the job with
		// CANCEL_STATUS.
		if(getExportFileName()!=null)
		{
			monitor.setTaskName("Konfiguracja danych do eksportu");
			fillExportData(monitor);
			try
			{
				// false means the monitor was cancelled after the zip entry was opened, and no
				// file is written in that case.
				if(!createOutput(monitor))
					return Status.CANCEL_STATUS;
				if(isUser())
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run() {
						MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Plik backup-u", "Zapisałem plik z danymi ofert. "+inputSource.getPropertyList().size()+" ofert");
					}
				});
				monitor.done();
				return Status.OK_STATUS;
			}
			catch (final Exception e)
			{
				// Any failure from createOutput, including the RuntimeException from createXML,
				// shows this dialog. The method then falls through to CANCEL_STATUS, not to an
				// error status.
				if(isUser())
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run() {
						MessageDialog.openError(Display.getDefault().getActiveShell(), "Eksport danych", "Bład zapisywania pliku z backup-em danych!");
					}
				});
			}
		}
		return Status.CANCEL_STATUS;
	}
	
	protected void fillExportData(IProgressMonitor monitor) 
	{
		File exportFile = new File(getExportFileName());
		log.debug("Eksport ofert do pliku " + getExportFileName());
		// createInputSource is a hook, so a subclass can supply a different source.
		inputSource = createInputSource();
		propertiesDao = Platform5000UI.getDefault().getPropertyDAO();
		requestDao = Platform5000UI.getDefault().getRequestDAO();
		inputSource.setPropertiesDAO(propertiesDao);
		monitor.setTaskName("Wybranie ofert do eksportu ");
		inputSource.setPropertyList(propertiesDao.getHeaders());
		monitor.setTaskName("Wybranie kontrahentów do eksportu ");
		List<Request> requests= new ArrayList<Request>();
		// Only requests that have a customer without an address are exported. For each of them the
		// full record is fetched by id, and the header itself is used if that lookup throws
		// PlatformException. Requests with no customer, or with an address, are skipped.
		for(Request request:requestDao.getHeaders())
		{
			if(request.getCustomer()!=null && request.getCustomer().getAddress()==null)
			{
				try
				{
					requests.add(requestDao.getById(request.getId()));
				} catch (PlatformException e)
				{
					requests.add(request);
				}
			}
		}
		inputSource.setRequestList(requests);
		monitor.setTaskName("Wybranie danych agencji");
		inputSource.setAgencyData(getAgency());
		
	}
	protected boolean createOutput(IProgressMonitor monitor) throws Exception
	{
		try
		{
			log.debug("Utworzenie szyfrowanego wyjścia dla danych");
			// The whole zip is built in memory so the encrypter gets the finished archive as one
			// input stream. Memory use therefore grows with the size of the export.
			ByteArrayOutputStream out = new ByteArrayOutputStream();;
			ZipOutputStream zip = new ZipOutputStream(out);

			zip.putNextEntry(new ZipEntry("oferty.xml"));

			monitor.setTaskName("Zapisywanie pliku z danymi ofert");
			if(monitor.isCanceled())
				return false;
			// createXML closes its writer and with it the zip stream, which finishes the archive,
			// so the close call that follows has nothing left to write.
			createXML(zip);
			zip.close();
			
			InputStream in = new ByteArrayInputStream(out.toByteArray());
			OutputStream os = new FileOutputStream(new File(getExportFileName()));
			try
			{
				// The key comes from getSecretKey, and the encrypted bytes go straight to the
				// export file.
				PlatformEncrypter enc = new PlatformEncrypter(getSecretKey());
				enc.encrypt(in, os);
			}
			finally
			{
				// The file stream is closed even if encryption fails, and any bytes already
				// written stay in the file.
				os.close();
			}
			return true;
		} catch (FileNotFoundException e) 
		{
			// The original cause is only logged and is replaced by a generic Exception for run.
			log.error("Błąd zpaisywania pliku z bakup-em!. ", e);
			throw new Exception("Błąd zapisywania pliku z danymi ofert!");
		} catch (IOException e) 
		{
			log.error("Błąd zpaisywania pliku z bakup-em!. ", e);
			throw new Exception("Błąd zapisywania pliku z danymi ofert!");
		}		
	}
	
	protected String getExportFileName() 
	{
		// The dialog appears only when no name is set, so a name that is already set skips it.
		if(exportFileName==null ||exportFileName.length()==0)	 
		{
			Runnable runnable = new Runnable()
			{
				@Override
				public void run() 
				{
					FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell(),SWT.SAVE);
					dialog.setFilterNames(new String[] {"Plik backupu programu Agencja3000", "Wszystkie pliki (*.*)" });
					dialog.setFilterExtensions(new String[] {"*.a3k", "*.*"}); //Windows wild cards
					dialog.setFileName("AgencjaNET.a3k");
					exportFileName = dialog.open();
					if(exportFileName!=null)
					{
						File nf = new File(exportFileName);
						// If the chosen file exists and the user declines to overwrite it, the
						// name is reset to null, which makes run cancel.
						if(nf.exists() && !MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "plik istnieje", "Plik "+nf.getName()+" już istnieje. Czy chcesz go nadpisać?"))
							exportFileName = null;
					}
				}
			};
			// SWT widgets must be created on the UI thread, so syncExec runs the dialog there
			// while the job thread waits for it to close.
			Display.getDefault().syncExec(runnable);
		}
		return exportFileName;
	}


	
	protected String getSecretKey() 
	{
		// Override this to encrypt with a different key; by default the agency's own secret key is
		// used.
		return getAgency().getSecretKey();
	}
	
	protected Agency getAgency()
	{
		// Loaded from the UI once and cached. A null result is fetched again on the next call.
		if(agency==null)
		{
			agency = Platform5000UI.getDefault().getAgencyData();
		}
		return agency;
	}

	protected void createXML(OutputStream out)
	{
		try
		{
			log.debug("Transformacja danych na format XML");
		    // With no stylesheet this transformer only serializes the SAX events produced by the
		    // reader.
		    TransformerFactory factory = TransformerFactory.newInstance();
		    Transformer transformer = factory.newTransformer();
		    
		    transformer.setOutputProperty("encoding","UTF-8");
		    transformer.setOutputProperty("method","xml");
		    transformer.setOutputProperty("indent","yes");
		    transformer.setOutputProperty("omit-xml-declaration","no");
		    
		    // The PlatformDocumentReader works as the XMLReader that turns inputSource's data into
		    // SAX events.
		    Source src = new SAXSource(createDocumentReader(),inputSource);
		    
		    OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
		    Result res = new StreamResult(writer);
		    transformer.transform(src, res);
		    // Closing the writer flushes buffered characters and closes the underlying stream.
		    writer.close();
		} 
		catch (Exception e)
		{
			// Errors are logged and rethrown so that createOutput does not encrypt an incomplete
			// archive; run shows the error.
			e.printStackTrace();
			log.error("Błąd transformacji pliku!",e);
			throw new RuntimeException(e);
	    }
	}

	protected PlatformDocumentInputSource createInputSource() 
	{
		return new PlatformDocumentInputSource();
	}
	protected PlatformDocumentReader createDocumentReader() 
	{
		// Export type with identification, customer and request data shown and labels hidden;
		// override to change what the export contains.
		PlatformDocumentReader reader = new PlatformDocumentReader("export");
		//show elements or not
		reader.setShowIdentificationData(true);
		reader.setShowCustomerData(true);
		reader.setShowRequest(true);
		reader.setShowLabel(false);
		return reader;
	}

}
