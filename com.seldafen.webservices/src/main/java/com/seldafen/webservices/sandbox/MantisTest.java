/*
 * Sends one test issue to a Mantis tracker through the shared MantisConnectWebservice instance. It
 * resolves project, severity and priority references and three custom fields by numeric id, builds
 * an IssueData, submits it between the trust store switch and restore, and prints the returned id.
 */
package com.seldafen.webservices.sandbox;

import biz.futureware.mantis.rpc.soap.client.CustomFieldValueForIssueData;
import biz.futureware.mantis.rpc.soap.client.IssueData;
import biz.futureware.mantis.rpc.soap.client.ObjectRef;

import com.seldafen.webservices.MantisConnectWebservice;

import java.math.BigInteger;

public class MantisTest {
	
	public static void main(String[] args) {
	
		try {
			// The Mantis trust store is set before any web service call and restored at 49 only
			// after addIssue succeeds.
			MantisConnectWebservice.getInstance().setMantisTrustStore();
			ObjectRef project = MantisConnectWebservice.getInstance().getProjectRefById(new BigInteger("311"));
			ObjectRef severity =  MantisConnectWebservice.getInstance().getSeverityRefById(new BigInteger("10"));
			ObjectRef priority = MantisConnectWebservice.getInstance().getPriorityRefById(new BigInteger("20"));
			String category = "uwagi";
			String os = System.getProperty("os.name");
			// Joins arch and version with " / ": for example, "amd64" and "5.15" give "amd64 /
			// 5.15"; an empty arch gives " / 5.15".
			String os_build = (("".equals(System.getProperty("os.arch")))?"":System.getProperty("os.arch"))+(("".equals(System.getProperty("os.version")))?"":" / "+System.getProperty("os.version")); 
			CustomFieldValueForIssueData[] cf = MantisConnectWebservice.getInstance().getCustomFields(project.getId(),new BigInteger[]{new BigInteger("2"),new BigInteger("6"),new BigInteger("19")});
			if (cf != null)	{
				// Values are matched by field id, not by array position. Fields with any other id
				// keep their fetched values.
				for (int i=0;i<cf.length;i++) {	
					if (cf[i].getField().getId().equals(new BigInteger("2"))) {
						cf[i].setValue("testowy_login_oferty");
					}
					else if (cf[i].getField().getId().equals(new BigInteger("6"))) {
						cf[i].setValue("testowy_agent");
					}
					else if (cf[i].getField().getId().equals(new BigInteger("19"))) {
						cf[i].setValue("testowy_login_a3k");
					}
				}
			}	
			IssueData issue = new IssueData();
			issue.setProject(project);
			issue.setSeverity(severity);
			issue.setPriority(priority);
			issue.setCategory(category);
			issue.setSummary("{www.biuro-testowe.example} [demo/Jan Anonim] testowe zgłoszenie");
			issue.setDescription("opis testowego zgłoszenia");
			issue.setOs(os);
			issue.setOs_build(os_build);
			issue.setCustom_fields(cf);			
			BigInteger id = MantisConnectWebservice.getInstance().addIssue(issue);
			MantisConnectWebservice.getInstance().restoreMantisTrustStore();
			System.out.println("issue id: "+id);
		}
		catch (Exception ex) {
			// Any failure, including a failed lookup or addIssue, is only printed, and the program
			// ends without an issue id.
			ex.printStackTrace();
		}	
	}
}
