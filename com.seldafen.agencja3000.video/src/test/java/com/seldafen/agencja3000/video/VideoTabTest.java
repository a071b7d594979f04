package com.seldafen.agencja3000.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.agencja3000.video.sites.IMovieEmbedProvider;
import com.seldafen.agencja3000.video.sites.Tvm2EmbedProvider;
import com.seldafen.agencja3000.video.sites.VimeoEmbedProvider;
import com.seldafen.agencja3000.video.sites.WrzutaEmbedProvider;
import com.seldafen.agencja3000.video.sites.YoutubeEmbedProvider;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.validators.PlatformValidator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The video tab's link (embed chosen by the providers in VideoEditTab's order, link rule of its
 * isValid) and the data of a YouTube upload taken from the offer.
 */
public class VideoTabTest {

	private final List<IMovieEmbedProvider> providers = Arrays.asList(new YoutubeEmbedProvider(),
			new WrzutaEmbedProvider(), new VimeoEmbedProvider(), new Tvm2EmbedProvider());

	/** The html VideoEditTab puts in its browser; null where it opens the link itself. */
	private String embed(String link) throws Exception {
		URL url = new URL(link);
		for (IMovieEmbedProvider provider : providers) {
			if (provider.isFor(url)) {
				return provider.getHtmlCode(url);
			}
		}
		return null;
	}

	@Test
	public void linksGetTheirProvidersEmbed() throws Exception {
		assertTrue(embed("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=10").contains("http://www.youtube.com/v/dQw4w9WgXcQ&hl=pl_PL"));
		assertTrue(embed("https://vimeo.com/channels/staffpicks/76979871").contains("https://player.vimeo.com/video/76979871\""));
		assertTrue(embed("http://www.wrzuta.pl/film/aB3dE/mieszkanie_mokotow").contains("embed_video.js?key=aB3dE&"));
		assertTrue(embed("http://www.tvm2.tv/Nieruchomo%C5%9Bci/123-dom-pod-lasem").contains("idmovie=123\""));
		// a quote in the video id does not leave the attribute
		assertTrue(embed("https://www.youtube.com/watch?v=a%22b").contains("/v/a&quot;b&"));

		// a YouTube page without a video, a Vimeo page without an id and other sites are opened as they are
		assertNull(embed("https://www.youtube.com/user/agencja"));
		assertNull(embed("https://vimeo.com/channels/staffpicks"));
		assertNull(embed("http://localhost:8080/prezentacja3d/oferta7.html"));
		// a site's own page names no film: "Otwórz" warns "Nieprawidłowy adres URL!" and embeds nothing
		for (String noFilm : new String[] { "http://www.wrzuta.pl/", "http://www.tvm2.tv/" }) {
			try {
				fail(embed(noFilm));
			} catch (MalformedURLException expected) {
			}
		}

		// what the tab refuses to save ("Niepoprawny adres do filmu!")
		assertTrue(PlatformValidator.isValidUrl("https://vimeo.com/76979871"));
		assertFalse(PlatformValidator.isValidUrl("abc"));
		assertFalse(PlatformValidator.isValidUrl("http://"));
	}

	@Test
	public void uploadTakesItsKeywordsFromTheOffer() {
		Location root = new Location(1, LocationType.ROOT, "Polska");
		Location province = new Location(8, LocationType.PROVINCE, root, "ma\u0142opolskie");
		Location district = new Location(400, LocationType.DISTRICT, province, "Krak\u00f3w");
		Location town = new Location(401, LocationType.TOWN, district, "Krak\u00f3w");
		Property property = new Property(5);
		property.setLocation(town);
		property.setStreet(new Street(30, "Floria\u0144ska", town));
		property.setSecondaryId("5/M/2024");
		property.setSale(true);
		OfferType flat = new OfferType(1, 1, true, true);
		flat.setName("Mieszkanie");
		property.addOfferType(flat);

		YouTubeVideo video = new YouTubeVideo("agencja", "haslo", new File("film.avi"));
		video.setKeywords(property);
		// the root is left out, the district's name (the same as the town's) comes once
		assertEquals(Arrays.asList("nieruchomo\u015bci", "Mieszkanie", "sprzeda\u017c", "ma\u0142opolskie", "Krak\u00f3w",
				"Floria\u0144ska", "5/M/2024"), video.getKeywords());

		video.setTitle(property.getTitle());
		assertEquals("Mieszkanie na sprzeda\u017c, Krak\u00f3w, ul. Floria\u0144ska", video.getTitle());
		// an offer without a description uploads with an empty one
		video.setDescription(null);
		assertEquals("", video.getDescription());
	}
}
