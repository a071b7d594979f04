package org.jdesktop.common;

import com.seldafen.platform3000.model.EmailClientTypeList;
import com.seldafen.platform3000.model.SmtpServerDefinition;
import com.seldafen.platform3000.model.utils.FileUtils;
import com.seldafen.platform3000.model.utils.FormatUtils;
import com.seldafen.platform3000.model.utils.PlatformEncrypter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;
import org.jdesktop.jdic.desktop.Message;
import org.jdesktop.smtp.SmtpSupport;
import org.jdesktop.smtp.dialogs.EmailDialog;

/**
 * Composes an email through the client named by clientType. Set the fields before calling run().
 * The SMTP path returns before the mail is sent.
 */
public class DesktopEmail 
{
	/**
	 * When true, SMTP mail goes only to DEBUG_EMAIL. The other clients ignore it.
	 */
	private static final boolean DEBUG = false;
	private static final String DEBUG_EMAIL = "tester@mail.example";
	
	String from;
	String to;
	String subject;
	String body;
	boolean htmlMode = false;
	File attachment;
	private String clientType;
	boolean sendCopyToSender;
	SmtpServerDefinition serverDefiniton;
	private String thunderbirdLocation;
	private String charsetName;
	
	public DesktopEmail(String clientType)
	{
		this.clientType = clientType;
	}
	
	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setHtmlMode(boolean htmlMode) {
		this.htmlMode = htmlMode;
	}
	
