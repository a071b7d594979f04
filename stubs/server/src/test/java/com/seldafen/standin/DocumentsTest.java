/*
 * Stand-in for the platform5000 server: files, photos and documents through the client's own code
 * (com.seldafen.platform3000.client RemoteDocumentManager over WebDAV, RemotePropertyPhotoManager,
 * RemotePropertyDocumentManager) against the in-process stand-in, and the WebDAV access rules.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.client.webdav.RemoteDocumentManager;
import com.seldafen.platform3000.model.OfferDocument;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyDocumentManager;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyPhotoManager;
import com.seldafen.platform3000.model.utils.PhotoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DocumentsTest {

	private static StandIn server;
	private static File dir;

	@BeforeClass
	public static void startServer() throws Exception {
		server = PaidStandIn.start(new String[] { "--port", "0", "--account", "jan.kowalski@agencja.example:haslo:1:Agencja Testowa",
				"--account", "ewa@inna.example:haslo:3:Inna Agencja" });
		dir = File.createTempFile("documents", "");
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

	@Before
	public void login() throws Exception {
		ClientFixture.connect(server, "jan.kowalski@agencja.example;1", "haslo");
	}

	@After
	public void logout() {
		Platform5000.getSession().disconnect();
	}

	@Test
	public void filesOverWebDav() throws Exception {
		RemoteDocumentManager documents = Platform5000.getInstance().getDocumentManager();
		assertTrue(documents.put(file("logo.jpg", 3000), "myfiles/logo.jpg"));
		assertTrue(documents.put(new ByteArrayInputStream(bytes(100, 7)), "agent/12.jpg"));
		assertTrue(documents.fileExists("myfiles/logo.jpg"));
		assertArrayEquals(bytes(3000, 0), read(documents.get("myfiles/logo.jpg")));
		assertArrayEquals(bytes(100, 7), read(documents.get("agent/12.jpg")));
		assertTrue(Math.abs(documents.getGetLastModified("agent/12.jpg") - System.currentTimeMillis()) < 60000);

		// a new upload replaces the file
		assertTrue(documents.put(file("logo2.jpg", 10), "myfiles/logo.jpg"));
		assertArrayEquals(bytes(10, 0), read(documents.get("myfiles/logo.jpg")));

		// a stream needs a file name; a directory is not one
		assertFalse(documents.put(new ByteArrayInputStream(bytes(5, 0)), "myfiles"));

		assertTrue(documents.delete("myfiles/logo.jpg"));
		assertFalse(documents.fileExists("myfiles/logo.jpg"));
		try {
			documents.get("myfiles/logo.jpg");
			fail("pobrano usunięty plik");
		} catch (DocumentNotFoundException e) {
			// expected
		}
		assertTrue(documents.fileExists("agent/12.jpg"));
	}

	@Test
	public void photosOfAnOffer() throws Exception {
		int id = offer();
		IRemotePropertyPhotoManager photos = Platform5000.getInstance().getPropertyPhotoManager();
		File kitchen = jpeg("kuchnia.jpg", 400, 300);
		File bathroom = jpeg("łazienka 1.jpg", 200, 300);
		int first = photos.put(id, kitchen, new Photo(0, "kuchnia.jpg"));
		int second = photos.put(id, bathroom, new Photo(0, "łazienka 1.jpg"));
		int third = photos.put(id, kitchen, new Photo(0, "kuchnia.jpg"));
		assertTrue(first > 0 && second > 0 && third > 0);

		List<Photo> list = photos.get(id);
		assertEquals(3, list.size());
		assertEquals("photos/" + id + "/kuchnia.jpg", list.get(0).getFilename());
		assertEquals("photos/" + id + "/łazienka_1.jpg", list.get(1).getFilename());
		assertEquals("photos/" + id + "/kuchnia_2.jpg", list.get(2).getFilename());
		assertEquals("kuchnia.jpg", list.get(2).getDisplayName());
		assertEquals(3, list.get(2).getOrder());
		assertArrayEquals(read(new FileInputStream(bathroom)), read(photos.getPhoto(second)));
		// the client made an 80x60 thumbnail beside each photo
		assertEquals(80, ImageIO.read(photos.getThumbnail(second)).getWidth());

		Photo photo = photos.getById(first);
		assertTrue(photos.compareMd5Sum(photo, PhotoUtils.getMD5Checksum(kitchen.getAbsolutePath())));
		assertFalse(photos.compareMd5Sum(photo, PhotoUtils.getMD5Checksum(bathroom.getAbsolutePath())));

		photo.setComment("Kuchnia z oknem");
		photo.setSendToInternet(true);
		assertEquals(first, photos.put(id, photo));
		assertEquals("Kuchnia z oknem", photos.getById(first).getComment());

		photos.delete(photos.getById(third));
		assertEquals(2, photos.get(id).size());
		try {
			fail("usunięte zdjęcie " + photos.getById(third).getFilename());
		} catch (DocumentNotFoundException expected) {
		}
		assertFalse(Platform5000.getInstance().getDocumentManager().fileExists("photos/" + id + "/kuchnia_2.jpg"));
		assertFalse(Platform5000.getInstance().getDocumentManager().fileExists("photos/" + id + "/mini_kuchnia_2.jpg"));

		// no photo for an offer that is not there
		assertEquals(-1, photos.put(id + 1000, kitchen, new Photo(0, "kuchnia.jpg")));
	}

	@Test
	public void documentsOfAnOffer() throws Exception {
		int id = offer();
		IRemotePropertyDocumentManager documents = Platform5000.getInstance().getPropertyDocumentManager();
		OfferDocument contract = new OfferDocument(0);
		contract.setComment("Umowa pośrednictwa");
		contract.setIdData(true);
		int docId = documents.put(id, file("umowa.pdf", 4000), contract);
		assertTrue(docId > 0);
		int planId = documents.put(id, file("rzut.pdf", 100), new OfferDocument(0));

		List<OfferDocument> list = documents.get(id);
		assertEquals(2, list.size());
		assertEquals("documents/" + id + "/umowa.pdf", list.get(0).getFilename());
		assertEquals(id, list.get(0).getPropertyID());
		assertEquals(4, list.get(0).getSize());
		assertTrue(list.get(0).isIdData());
		assertArrayEquals(bytes(100, 0), read(documents.getDocument(planId)));

		OfferDocument plan = documents.getById(planId);
		plan.setComment("Rzut mieszkania");
		assertEquals(planId, documents.put(id, plan));
		assertEquals("Rzut mieszkania", documents.get(id).get(1).getComment());

		documents.delete(documents.getById(docId));
		assertEquals(1, documents.get(id).size());
		try {
			fail("usunięty dokument " + documents.getById(docId).getFilename());
		} catch (DocumentNotFoundException expected) {
		}
		assertFalse(Platform5000.getInstance().getDocumentManager().fileExists("documents/" + id + "/umowa.pdf"));
	}

	@Test
	public void webDavAccessRules() throws Exception {
		assertTrue(Platform5000.getInstance().getDocumentManager().put(file("plan.pdf", 10), "myfiles/plan.pdf"));
		String base = "http://localhost:" + server.getPort() + "/platform5000/dav/documents/";
		assertEquals(401, status("GET", base + "agencja-testowa/myfiles/plan.pdf", null));
		assertEquals(200, status("GET", base + "agencja-testowa/myfiles/plan.pdf", "jan.kowalski@agencja.example;1:haslo"));
		assertEquals(401, status("GET", base + "agencja-testowa/myfiles/plan.pdf", "jan.kowalski@agencja.example;1:zle"));
		// an agent of another agency does not reach this tree
		assertEquals(403, status("GET", base + "agencja-testowa/myfiles/plan.pdf", "ewa@inna.example;3:haslo"));
		assertEquals(404, status("GET", base + "inna-agencja/myfiles/plan.pdf", "ewa@inna.example;3:haslo"));
		// no file outside a directory made first, no climbing out of the tree
		assertEquals(409, status("PUT", base + "agencja-testowa/nowy/plik.txt", "jan.kowalski@agencja.example;1:haslo"));
		assertEquals(400, status("GET", base + "agencja-testowa/myfiles/%2E%2E/%2E%2E/inna-agencja", "jan.kowalski@agencja.example;1:haslo"));
	}

	private static int offer() throws Exception {
		Property p = new Property();
		p.setSale(true);
		p.getAllTypes().add(new OfferType(1, 1));
		return Platform5000.getInstance().getPropertyDAO().put(p);
	}

	private static int status(String method, String url, String credentials) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (credentials != null) {
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
		}
		if ("PUT".equals(method)) {
			c.setDoOutput(true);
			c.getOutputStream().write(bytes(3, 0));
		}
		return c.getResponseCode();
	}

	private static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (i * 31 + seed);
		}
		return b;
	}

	private static File file(String name, int size) throws IOException {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes(size, 0));
		out.close();
		return f;
	}

	private static File jpeg(String name, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			image.setRGB(x, height / 2, 0xff0000 + x);
		}
		File f = new File(dir, name);
		ImageIO.write(image, "jpg", f);
		return f;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
