/*
 * Eclipse job that runs the subclass's interruptablePart on a separate thread, so the job can stop
 * the work when the progress monitor reports cancellation. run checks the worker every
 * millisecond. It returns OK if the work finished without an exception, and CANCEL if the work
 * threw, was stopped, or the waiting thread was interrupted.
 */
package com.seldafen.platform3000.rcp.toolkit.actions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class InterruptableJob extends Job {
	
	private IStatus fStatus;
	
	public InterruptableJob(String name) {
		super(name);
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor){
		// The status is reset so that a result left by an earlier run is not reported if the
		// worker is stopped before it sets one.
		fStatus = null;
		final IProgressMonitor pMonitor = monitor;
		Thread thread = new Thread(this.getName()+"Thread") {
			@Override
			public void run() {
				try {
					interruptablePart(pMonitor);
					fStatus = Status.OK_STATUS;
				}
				catch (Exception e) {
					e.printStackTrace();
					fStatus = Status.CANCEL_STATUS;
				}
			}
		};
		thread.start();
		
		// poll the worker so that a cancel request can stop it
		try {
			while (thread.isAlive()){
				Thread.sleep(1);
				if (monitor.isCanceled()){
					thread.stop();
					break;
				}
			}
			thread.join();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
			return Status.CANCEL_STATUS;
		}
		
		// fStatus stays null when the worker was stopped before it finished, and that case maps to
		// CANCEL.
		if (fStatus != null) {
			return fStatus;
		}
		else
			return Status.CANCEL_STATUS;
	}
	
	protected abstract void interruptablePart(IProgressMonitor pMonitor) throws Exception;
}
