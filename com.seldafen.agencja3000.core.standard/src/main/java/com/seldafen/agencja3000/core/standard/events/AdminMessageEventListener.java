/*
 * Shows administrator messages as a balloon on the SWT UI thread. onPlatformEvent passes only
 * AdminMessageEvent on to onAdminMessage, which queues a Runnable with asyncExec. When that
 * Runnable runs, it does nothing if no agent data is in the session, if the client is offline, if
 * the message is empty, or if the id is 0. Otherwise it marks the message through the admin
 * message manager and opens a wrapping label that closes on a mouse press.
 */
package com.seldafen.agencja3000.core.standard.events;

import com.seldafen.platform3000.model.events.AdminMessageEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.BalloonInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class AdminMessageEventListener implements IPlatformEventListener{

	public void onPlatformEvent(PlatformEvent event) {
		if(event instanceof AdminMessageEvent){
			onAdminMessage((AdminMessageEvent)event);
		}
	}
	
	public void onAdminMessage(final AdminMessageEvent event){
	Runnable r = new Runnable() {
		public void run() {
			
			// These checks run when the UI thread runs the Runnable, so they see the session state
			// at display time, not at event time.
			if (Platform5000UI.getSession().getAgentData() ==null || Platform5000UI.getDefault().isOffline() ) return;
			
			if(event.getMessage()!=null && !"".equals(event.getMessage()) ){
				if(event.getId()!=0){
					try {
						// If marking the message fails, the error is only printed and the balloon
						// still opens.
						Platform5000UI.getDefault().getAdminMessageManager().touch(event.getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					final BalloonInfo bInfo = new BalloonInfo(Display.getDefault().getActiveShell(),"Administrator SUPPORT.EXAMPLE");
					bInfo.setWidth(250);
					Composite c = bInfo.getParent();
					Label lb = new Label(c,SWT.WRAP);
					lb.setText(event.getMessage());
					// The label takes the balloon's background so it does not show as a separate
					// box.
					lb.setBackground(c.getBackground());
					lb.addMouseListener(new MouseListener(){
						public void mouseDoubleClick(MouseEvent e) {
						}
						public void mouseDown(MouseEvent e) {
							bInfo.close();
						}
						public void mouseUp(MouseEvent e) {
						}});
					bInfo.open();
			}
			}
			
		}
	};
		
	// SWT widgets may only be created on the UI thread, and asyncExec returns without waiting, so
	// events from other threads are handled safely here.
	Display.getDefault().asyncExec(r);
	
	}

}
