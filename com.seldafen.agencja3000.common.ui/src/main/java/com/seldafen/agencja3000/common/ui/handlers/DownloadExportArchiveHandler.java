/*
 * Saves the zip archive of a finished export from the export list to a local file chosen by the
 * user. execute checks the admin panel right and the export's status, then queues a save dialog on
 * the UI thread. Once a path is chosen and any overwrite is confirmed, a background job fetches
 * exports/ plus the file name over WebDAV and copies the stream into the file. The outcome is
 * shown in dialogs sent back to the UI thread, and the streams and the resource are closed after
 * each attempt.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.ExportListView;
import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.client.webdav.PlatformWebdavResource;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Export;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.io.IOUtils;
import org.apache.webdav.lib.WebdavResource;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Download archived export zip file
 *
 *
 */
public class DownloadExportArchiveHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL,Platform5000UI.getDefault().getAgentData())){
			MessageDialog.openError(Display.getDefault().getActiveShell(),"Błąd","Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		if(part instanceof ExportListView){
			ExportListView exportList = (ExportListView)part;
			// The viewer's selection is cast to IStructuredSelection without a check. An empty
			// selection yields a null first element, and then nothing happens.
			IStructuredSelection selection = (IStructuredSelection) exportList.getViewer().getSelection();
			if(selection.getFirstElement() instanceof Export){
				final Export export = (Export)selection.getFirstElement();
				// only exports that ended with an error or success have an archive
				if(export.getStatus()!=Export.STATUS_ERROR && export.getStatus()!=Export.STATUS_SUCCESS){
					MessageDialog.openWarning(Display.getDefault().getActiveShell(),"Archiwum eksportu","Archiwum eksportu można pobrać tylko dla zakończonych eksportów.");
					return null;
				}
				
				Display.getDefault().asyncExec(new Runnable(){

					public void run() {
						FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.SAVE);
				        dialog.setText("Zapisz archiwum eksportu");
				        dialog.setFileName(export.getFilename());
				        dialog.setFilterNames(new String[] {"Plik zip (*.zip)" });
				        dialog.setFilterExtensions(new String[] { "*.zip" });
	
				        final String filename = dialog.open();
				        // open returns null when the dialog is cancelled, which ends the flow
				        // here.
				        if(filename!=null && !"".equals(filename)){
				        	if(new File(filename).exists()){
				        		// Declining the overwrite returns without scheduling the job.
				        		if(!MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Plik istnieje", "Plik o podanej nazwie już istnieje, czy chcesz go nadpisać?")){
				        			return;
				        		}
				        	}
	
				        	Job saveFileJob = new Job("Zapisywanie pliku") {
				        		public IStatus run(IProgressMonitor monitor) {
				        			// IProgressMonitor.UNKNOWN gives an indeterminate progress bar.
				        			monitor.beginTask("Zapisywanie pliku", IProgressMonitor.UNKNOWN);
				        			WebdavResource res = null;
				        			InputStream in = null;
	
				        			// If fetching fails, the exception is printed and in stays
				        			// null. The target file is then not opened, and the error
				        			// dialog is shown.
				        			try {
				        				// The remote path is built from the same export file name
				        				// that was proposed in the save dialog.
				        				HttpURL url = Platform5000.getInstance().getDocumentHttpURL("exports/"+export.getFilename());
				        				res = new PlatformWebdavResource(url);
				        				in = res.getMethodData();
				        			}catch(Exception ex){
				        				ex.printStackTrace();
				        			}
	
				        			FileOutputStream out = null;
				        			try {
				        				// This exception only routes control into the catch below,
				        				// so a failed fetch shows the same error dialog as a
				        				// failed write.
				        				if(in==null){
				        					throw new IllegalStateException();
				        				}
				        				out = new FileOutputStream(filename);
	
				        				IOUtils.copy(in,out);
	
				        				// The job runs off the UI thread, and SWT dialogs must be
				        				// opened on it; syncExec also makes the job wait until the
				        				// dialog is closed.
				        				Display.getDefault().syncExec(new Runnable() { 
	
				        					public void run() {
				        						MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Archiwum eksportu", "Plik został zapisany.");
				        					}
				        				});
	
				        			}catch(Exception ex){
				        				ex.printStackTrace();
	
				        				Display.getDefault().syncExec(new Runnable() {
				        					public void run() {
				        						MessageDialog.openError(Display.getDefault().getActiveShell(), "Archiwum eksportu", "Nie udało się zapisać pliku.");
				        					}
				        				});
				        			}finally{
				        				// closeQuietly ignores null streams and close errors, so
				        				// this cleanup also works after a failed fetch, where in
				        				// or out was never set.
				        				IOUtils.closeQuietly(out);
				        				IOUtils.closeQuietly(in);
				        				if(res!=null){
				        					try {
				        						res.close();
				        					}catch(Exception ex){
				        						ex.printStackTrace();
				        					}
				        				}
				        			}
				        			monitor.done();
				        			// OK is returned after a failure as well; the failure is
				        			// reported only through the error dialog.
				        			return Status.OK_STATUS;
				        		}
				        	};
				        	// setUser(true) marks the job as started by the user, so its progress
				        	// is shown to them. INTERACTIVE is the highest scheduling priority for
				        	// jobs.
				        	saveFileJob.setUser(true);
				        	saveFileJob.setPriority(Job.INTERACTIVE);
				        	saveFileJob.schedule();

				        }
					}

				});
			}
		}

		return null;
	}
}
