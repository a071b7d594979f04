/*
 * The video tab's upload of a video file to YouTube through the program's own code (007's
 * YouTubeUploadVideoApi with the GData library, the steps YouTubeUploadJob runs) against the in-process
 * stand-in's /youtube/ (system property com.seldafen.youtube.url), then the upload's rules and error paths.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;
import com.seldafen.agencja3000.video.YouTubeVideo;
import com.seldafen.agencja3000.video.youtube.YouTubeUploadVideoApi;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.utils.SendStatusWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class YouTubeUploadTest {

	private static final String LOGIN = "agencja.testowa@gmail.example";
	private static final String PASSWORD = "Wideo2024";

	private static StandIn server;
	private static String base;
	private static File dir;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ClientFixture.start();
		System.setProperty("com.seldafen.youtube.url", "http://localhost:" + server.getPort() + "/youtube/");
		// the stand-in's links name the address it listens on
		base = "http://127.0.0.1:" + server.getPort() + "/youtube/";
		dir = File.createTempFile("youtube", "");
		dir.delete();
		dir.mkdirs();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	private static File file(String name, String content) throws IOException {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("ISO-8859-1"));
		out.close();
		return file;
	}

	/** A file that begins as an AVI file does. */
	private static File avi(String name, int size) throws IOException {
		StringBuilder sb = new StringBuilder("RIFF\u0000\u0010\u0000\u0000AVI LIST");
		while (sb.length() < size) {
			sb.append((char) ('a' + sb.length() % 26));
		}
		return file(name, sb.toString());
	}

	private static String read(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		return new String(RmiHandler.readAll(in), "UTF-8");
	}

	/** YouTubeUploadJob's steps: authorization, upload (with its progress), waiting for the state, the link. */
	private static String upload(YouTubeVideo video, final StringBuilder progress) throws Exception {
		YouTubeUploadVideoApi youtube = new YouTubeUploadVideoApi(video);
		youtube.authorization();
		youtube.uploadVideo(new SendStatusWriter() {
			public void write(String status) {
				progress.setLength(0);
				progress.append(status);
			}
		});
		while (!youtube.uploadedVideoStateVerified()) {
		}
		return youtube.getUploadedVideoUrl();
	}

	@Test
	public void uploadedVideoIsOnTheOffersLink() throws Exception {
		Property property = new Property(7);
		OfferType house = new OfferType(2, 2, true, true);
		house.setName("Dom");
		property.addOfferType(house);
		property.setSale(true);
		property.setLocation(new Location(401, LocationType.TOWN, new Location(1, LocationType.ROOT, "Polska"), "Kraków"));
		property.setSecondaryId("7/D/2024");
		File film = avi("dom.avi", 300000);
		YouTubeVideo video = new YouTubeVideo(LOGIN.toUpperCase(), PASSWORD, film);
		video.setKeywords(property);
		video.setDescription("Dom z ogrodem & garażem");
		video.setTitle(property.getTitle());

		StringBuilder progress = new StringBuilder();
		String link = upload(video, progress);
		assertTrue(progress.toString(), progress.toString().endsWith("(100%)"));

		assertTrue(link, link.startsWith(base + "watch?v="));
		String page = read(link);
		assertTrue(page, page.contains("<h2>Dom na sprzedaż, Kraków</h2>") && page.contains("Dom z ogrodem &amp; garażem")
				&& page.contains("Słowa kluczowe: nieruchomości, Dom, sprzedaż, Kraków, 7/D/2024") && page.contains("kategoria Travel"));
		assertEquals(film.length(), read(base + "videoplayback?v=" + link.substring(link.indexOf("v=") + 2)).length());
	}

	@Test
	public void titleAndKeywordsAreCutToYouTubesLimits() throws Exception {
		YouTubeVideo video = new YouTubeVideo("filmyagencji", "tajne-haslo", avi("dlugi.mp4.avi", 1000));
		video.setTitle("Apartament z widokiem na Wawel i Wisłę, ul. Bernardyńska, Kraków, Stare Miasto");
		for (int i = 1; i <= 50; i++) {
			video.getKeywords().add("słowo" + i);
		}
		String page = read(upload(video, new StringBuilder()));
		assertTrue(page, page.contains("<h2>Apartament z widokiem na Wawel i Wisłę, ul. Bernardyńska, Kr</h2>"));
		assertTrue(page, page.contains(", słowo45</p>"));
	}

	@Test
	public void failedLoginUploadAndProcessingAreReported() throws Exception {
		try {
			new YouTubeUploadVideoApi(new YouTubeVideo(LOGIN, "zle-haslo", avi("a.avi", 100))).authorization();
			fail("zalogowano złym hasłem");
		} catch (AuthenticationException expected) {
		}

		// an offer without a title (YouTube requires one)
		YouTubeUploadVideoApi youtube = new YouTubeUploadVideoApi(new YouTubeVideo(LOGIN, PASSWORD, avi("b.avi", 100)));
		youtube.authorization();
		try {
			youtube.uploadVideo(null);
			fail("film bez tytułu przyjęty");
		} catch (ServiceException expected) {
			assertTrue(expected.getMessage(), String.valueOf(expected.getResponseBody()).contains("<code>required</code>"));
		}

		for (String[] c : new String[][] { { "notatki.avi", "Przesyłanie pliku nie powiodło się z powodu: nieobsługiwany format pliku" },
				{ "pusty.avi", "Przesyłanie pliku nie powiodło się z powodu: plik jest pusty" } }) {
			YouTubeVideo video = new YouTubeVideo(LOGIN, PASSWORD, file(c[0], c[0].startsWith("pusty") ? "" : "To nie jest film."));
			video.setTitle("Mieszkanie");
			try {
				upload(video, new StringBuilder());
				fail(c[0]);
			} catch (IOException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().startsWith(c[1] + "\nW celu uzyskania pomocy technicznej skorzystaj z linku:\n" + base + "watch?v="));
			}
		}

		// the same file again from the same account
		YouTubeVideo first = new YouTubeVideo(LOGIN, PASSWORD, avi("c.avi", 100));
		first.setTitle("Mieszkanie");
		String link = upload(first, new StringBuilder());
		try {
			upload(first, new StringBuilder());
			fail("duplikat przyjęty");
		} catch (IOException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("Serwis odrzucił przesłany plik z powodu: film jest duplikatem filmu " + link));
		}
	}
}
