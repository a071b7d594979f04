/*
 * Uploads one video to YouTube as a background job in three phases: authorization through
 * YouTubeUploadVideoApi, sending the file while MonitorSendStatusWriter feeds progress into the
 * monitor, and polling until the upload is verified. On success the resulting URL is written into
 * the VideoEditTab passed in, and an information dialog is shown. Each phase catches its own
 * failure, shows an error dialog on the UI thread and rethrows, so no later phase runs after an
 * earlier one fails.
 */
package com.seldafen.agencja3000.video.actions;

import com.seldafen.agencja3000.video.YouTubeVideo;
import com.seldafen.agencja3000.video.views.tabs.VideoEditTab;
import com.seldafen.agencja3000.video.youtube.YouTubeUploadVideoApi;
import com.seldafen.platform3000.rcp.toolkit.actions.InterruptableJob;
import com.seldafen.platform3000.rcp.toolkit.events.MonitorSendStatusWriter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class YouTubeUploadJob extends InterruptableJob {

	private YouTubeVideo video;
	private VideoEditTab editTab;
	
	public YouTubeUploadJob(YouTubeVideo video, VideoEditTab editTab) {
		super("Wysyłanie filmu do YouTube");
		// As a user job with interactive priority, the platform shows its progress to the user and
		// schedules it ahead of ordinary background jobs.
		setUser(true);
		setPriority(Job.INTERACTIVE);
		this.video = video;
		this.editTab = editTab;
	}

	@Override
	protected void interruptablePart(IProgressMonitor monitor) throws Exception {
		
		monitor.beginTask("Wysyłanie filmu do YouTube", 103);
		
		YouTubeUploadVideoApi youtube = new YouTubeUploadVideoApi(video);
		
		
	    monitor.beginTask("Autoryzacja użytkownika w serwisie YouTube", IProgressMonitor.UNKNOWN);
	    try {
	    	youtube.authorization();
		    monitor.worked(1);
	    } catch (Exception e) {
	    	// Dialogs must open on the UI thread. syncExec blocks this job thread until the user
	    	// closes the dialog, and only then is the exception rethrown.
	    	Display.getDefault().syncExec(new Runnable() {
	    		public void run() {
	    			MessageDialog.openError(Display.getDefault().getActiveShell() , 
	    					"Autoryzacja w YouTube", "Autoryzacja w serwisie YouTube nie powiodła się!");	    			
	    		}
	    	});
	    	throw e;
	    }
	    
		monitor.beginTask("Wysyłanie pliku z filmem do serwisu YouTube", 100);
	    try {
	    	youtube.uploadVideo(new MonitorSendStatusWriter(monitor, "Wysyłanie filmu do YouTube, "));
	    } catch (Exception e) {
	    	Display.getDefault().syncExec(new Runnable() {
	    		public void run() {
	    			MessageDialog.openError(Display.getDefault().getActiveShell()
	    					, "Wysyłanie filmu", "Wysyłanie pliku z filmem na serwis YouTube nie powiodło się!");	    			
	    		}
	    	});
	    	e.printStackTrace();
	    	throw e;
	    }
	    
	    monitor.beginTask("Weryfikacja filmu w serwisie YouTube", IProgressMonitor.UNKNOWN);
	    try {
	      // Busy-polls with no pause until the check returns true. An exception from the check
	      // ends the loop, and the catch below shows that exception's own message.
	      while (!youtube.uploadedVideoStateVerified()) {
	      }
	      updateMovieUrl(youtube.getUploadedVideoUrl());
	      monitor.worked(1);
	      Display.getDefault().syncExec(new Runnable() {
	    	  	public void run() {
	    	  		MessageDialog.openInformation(Display.getDefault().getActiveShell(),
	    	  				"Weryfikacja filmu", "Film został poprawnie przesłany do YouTube.");
	    	  	}
	      });
	      monitor.done();
	    } catch (Exception e) {
	    	Display.getDefault().syncExec(new Runnable() {
	    		public void run() {
	    			MessageDialog.openError(Display.getDefault().getActiveShell()
	    					, "Weryfikacja filmu", e.getMessage());	    			
	    		}
	    	});
	    	throw e;
	    }

	}

	private void updateMovieUrl(String movieUrl) {

		editTab.setMovieUrlText(movieUrl);
		
	}

}
