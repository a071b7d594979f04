/*
 * Migrates a 2.1 installation toward 2.2 when the running Java is 1.8 or newer. It records the
 * application, Java and OS versions in the user preference store. It then either downloads the
 * installer matching the edition and OS into the temp directory, or, if the downloaded flag is set
 * and the file exists, offers to run it. Both steps run as user Jobs that show dialogs on the UI
 * thread through Display.syncExec. After a successful download the job sets the flag and calls
 * run() again, which now leads to processUpdate. The file name, local path and URL are cached in
 * static fields on first use and never reset.
 */
package com.seldafen.agencja3000.common.ui;

import com.seldafen.platform3000.model.utils.SendStatusWriter;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.events.MonitorSendStatusWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class A3KMigratate21To22 {
	private static final String PREFERENCE_JAVA_VERSION = "a3k.migrate.2.1.to.2.2.java.version";
	private static final String PREFERENCE_APP_VERSION = "a3k.migrate.2.1.to.2.2.app.version";
	private static final String PREFERENCE_OS_VERSION = "a3k.migrate.2.1.to.2.2.os.version";
	private static final String PREFERENCE_UPDATE_DOWNLOADED = "a3k.migrate.2.1.to.2.2.update.downloaded";
	/**
	 * Lazily filled by getRemotePath, getLocalPath and getUpdateFileName; once set, each keeps its
	 * first value for the life of the process.
	 */
	private static URL updateRemotePath;
	private static File updateLocalPath;
	private static String updateFileName;
	
	/**
	 * Entry point; the version strings are stored before the download decision, so they are
	 * refreshed on every call with a valid Java.
	 */
	public static void run() {
		if(isValidJavaVersion()) {
			System.out.println("Wersja Javy ("+getJavaVersionWithVendor()+") zgodna z nową wersją Agencja3000, rozpoczynam migrację.");
			updateAppJavaAndOsVersion();
			if(isUpdateDownloaded()) {
				System.out.println("Nowa wersja Agencja3000 wymaga obsłużenia.");
				processUpdate();
			} else {
				if(!isUpdateDownloaded()) {
					System.out.println("Nowa wersja Agencja3000 wymaga pobrania.");
					downloadUpdate();
				}
			}
		} else {
			System.out.println("Wersja Javy ("+getJavaVersionWithVendor()+") niezgodna z nową wersją\u00a0Agencja3000. Wymagana Java 1.8 lub nowsza.");
		}		
	}
	
	/**
	 * Overwrites the three version preferences on each call; nothing else in this class reads them
	 * back.
	 */
	private static void updateAppJavaAndOsVersion() {
		IPreferenceStore pstore = Platform5000UI.getDefault().getUserPreferenceStore();
		pstore.setValue(PREFERENCE_APP_VERSION, getAppVersion());
		pstore.setValue(PREFERENCE_JAVA_VERSION, getJavaVersionWithVendor());
		pstore.setValue(PREFERENCE_OS_VERSION, getFullOsVersion());		
	}
	
	/**
	 * Edition is chosen in the order Light, Standard, otherwise Professional, and the result is
	 * the bundle's Bundle-Version header, a space, then the title. If the bundle or its headers
	 * are absent, only the title is returned.
	 */
	private static String getAppVersion() {
		String title = null;
		Bundle bundle = null;
		if(Platform5000UI.getDefault().isLightInstalled()) {
			title = "Light";
			bundle = Platform.getBundle("com.seldafen.agencja3000.light");
		} else if(Platform5000UI.getDefault().isStandardInstalled()) {
			title = "Standard";
			bundle = Platform.getBundle("com.seldafen.agencja3000.standard");
		} else {
			title = "Professional";		
			bundle = Platform.getBundle("com.seldafen.agencja3000.pro");
		}
		if(bundle==null || bundle.getHeaders()==null) {
			return title;
		}
		return bundle.getHeaders().get("Bundle-Version")+" "+title;
	}

	private static boolean isValidJavaVersion() {
		if(getJavaVersionNumber()>=1.8) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keeps the text before the second dot, so "1.8.0_201" gives 1.8 and "17.0.2" gives 17.0. A
	 * missing property becomes an empty string, which Double.parseDouble rejects with a
	 * NumberFormatException.
	 */
	private static double getJavaVersionNumber() {
		String version = System.getProperty("java.version");
		if (version == null) {
			version = "";
		}
		int pos = version.indexOf('.');
		pos = version.indexOf('.', pos + 1);
		// versions without a second dot (e.g. "11") are parsed whole
		if (pos < 0) {
			pos = version.length();
		}
		return Double.parseDouble(version.substring(0, pos));
	}
	
	/**
	 * The vendor is appended after " / " only when both version and vendor are non-empty, so a
	 * missing version yields an empty string even if a vendor is set.
	 */
	private static String getJavaVersionWithVendor() {
		String vendor = System.getProperty("java.vendor");
		String version  = System.getProperty("java.version");
		return (version == null || version.isEmpty() ? "" : version) + 
				((version == null || version.isEmpty()) || (vendor == null || vendor.isEmpty()) ? "" : (" / "+vendor));
	}
	
	/**
	 * Joins name, arch and version with " / ", dropping each empty part; with no name the result
	 * starts with " / ".
	 */
	private static String getFullOsVersion() {
		String arch = System.getProperty("os.arch");
		String name = System.getProperty("os.name");
		String version = System.getProperty("os.version");
		return 	(name == null || name.isEmpty() ? "" : name)+
				((arch == null || arch.isEmpty() ? "" : (" / "+arch)))+
				((version == null || version.isEmpty() ? "" : (" / "+version)));
	}

	static String getOsName() {
		String name = System.getProperty("os.name");
		return (name == null || name.isEmpty()) ? "" : name;
	}
	
	private static String getOsArch() {
		String arch = System.getProperty("os.arch");
		return (arch == null || arch.isEmpty()) ? "" : arch;
	}	
	
	/**
	 * Both the stored flag and the file on disk are required, so deleting the temp file makes the
	 * next run download again.
	 */
	private static boolean isUpdateDownloaded() {
		IPreferenceStore pstore = Platform5000UI.getDefault().getUserPreferenceStore();
		if(pstore.getBoolean(PREFERENCE_UPDATE_DOWNLOADED) && getLocalPath().exists()) {
			return true;
		}
		return false;
	}
		
	private static void downloadUpdate() {
		Job job = new Job("Aktualizacja") {
            public IStatus run(final IProgressMonitor monitor) {
                monitor.beginTask("Pobieranie nowej wersji Agencja3000", IProgressMonitor.UNKNOWN);
                Display.getDefault().syncExec(new Runnable() {
                	public void run() {
                		boolean result = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Aktualizacja", "Dostępna jest nowa wersja Agencja3000 (2.2) dostosowana do najnowszego środowiska Java.\nCzy pobrać teraz nową wersję Agencja3000?");
                		if(!result) {
                			System.out.println("Anulowane pobieranie nowej wersji Agencja3000.");
                        	// The Runnable cannot return a value to the job, so the refusal is
                        	// passed back through the monitor's cancel flag and checked after
                        	// syncExec returns.
                        	monitor.setCanceled(true);
                        	return;
                		}
                	}
                });
                if(monitor.isCanceled()){
                	return Status.OK_STATUS;
                }
   	            try {
        	    	// Any failure here, including the IllegalStateException from getRemotePath for
        	    	// a bad server address, lands in the catch below, which deletes the partial
        	    	// file and shows the error.
        	    	MonitorSendStatusWriter status = new MonitorSendStatusWriter(monitor, "Pobieranie aktualizacji, ");
        	    	fetchRemoteUrlToFile(getRemotePath(), getLocalPath(), status);
                } catch(final Exception e) {
        	    	e.printStackTrace();
        	    	try {
        	    		getLocalPath().delete();
        	    	} catch(Exception ee) {
        	    		ee.printStackTrace();
        	    	}        	    	
                    Display.getDefault().syncExec(new Runnable() {
                    	public void run() {
                    		MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Aktualizacja", "Błąd pobierania aktualizacji. Spróbuj ponownie później.\n\n"+e.toString());
                    	}
                    });
                }
   	            // Success is judged by the file's presence rather than by the try outcome; after a
   	            // failed fetch the file was just deleted, so the flag ends up false.
   	            if(getLocalPath().exists()) {
                	Platform5000UI.getDefault().getUserPreferenceStore().setValue(PREFERENCE_UPDATE_DOWNLOADED, true);
                	// Re-entering run() now finds the flag and file, so it starts processUpdate.
                	A3KMigratate21To22.run();
   	            } else {
                	Platform5000UI.getDefault().getUserPreferenceStore().setValue(PREFERENCE_UPDATE_DOWNLOADED, false);   	            	
   	            }
    	        monitor.done();
                return Status.OK_STATUS;
            }
        };
	    System.out.println("Uruchomienie pobierania nowej wersji Agencja3000");
        job.setUser(true);
        job.setPriority(Job.INTERACTIVE);
        job.schedule();
	}
	
	/**
	 * Runs 5000 ms after scheduling. On an OS whose lowercased name contains "win", it asks for
	 * confirmation, requires admin rights, launches the installer through the OS file association
	 * and closes the workbench. Elsewhere it only tells the user where the file is.
	 */
	private static void processUpdate() {
		Job job = new Job("Aktualizacja") {
            public IStatus run(final IProgressMonitor monitor) {
                monitor.beginTask("Aktualizacja Agencja3000", IProgressMonitor.UNKNOWN);
                if(getOsName().toLowerCase().indexOf("win")>=0) {
                    Display.getDefault().syncExec(new Runnable() {
                    	public void run() {
                    		boolean result = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Aktualizacja", "Nowa wersja Agencja3000 (2.2) została pobrana.\nCzy chcesz teraz kontynuować proces aktualizacji?\n\nMożna równiez kontynuować proces aktualizacji przy kolejnym uruchomieniu programu Agencja3000 lub aktualizować program ręcznie.\n\nPobrany plik:\n"+getLocalPath()+".");
                    		if(!result) {
                    			System.out.println("Anulowane obsługi nowej wersji Agencja3000.");
                            	monitor.setCanceled(true);
                            	return;
                    		}
                    	}
                    });
                    if(monitor.isCanceled()){
                    	return Status.OK_STATUS;
                    }
                    // A failed admin check reuses the cancel flag, so the check below stops the
                    // job before launching.
                    if(!isAdmin()) {
                       	monitor.setCanceled(true);
                       	Display.getDefault().syncExec(new Runnable() {
                           	public void run() {
                           		MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Aktualizacja", "Nowa wersja Agencja3000 może być zainstalowana tylko z uprawnieniami administracyjnymi.");
                           	}
                       	});
                    }
                    if(monitor.isCanceled()){
                    	return Status.OK_STATUS;
                    }                    
                    Program.launch(getLocalPath().getAbsolutePath());
                    Display.getDefault().syncExec(new Runnable() {
                    	public void run() {
                        	PlatformUI.getWorkbench().close();
                    	}
                    });
                } else {                	
                    Display.getDefault().syncExec(new Runnable() {
                    	public void run() {
               	            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Aktualizacja", "Nowa wersja Agencja3000 została pobrana. Wymagana ręczna aktualizacja.\n\nPobrany plik:\n "+getLocalPath()+".");
                    	}
                    });                	
                }
                monitor.done();
                return Status.OK_STATUS;
            }
        };
	    System.out.println("Uruchomienie obsługi nowej wersji Agencja3000");        
        job.setUser(true);
        job.setPriority(Job.INTERACTIVE);
        job.schedule(5000);
	}
	
	/**
	 * Built from java.io.tmpdir, the platform separator and the update file name; for example, a
	 * temp dir "/tmp" with a Professional 64-bit Linux name gives
	 * "/tmp/Agencja3000Professional_linux64.tgz".
	 */
	static File getLocalPath() {
		if(updateLocalPath==null) {
			updateLocalPath = new File(System.getProperty("java.io.tmpdir")+File.separator+getUpdateFileName());
		}
		return updateLocalPath;
	}
	
	/**
	 * The server comes from the workbench preference store, not the user store. A slash is added
	 * only when the value lacks one, so a server S gives S/download/2.2/ followed by the file
	 * name. A malformed result is rethrown as IllegalStateException.
	 */
	static URL getRemotePath() {	
		if(updateRemotePath==null) {
	    	StringBuilder stringBuilder = new StringBuilder();
			String server = PlatformUI.getPreferenceStore().getString("com.seldafen.rcp.serwername");    			
			stringBuilder.append(server);
			if(server!=null && !server.endsWith("/")) {
				stringBuilder.append("/");
			}
			stringBuilder.append("download/2.2/");				
			stringBuilder.append(getUpdateFileName());
			try {
				updateRemotePath = new URL(stringBuilder.toString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new IllegalStateException("Nieprawidłowy adres serwera: " + stringBuilder.toString(), e);
			}
		}
		return updateRemotePath;
	}

	/**
	 * Prefix plus edition plus an OS suffix. Mac is checked first, then Windows split by whether
	 * os.arch contains "x86", then other systems split the same way. For example, Standard on
	 * Windows with arch "amd64" gives "Agencja3000StandardInstall_64.exe".
	 */
	private static String getUpdateFileName() {
		if(updateFileName==null) {
			StringBuilder path = new StringBuilder();
			path.append("Agencja3000");			
			if(Platform5000UI.getDefault().isLightInstalled()) {				
				path.append("Light");
			} else if(Platform5000UI.getDefault().isStandardInstalled()) {
				path.append("Standard");
			} else {
				path.append("Professional");				
			}
			if(getOsName().toLowerCase().indexOf("mac")>=0) {
				path.append("_osx.zip");
			} else if(getOsName().toLowerCase().indexOf("win")>=0 && getOsArch().toLowerCase().indexOf("x86")>=0) {
				path.append("Install.exe");
			} else if (getOsName().toLowerCase().indexOf("win")>=0) {
				path.append("Install_64.exe");
			} else if (getOsArch().toLowerCase().indexOf("x86")>=0) {
				path.append("_linux.tgz");
			} else {
				path.append("_linux64.tgz");
			}
			updateFileName = path.toString();
		}
		return updateFileName;
	}
	
	/**
	 * Sets only a connect timeout of 600000 ms (ten minutes), then copies the body in 1024-byte
	 * chunks. After each chunk it reports the declared content length and the running byte total
	 * to status; the length is -1 when the server sends none.
	 */
	static void fetchRemoteUrlToFile(URL remote, File local, SendStatusWriter status)
			throws Exception {
		URLConnection connection = null;
		InputStream ins = null;
		FileOutputStream fout = null;
		int n = 0;
		try {
			connection = remote.openConnection();
			connection.setConnectTimeout(600000);
			connection.connect();
			final int lenghtOfFile = connection.getContentLength();
			ins = new BufferedInputStream(connection.getInputStream());
			// The output file is opened only after the input stream is obtained, so a connection
			// failure leaves no file behind.
			fout = new FileOutputStream(local);
			byte data[] = new byte[1024];
			int total = 0;
			while ((n = ins.read(data)) != -1) {
				total += n;
				fout.write(data, 0, n);				
				status.write(lenghtOfFile, total);				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The rethrown exception carries only the original's toString text, not the cause.
			throw new Exception(e.toString());
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
			if (fout != null) {
				try {
					fout.flush();
					fout.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Probes for administrative rights by putting, removing and flushing a key under the system
	 * preferences root; any exception means false.
	 */
	static boolean isAdmin() {
		Preferences prefs = Preferences.systemRoot();

		// writing to the system preferences root succeeds only with administrative rights
		PrintStream systemErr = System.err;
		// System.err is swapped for a sink that discards output, hiding messages printed during
		// the probe, and restored in finally. Locking the original stream serialises concurrent
		// probes.
		synchronized (systemErr) {
			System.setErr(new PrintStream(new OutputStream() {
				public void write(int b) {
				}
			}));
			try {
				prefs.put("foo", "bar");
				prefs.remove("foo");
				prefs.flush();
			} catch (Exception e) {
				return false;
			} finally {
				System.setErr(systemErr);
			}
			return true;
		}
	}	
}
