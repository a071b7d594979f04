/*
 * Runs a single offline-backup round trip for one user. run connects a session, registers a
 * platform event listener, asks the remote offline manager to create a backup, and then polls
 * until the listener has handled a BackupReady event by downloading the named document into a
 * local zip file. The listener and the polling loop share only the volatile ready flag. The
 * session is disconnected at the end only if connect succeeded.
 */
package com.seldafen.platform3000.client.test;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.events.BackupReady;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.interfaces.IOfflineManager;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class OfflineTest implements Runnable {

	private String user;
	
	private String password;

	/**
	 * Written by the event listener and read by the polling loop in run; volatile so the loop sees
	 * the change.
	 */
	private volatile boolean ready = false;
	
	/**
	 * Starts true but is cleared before connecting, so a failed connect skips the disconnect in
	 * finally.
	 */
	private boolean connected = true;
	
	public OfflineTest(String user, String password) {
		this.user = user;
		this.password = password;
	}
	
	@Override
	public void run() {
		try {
			connected = false;
			System.out.println(user + " - start");
			if (Platform5000.getSession().connect(
					"http://localhost:8080/platform5000/", 
					user, 
					password)) {
				connected = true;
				final Platform5000 ctx = Platform5000.getInstance();
				final Agent agent = ctx.getAgentData();
				
				ctx.addPlatformEventListener(new IPlatformEventListener() {

					@Override
					public void onPlatformEvent(PlatformEvent event) {						
						if (event instanceof BackupReady) {
							BackupReady re = (BackupReady)event;
							// The flag is set once the download has finished or failed, so the
							// polling loop ends only after the copy is done.
							try {
								System.out.println("Pobieram backup uzytkownika " + re.getFilename());
								try (InputStream is = ctx.getDocumentManager().get(re.getFilename());
										FileOutputStream os = new FileOutputStream("/home/jdoe/" + agent.getId() + "_backup.zip")) {
									IOUtils.copy(is, os);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								ready = true;
							}
						}
					}
					
				});
				
				IOfflineManager offline = (IOfflineManager)ctx.getRemoteInterface(IOfflineManager.class, "offlineManagerService");
				offline.createOfflineBackup();
				
				int i=0;
				// Waits with no timeout, so without a BackupReady event the loop never ends. A dot
				// prints every 500 ms and a newline after every 60 dots, about every 30 s.
				while (!ready) {
					Thread.sleep(500);
					System.out.print(".");
					if ((++i)%60 == 0) System.out.println();
				}
				
				// Keeps the session open for a further 5 s after ready.
				Thread.sleep(5000);
				
				System.out.println();				
				System.out.println(user + " - koniec");

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connected) Platform5000.getSession().disconnect();
			connected = false;
		}		
	}
	
	public static void main(String[] args) {
		new OfflineTest("jdoe@platform.example;2", "").run();
	}

}
