package com.seldafen.webservices;

import biz.futureware.mantis.rpc.soap.client.CustomFieldDefinitionData;
import biz.futureware.mantis.rpc.soap.client.CustomFieldValueForIssueData;
import biz.futureware.mantis.rpc.soap.client.IssueData;
import biz.futureware.mantis.rpc.soap.client.MantisConnectLocator;
import biz.futureware.mantis.rpc.soap.client.MantisConnectPortType;
import biz.futureware.mantis.rpc.soap.client.ObjectRef;
import biz.futureware.mantis.rpc.soap.client.ProjectData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.rpc.ServiceException;

/**
 * Client of the MantisBT bug tracker (MantisConnect SOAP API) used to file error reports.
 * <p>
 * Settings (system properties):
 * <ul>
 * <li>com.seldafen.mantis.url - address of mantisconnect.php (default: a local Mantis,
 * http://localhost/mantis/api/soap/mantisconnect.php),</li>
 * <li>com.seldafen.mantis.username / com.seldafen.mantis.password - the reporting account
 * (default empty: Mantis's anonymous account),</li>
 * <li>com.seldafen.mantis.truststore / com.seldafen.mantis.truststore.password - the trust store
 * with the Mantis server's certificate (default: the JRE's cacerts, password "changeit").</li>
 * </ul>
 */
public class MantisConnectWebservice {

	public static final String URL_PROPERTY = "com.seldafen.mantis.url";
	public static final String USERNAME_PROPERTY = "com.seldafen.mantis.username";
	public static final String PASSWORD_PROPERTY = "com.seldafen.mantis.password";
	public static final String TRUSTSTORE_PROPERTY = "com.seldafen.mantis.truststore";
	public static final String TRUSTSTORE_PASSWORD_PROPERTY = "com.seldafen.mantis.truststore.password";

	public static final String DEFAULT_URL = "http://localhost/mantis/api/soap/mantisconnect.php";

	private static final String SSL_TRUSTSTORE = "javax.net.ssl.trustStore";
	private static final String SSL_TRUSTSTORE_PASSWORD = "javax.net.ssl.trustStorePassword";

	private static MantisConnectWebservice instance;

	private MantisConnectPortType port;

	private boolean trustStoreSwitched = false;
	private String savedTrustStore;
	private String savedTrustStorePassword;

	private MantisConnectWebservice() {
	}

	public static synchronized MantisConnectWebservice getInstance() {
		if (instance == null) {
			instance = new MantisConnectWebservice();
		}
		return instance;
	}

	private synchronized MantisConnectPortType getPort() throws IOException, ServiceException {
		if (port == null) {
			String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
			port = new MantisConnectLocator().getMantisConnectPort(new URL(url));
		}
		return port;
	}

	private String getUsername() {
		return System.getProperty(USERNAME_PROPERTY, "");
	}

	private String getPassword() {
		return System.getProperty(PASSWORD_PROPERTY, "");
	}

