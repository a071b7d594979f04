/*
 * The list views stop their refresh thread (Thread.stop) when a new refresh starts, also while it waits
 * for the server's answer to a remote call; the calls made after that through the same client must
 * still get their own answers (not the stopped call's).
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.SourceAgency;
import com.seldafen.platform3000.model.interfaces.IDocumentManager;
import com.seldafen.platform3000.model.interfaces.ISourceAgencyDAO;

import org.junit.Test;

public class StoppedCallTest {

	@Test
	@SuppressWarnings("deprecation")
	public void callsAfterAStoppedCallGetTheirOwnAnswers() throws Exception {
		StandIn server = PaidStandIn.start(new String[] { "--port", "0", "--account", "jan.kowalski@agencja.example:haslo:1:Agencja Testowa",
				"--account", "anna@inna.example:haslo:3:Inna Agencja:inna-agencja" });
		try {
			Platform5000 platform = ClientFixture.login(server);
			final IDocumentManager documents = (IDocumentManager) platform.getRemoteInterface(IDocumentManager.class, "documentManagerService");
			ISourceAgencyDAO agencies = (ISourceAgencyDAO) platform.getRemoteInterface(ISourceAgencyDAO.class, "sourceAgencyService");
			Thread refresh = new Thread() {
				public void run() {
					documents.fileExists("brak.txt");
				}
			};
			// the server holds the call until the thread is stopped
			synchronized (server.getState()) {
				refresh.start();
				Thread.sleep(500);
				refresh.stop();
			}
			refresh.join();
			for (int i = 0; i < 3; i++) {
				SourceAgency a = agencies.getSourceAgency(SourceAgencyService.MLS, "inna-agencja");
				assertEquals("Inna Agencja", a.getName());
				assertEquals(Boolean.TRUE, documents.makeDirectory("katalog" + i));
			}
		} finally {
			Platform5000.getSession().disconnect();
			server.stop();
		}
	}
}