	public void setAttachment(File attachment) {
		this.attachment = attachment;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public void setSendCopyToSender(boolean sendCopyToSender) {
		this.sendCopyToSender = sendCopyToSender;
	}

	public void setServerDefiniton(SmtpServerDefinition serverDefiniton) {
		this.serverDefiniton = serverDefiniton;
	}

	public void setThunderbirdLocation(String thunderbirdLocation) {
		this.thunderbirdLocation = thunderbirdLocation;
	}
	
	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

	/**
	 * SMTP and Thunderbird are checked first. Outlook is used only on Windows. Any other id,
	 * including null or Outlook elsewhere, goes to SendToApp on Windows or JDIC on other systems.
	 */
	public void run() throws Exception
	{
		if(EmailClientTypeList.SMTP.getId().equals(clientType)) 
		{
			sendBySmtp();																												// SMTP
		}
		else if (EmailClientTypeList.THUNDERBIRD.getId().equals(clientType)) 
		{
			sendByThunderbird();																										// Mozilla Thunderbird
		} 
		else if (EmailClientTypeList.MSOUTLOOK.getId().equals(clientType) && Platform.getOS().equals(Platform.OS_WIN32)) 
		{
			sendByMSOutlookApp();																										// MS Outlook
		}
		else if (Platform.getOS().equals(Platform.OS_WIN32))
		{																																// domyślny klient pocztowy na Windows
			sendBySendToApp();											
		} 
		else 
		{
			sendByJDIC();																												// domyślny klient pocztowy na pozostałych systemach
		}
	}
	
	private void sendBySmtp() throws Exception
	{
		// The editor files are unpacked before the dialog is built, and only in HTML mode.
		if(htmlMode) configureHtmlEditor();
		EmailDialog d = new EmailDialog(Display.getDefault().getActiveShell(), htmlMode);
		d.setFrom(from);
		d.setTo(to);
		d.setSubject(subject);
		d.setMessage(body);
		d.setAttachment(attachment);
		d.setSendCopyToSender(sendCopyToSender);
		// Cancelling the dialog sends nothing. The edited subject, body and copy flag then replace
		// the fields.
		if(d.open() != Window.OK) return;

		subject = d.getSubject();
		body = d.getMessage();
		sendCopyToSender = d.isSendCopyToSender();
		
		// The send runs on a worker thread after the dialog closes, so the values copied back from
		// the dialog above are what gets sent.
		Job sendJob = new Job("Wysyłanie wiadomości")
		{
			public IStatus run(IProgressMonitor monitor)
			{
				monitor.beginTask("Wysyłanie wiadomości", IProgressMonitor.UNKNOWN);
				monitor.setTaskName("Wysyłanie wiadomości");
				try
				{
					// DEBUG sends both the recipient and the copy to DEBUG_EMAIL. The copy list is
					// null unless a copy to the sender was requested.
					SmtpSupport.postMail(
							serverDefiniton, 
							new String[] {DEBUG ? DEBUG_EMAIL : to}, 
							sendCopyToSender ? (DEBUG ? new String[] {DEBUG_EMAIL} :  new String[] {from}) : null, 
							null, 
							subject, 
							body, 
							from,
							attachment != null ? new File[] {attachment} : null,
							htmlMode);
				}
				catch (MessagingException e)
				{
					e.printStackTrace();
					// The job is off the UI thread, so the error dialog has to run through the
					// display's syncExec.
					Display.getDefault().syncExec(new Runnable() 
					{
						public void run()
						{
							if(e instanceof AuthenticationFailedException)
							{
								MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Błąd autoryzacji SMTP!\nSprawdź ustawienia serwera SMTP w programie, zwłaszcza login oraz hasło.");
							}
							else
							{
								MessageDialog.openError(
										Display.getDefault().getActiveShell(), 
										"Błąd", 
										new StringBuffer("Nie można wysłać wiadomości za pomocą SMTP!")
											.append(e.getMessage() != null ? new StringBuffer("\n\n").append(e.getMessage()).toString() : "")
											.toString());
							}
						}
					});
					// CANCEL rather than an error status keeps the job framework from reporting
					// the failure a second time after our dialog.
					return Status.CANCEL_STATUS;
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		
		sendJob.setUser(true);
		sendJob.setPriority(Job.INTERACTIVE);
		sendJob.schedule();
	}

	private void sendByThunderbird() throws Exception
	{
		// A blank location is filled from the first of three fixed paths that exists. A configured
		// path that is missing is kept and then fails the check below.
		if(thunderbirdLocation == null || "".equals(thunderbirdLocation))
		{
			if(new File("/usr/bin/thunderbird").exists()) thunderbirdLocation = "/usr/bin/thunderbird";
			else if(new File("C:\\Program Files\\Mozilla Thunderbird\\thunderbird.exe").exists()) thunderbirdLocation = "C:\\Program Files\\Mozilla Thunderbird\\thunderbird.exe";
			else if(new File("C:\\Program Files (x86)\\Mozilla Thunderbird\\thunderbird.exe").exists()) thunderbirdLocation = "C:\\Program Files (x86)\\Mozilla Thunderbird\\thunderbird.exe";
		}
		if(thunderbirdLocation == null || !new File(thunderbirdLocation).exists())
		{
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Musisz podać lokalizację programu \"Mozilla Thunderbird\" w ustawieniach Agencji 3000 w zakładce \"Program pocztowy\"!");
			return;
		}
		try
		{
			// Thunderbird's -compose takes one argument of comma-separated key='value' pairs, e.g.
			// "to='a@b',subject='Hi'".
			StringBuffer sb = new StringBuffer();
			List ls = new ArrayList();
			ls.add(thunderbirdLocation);
			ls.add("-compose");
			if(to != null && !"".equals(to)) sb.append(new StringBuffer("to='").append(to).append("',").toString());
			if(subject != null && !"".equals(subject)) sb.append(new StringBuffer("subject='").append(subject).append("',").toString());
			if(htmlMode) sb.append("format=1,");
			// Only a body holding both "<body" and "</body>" goes through
			// FormatUtils.sendableHtml.
			if(body != null && !"".equals(body)) sb.append(new StringBuffer("body='").append(body.contains("<body") && body.contains("</body>") ? FormatUtils.sendableHtml(body) : body).append("',").toString());
			if(attachment != null) sb.append(new StringBuffer("attachment='").append(attachment.getAbsolutePath()).append("',").toString());
			// Drops the trailing comma. With nothing set, the argument is an empty string.
			if(sb.toString().endsWith(",")) sb.deleteCharAt(sb.toString().length() - 1);
			ls.add(sb.toString());

			ProcessBuilder pb = new ProcessBuilder(ls);
			// The process is not waited on, so only launch failures reach the catch.
			pb.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new DesktopException(
					new StringBuffer("Nie można utworzyć wiadomości w programie Mozilla Thunderbird!")
						.append(e.getMessage() != null ? new StringBuffer("\n\n").append(e.getMessage()).toString() : "")
						.toString());
		}
	}
	
	private void sendByJDIC() throws Exception
	{
		try
		{
			Message msg = new Message();
			if(to != null && !"".equals(to)) 
			{
				List toList = new ArrayList();
				toList.add(to);
				msg.setToAddrs(toList);
			}
			if(subject != null && !"".equals(subject)) msg.setSubject(subject);
			if(body != null && !"".equals(body)) msg.setBody(body);
			if(attachment != null) 
			{
				List attachList = new ArrayList();
				attachList.add(attachment.getAbsolutePath());
				msg.setAttachments(attachList);
			}
			Desktop.mail(msg);
		}
		catch (UnsatisfiedLinkError e)
		{
			e.printStackTrace();
			throw new DesktopException(
					new StringBuffer("Nie można utworzyć wiadomości w domyślnym programie pocztowym z powodu brakujących bibliotek w systemie!\nZalecamy wypróbowanie innego klienta pocztowego w ustawieniach programu.")
						.append(e.getMessage() != null ? new StringBuffer("\n\n").append(e.getMessage()).toString() : "")
						.toString());
		}
		catch (NoClassDefFoundError e)
		{
			e.printStackTrace();
			throw new DesktopException(
					new StringBuffer("Nie można utworzyć wiadomości w domyślnym programie pocztowym z powodu brakujących bibliotek w systemie!\nZalecamy wypróbowanie innego klienta pocztowego w ustawieniach programu.")
						.append(e.getMessage() != null ? new StringBuffer("\n\n").append(e.getMessage()).toString() : "")
						.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new DesktopException(
					new StringBuffer("Nie można utworzyć wiadomości w domyślnym programie pocztowym!")
						.append(e.getMessage() != null ? new StringBuffer("\n\n").append(e.getMessage()).toString() : "")
						.toString());
		}
	}

	private void sendBySendToApp() throws Exception
	{
		File file = copyApp("SendToApp.exe");
		if(file != null)
		{
			List ls = new ArrayList();
			ls.add(file.getAbsolutePath());
			if(to != null && !"".equals(to)) 
			{
				ls.add("-to");
				ls.add(to);
			}
			if(subject != null && !"".equals(subject)) 
			{
				ls.add("-subject");
				ls.add(subject);
			}
			if(body != null && !"".equals(body))																	// Body
			{
				try
				{
					// The name hashes the body together with the current millis, so sending the
					// same body twice gives distinct temp files.
					File bodyFile = new File(new StringBuffer().append(Platform.getLocation()).append("/temp/").append(PlatformEncrypter.MD5(new StringBuffer(String.valueOf(body)).append(new Date().getTime()).toString())).append(".html").toString());
					writeFileWithEncoding(bodyFile, body, charsetName);
					if(!bodyFile.exists()) throw new FileNotFoundException(bodyFile.getAbsolutePath());
					ls.add("-bodyfile");
					ls.add(bodyFile.getAbsolutePath());
					ls.add("-bodyfiledelete");
					ls.add("1");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if(attachment != null)																					// Attachment
			{
				// An HTML attachment is rewritten in place in the target charset before launch.
				fixAttachmentEncoding(attachment, charsetName);														// Fix encoding
				ls.add("-files");
				ls.add(attachment.getAbsolutePath());
			}
			new ProcessBuilder(ls).start();
		}
	}

	private void sendByMSOutlookApp() throws Exception
	{
		File file = copyApp("MSOutlookLauncher.exe");
		if(file != null)
		{
			List ls = new ArrayList();
			ls.add(file.getAbsolutePath());
			if(to != null && !"".equals(to))																		// To
			{
				ls.add("-to");
				ls.add(to);
			}
			if(subject != null && !"".equals(subject))																// Subject
			{
				ls.add("-subject");
				ls.add(subject);
			}
			if(htmlMode)																							// HtmlMode
			{
				ls.add("-html");
				ls.add("1");
			}
			if(body != null && !"".equals(body))																	// Body
			{
				try
				{
					File bodyFile = new File(new StringBuffer().append(Platform.getLocation()).append("/temp/").append(PlatformEncrypter.MD5(new StringBuffer(String.valueOf(body)).append(new Date().getTime()).toString())).append(".html").toString());
					writeFileWithEncoding(bodyFile, body, charsetName);
					if(!bodyFile.exists()) throw new FileNotFoundException(bodyFile.getAbsolutePath());
					ls.add("-bodyfile");
					ls.add(bodyFile.getAbsolutePath());
					ls.add("-bodyfiledelete");
					ls.add("1");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if(attachment != null)																					// Attachment
			{
				fixAttachmentEncoding(attachment, charsetName);														// Fix encoding
				ls.add("-attachment");
				ls.add(attachment.getAbsolutePath());
			}
			new ProcessBuilder(ls).start();
		}
	}
	
	/**
	 * Rewrites only .html files, and only when a charset is given that differs from the JVM
	 * default.
	 */
	private void fixAttachmentEncoding(File file, String charsetName)
	{
		if(file == null || !FileUtils.hasExtension(file, new String[] {"html"})) return;
		
		if(charsetName == null || "".equals(charsetName) || charsetName.equals(System.getProperty("file.encoding"))) return;
		
		try
		{
			String content = FileUtils.readFile(file);
			writeFileWithEncoding(file, content, charsetName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return;
	}

	private void writeFileWithEncoding(File file, String content, String charsetName)
	{
		if(file == null) return;
		// Empty content writes nothing and creates no file.
		if(content == null || "".equals(content)) return;
		
		try
		{
			String charsetFrom = System.getProperty("file.encoding");
			// Creates the parent folder, e.g. workspace/temp, on first use.
			if(!file.getParentFile().exists()) file.getParentFile().mkdirs();
			if(charsetName == null || "".equals(charsetName) || charsetName.equals(charsetFrom)) 
				FileUtils.writeFile(file, content);
			else
			{
				// Only the exact lower-case and upper-case forms of the default charset name are
				// swapped. For example, with file.encoding "UTF-8" and target "windows-1250",
				// "charset=utf-8" becomes "charset=windows-1250", so the declared charset matches
				// the bytes. Mixed-case spellings stay unchanged.
				content = content.replace(charsetFrom.toLowerCase(), charsetName.toLowerCase());								// zamiana kodowania
				content = content.replace(charsetFrom.toUpperCase(), charsetName.toUpperCase());								// zamiana kodowania
				content = content.replaceAll("²", "2");																			// zamiana znaków specjalnych kodowania
				// Encoding and decoding through the target charset swaps any character it cannot
				// map for that charset's replacement before writing.
				FileUtils.writeFile(file, new String(content.getBytes(charsetName), charsetName), charsetName);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void configureHtmlEditor()
	{
		File zip = copyApp("ckeditor.zip");
		if(zip != null)
		{
			File unzipped = new File(new StringBuffer().append(Platform.getLocation()).append("/ckeditor").toString());
			// Unpacks only when workspace/ckeditor is absent, so a newer zip does not replace an
			// existing folder.
			if(!unzipped.exists()) FileUtils.unzip(zip, unzipped.getParentFile());
		}
	}
	
	/**
	 * Copies a resource bundled in org.jdesktop.jdic to workspace/apps and re-copies it only when
	 * the copy is missing or older than the source. Callers get null only when building the
	 * destination path throws.
	 */
	private File copyApp(String dstName)
	{
		File dstFile = null;
		try
		{
			dstFile = new File(new StringBuffer().append(Platform.getLocation()).append("/apps/").append(dstName).toString());
			dstFile.getParentFile().mkdirs();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{	
			URL fileURL = FileLocator.find(Platform.getBundle("org.jdesktop.jdic"), new Path(dstName), null);
			URL resolvedUrl = FileLocator.resolve(fileURL);
			File srcFile = new File(resolvedUrl.getPath());
				
			if(!dstFile.exists() || dstFile.lastModified() < srcFile.lastModified())		// jeżeli nie istnieje lub nie-aktualny
			{
				InputStream in = resolvedUrl.openStream();
				try
				{
					// Closes in as well as the file it writes.
					org.apache.commons.io.FileUtils.copyInputStreamToFile(in, dstFile);
				}
				catch (Exception e)
				{
					// A failed copy is removed so that the next call copies it again; launching the
					// missing file then fails with an error.
					dstFile.delete();
					throw e;
				}
			}
			else return dstFile;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dstFile;
	}

	
}