	/**
	 * Copies the Mantis trust store to the given file; an existing copy is replaced only when the
	 * source is newer.
	 */
	public void copyTrustStore(File target) throws IOException {
		File source = getSourceTrustStore();
		if (!source.exists()) {
			throw new IOException("Brak magazynu certyfikatów " + source.getAbsolutePath());
		}
		if (target.exists() && target.lastModified() >= source.lastModified()) {
			return;
		}
		if (target.getParentFile() != null && !target.getParentFile().exists()) {
			target.getParentFile().mkdirs();
		}
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private File getSourceTrustStore() {
		String path = System.getProperty(TRUSTSTORE_PROPERTY);
		if (path != null && !"".equals(path)) {
			return new File(path);
		}
		return new File(System.getProperty("java.home") + File.separator + "lib" + File.separator + "security"
				+ File.separator + "cacerts");
	}

	/**
	 * Makes the given trust store the JVM's SSL trust store; the previous setting is kept for
	 * restoreMantisTrustStore().
	 */
	public synchronized void setMantisTrustStore(File trustStore) {
		if (!trustStoreSwitched) {
			savedTrustStore = System.getProperty(SSL_TRUSTSTORE);
			savedTrustStorePassword = System.getProperty(SSL_TRUSTSTORE_PASSWORD);
			trustStoreSwitched = true;
		}
		System.setProperty(SSL_TRUSTSTORE, trustStore.getAbsolutePath());
		System.setProperty(SSL_TRUSTSTORE_PASSWORD, System.getProperty(TRUSTSTORE_PASSWORD_PROPERTY, "changeit"));
	}

	/**
	 * Same as setMantisTrustStore(File) with a copy of the trust store in the temporary folder.
	 */
	public void setMantisTrustStore() throws IOException {
		File trustStore = new File(Files.createTempDirectory("mccerts").toFile(), "mccerts");
		copyTrustStore(trustStore);
		setMantisTrustStore(trustStore);
	}

	/**
	 * Puts back the SSL trust store settings that were in force before setMantisTrustStore.
	 */
	public synchronized void restoreMantisTrustStore() {
		if (!trustStoreSwitched) {
			return;
		}
		if (savedTrustStore != null) {
			System.setProperty(SSL_TRUSTSTORE, savedTrustStore);
		} else {
			System.clearProperty(SSL_TRUSTSTORE);
		}
		if (savedTrustStorePassword != null) {
			System.setProperty(SSL_TRUSTSTORE_PASSWORD, savedTrustStorePassword);
		} else {
			System.clearProperty(SSL_TRUSTSTORE_PASSWORD);
		}
		trustStoreSwitched = false;
	}

	/**
	 * The project as the reporting account sees it; a project not in that list is referred to by
	 * its id alone and left for the server to check.
	 */
	public ObjectRef getProjectRefById(BigInteger id) throws IOException, ServiceException {
		ProjectData project = findProject(getPort().mc_projects_get_user_accessible(getUsername(), getPassword()), id);
		if (project != null) {
			return new ObjectRef(project.getId(), project.getName());
		}
		return new ObjectRef(id, null);
	}

	private ProjectData findProject(ProjectData[] projects, BigInteger id) {
		if (projects == null) {
			return null;
		}
		for (ProjectData p : projects) {
			if (id.equals(p.getId())) {
				return p;
			}
			ProjectData sub = findProject(p.getSubprojects(), id);
			if (sub != null) {
				return sub;
			}
		}
		return null;
	}

	public ObjectRef getSeverityRefById(BigInteger id) throws IOException, ServiceException {
		return findRef(getPort().mc_enum_severities(getUsername(), getPassword()), id);
	}

	public ObjectRef getPriorityRefById(BigInteger id) throws IOException, ServiceException {
		return findRef(getPort().mc_enum_priorities(getUsername(), getPassword()), id);
	}

	private ObjectRef findRef(ObjectRef[] refs, BigInteger id) {
		if (refs != null) {
			for (ObjectRef ref : refs) {
				if (id.equals(ref.getId())) {
					return ref;
				}
			}
		}
		return new ObjectRef(id, null);
	}

	/**
	 * Values (preset to the field default) for those of the project's custom fields whose ids are given, in the project's
	 * order; null when the project has none of them.
	 */
	public CustomFieldValueForIssueData[] getCustomFields(BigInteger projectId, BigInteger[] fieldIds)
			throws IOException, ServiceException {
		CustomFieldDefinitionData[] definitions = getPort().mc_project_get_custom_fields(getUsername(), getPassword(),
				projectId);
		if (definitions == null || fieldIds == null) {
			return null;
		}
		List<CustomFieldValueForIssueData> result = new ArrayList<CustomFieldValueForIssueData>();
		for (CustomFieldDefinitionData definition : definitions) {
			if (definition.getField() == null) {
				continue;
			}
			for (BigInteger fieldId : fieldIds) {
				if (fieldId.equals(definition.getField().getId())) {
					result.add(new CustomFieldValueForIssueData(definition.getField(), definition.getDefault_value()));
					break;
				}
			}
		}
		if (result.isEmpty()) {
			return null;
		}
		return result.toArray(new CustomFieldValueForIssueData[result.size()]);
	}

	/**
	 * Files the issue; returns the number the server gave it.
	 */
	public BigInteger addIssue(IssueData issue) throws IOException, ServiceException {
		return getPort().mc_issue_add(getUsername(), getPassword(), issue);
	}
}
