/*
 * Turns send progress into Eclipse progress monitor updates. Byte counts become whole-percent work
 * ticks, and task names are shown on the display thread with an optional prefix.
 */
package com.seldafen.platform3000.rcp.toolkit.events;

import com.seldafen.platform3000.model.utils.SendStatusWriter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

public class MonitorSendStatusWriter extends SendStatusWriter {
	private IProgressMonitor monitor;
	private String prefix;
	
	private int percent;

	public MonitorSendStatusWriter(IProgressMonitor monitor, String string){
		this.monitor = monitor;
		prefix = string;
		
	}	
	
	public MonitorSendStatusWriter(IProgressMonitor monitor){
		this.monitor = monitor;
	}
	

	public void write(long contentLength, long contentRead){
		super.write(contentLength, contentRead);
		
		// Integer percent, truncated: 250 of 1000 bytes gives 25, so if 10 was already reported,
		// the monitor gets worked(15) and percent becomes 25.
		int readPercent = (int)(((contentRead) * 100) / (contentLength));
		// worked() takes increments, so only a rise is reported; percent holds the total already
		// passed to the monitor.
		if(readPercent > percent){
			monitor.worked(readPercent - percent);
			percent = readPercent;
		}
	}


	public void write(final String taskName){
		Display.getDefault().asyncExec(new Runnable(){
			public void run(){
				// The check runs when the queued runnable executes, not when write is called.
				if(monitor != null && !monitor.isCanceled()){
					monitor.setTaskName((prefix != null ? prefix : "") + taskName);				
				}					
			}
		});
	}
}
