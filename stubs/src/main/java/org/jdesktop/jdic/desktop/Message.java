/*
 * Stand-in for org.jdesktop.jdic.desktop.Message (JDIC), which no registry serves: the fields of a mail
 * that Desktop.mail hands to the mail program. Written from what the callers in this repository use.
 */
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class Message {

	private List<String> toAddrs = new ArrayList<String>();

	private String subject;

	private String body;

	private List<String> attachments = new ArrayList<String>();

	public Message() {
	}

	public void setToAddrs(List<String> toAddrs) {
		this.toAddrs = toAddrs == null ? new ArrayList<String>() : new ArrayList<String>(toAddrs);
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * @param attachments absolute paths of the files to attach
	 * @throws FileNotFoundException if one of them is not a readable file
	 */
	public void setAttachments(List<String> attachments) throws FileNotFoundException {
		List<String> list = new ArrayList<String>();
		if (attachments != null) {
			for (String path : attachments) {
				File f = new File(path);
				if (!f.isFile() || !f.canRead()) {
					throw new FileNotFoundException("Brak pliku załącznika: " + path);
				}
				list.add(f.getAbsolutePath());
			}
		}
		this.attachments = list;
	}

	List<String> getToAddrs() {
		return toAddrs;
	}

	String getSubject() {
		return subject;
	}

	String getBody() {
		return body;
	}

	List<String> getAttachments() {
		return attachments;
	}

}
