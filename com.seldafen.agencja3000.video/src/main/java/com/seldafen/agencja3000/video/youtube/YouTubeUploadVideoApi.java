/*
 * Uploads a video file to YouTube through the GData client and tracks its publication state. Calls
 * must go in order: authorization, then uploadVideo, then uploadedVideoStateVerified as often as
 * needed, then getUploadedVideoUrl. authorization creates the service and logs in with the video's
 * credentials, uploadVideo stores the created entry, and the later methods read and refresh that
 * entry. Transfer progress reaches the caller's SendStatusWriter through the stream that
 * ExtendedMediaFileSource supplies.
 */
package com.seldafen.agencja3000.video.youtube;

import com.google.gdata.client.youtube.YouTubeService;
import com.google.gdata.data.geo.impl.GeoRssWhere;
import com.google.gdata.data.media.MediaFileSource;
import com.google.gdata.data.media.mediarss.MediaCategory;
import com.google.gdata.data.media.mediarss.MediaDescription;
import com.google.gdata.data.media.mediarss.MediaKeywords;
import com.google.gdata.data.media.mediarss.MediaTitle;
import com.google.gdata.data.youtube.VideoEntry;
import com.google.gdata.data.youtube.YouTubeMediaGroup;
import com.google.gdata.data.youtube.YtPublicationState;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;
import com.seldafen.agencja3000.video.YouTubeVideo;
import com.seldafen.platform3000.model.utils.SendStatusWriter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class YouTubeUploadVideoApi {

	private static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String YOUTUBE_URL = System.getProperty("com.seldafen.youtube.url");
	/**
	 * When the system property com.seldafen.youtube.url is set, it replaces the base of both
	 * addresses. It must end with a slash, because feeds/api/... is appended directly and would
	 * otherwise run into the host part.
	 */
	private static final String UPLOAD_URL = (YOUTUBE_URL != null ? YOUTUBE_URL : "http://uploads.gdata.youtube.com/") + "feeds/api/users/default/uploads";
	private static final String GDATA_VIDEO_URL = (YOUTUBE_URL != null ? YOUTUBE_URL : "http://gdata.youtube.com/") + "feeds/api/videos";

	private YouTubeVideo video;
	private YouTubeService service;
	private VideoEntry createdEntry;

	public YouTubeUploadVideoApi(YouTubeVideo video) {
		this.video = video;
	}

	/**
	 * Autoryzacja
	 * 
	 * @throws AuthenticationException
	 */
	public void authorization() throws AuthenticationException, MalformedURLException {
		// Utworzenie i ustawienie uslugi
		service = YOUTUBE_URL == null ? new YouTubeService(CLIENT_ID, DEVELOPER_KEY) : new YouTubeService(CLIENT_ID, DEVELOPER_KEY, new URL(YOUTUBE_URL)) {};
		// Sends the login and password stored in the video; a rejected login surfaces as
		// AuthenticationException.
		service.setUserCredentials(video.getLogin(), video.getPassword());
	}

	/**
	 * Wyslanie filmu video
	 * 
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ServiceException
	 */
	public void uploadVideo(SendStatusWriter statusWriter) throws MalformedURLException, IOException, ServiceException {
		VideoEntry newEntry = new VideoEntry();
		YouTubeMediaGroup mg = newEntry.getOrCreateMediaGroup();

		// tytul
		mg.setTitle(new MediaTitle());
		// Titles are cut to their first 60 characters, so a 75-character title loses its last 15.
		mg.getTitle().setPlainTextContent(video.getTitle().length() > 60 ? video.getTitle().substring(0, 60) : video.getTitle());

		// kategoria
		mg.addCategory(new MediaCategory("http://gdata.youtube.com/schemas/2007/categories.cat", video.getCategory()));

		// slowa kluczowe
		mg.setKeywords(new MediaKeywords());
		int i = 0;
		// At most 45 keywords are used, because the counter is raised before the check and the
		// 46th stops the loop. Each keyword is cut to 500 characters and added both as a keyword
		// and as a developer-tag category.
		for (String s : video.getKeywords()) {
			if (++i > 45) {
				break;
			}
			mg.getKeywords().addKeyword(s.length() > 500 ? s.substring(0, 500) : s);
			mg.addCategory(new MediaCategory("http://gdata.youtube.com/schemas/2007/developertags.cat", s.length() > 500 ? s.substring(0, 500) : s));
		}

		// opis
		mg.setDescription(new MediaDescription());
		// The description is cut to its first 5000 characters.
		mg.getDescription().setPlainTextContent(video.getDescription().length() > 5000 ? video.getDescription().substring(0, 5000) : video.getDescription());

		mg.setPrivate(false); // film publiczny

		// wspolrzedne geograficzne
		newEntry.setGeoCoordinates(new GeoRssWhere(0.0, 0.0));

		// film
		MediaFileSource ms = new ExtendedMediaFileSource(video.getVideo(), "video/x-msvideo", statusWriter);
		newEntry.setMediaSource(ms);

		// rozpoczecie wysylania filmu i ustawienie adresu wyslanego filmu
		createdEntry = service.insert(new URL(UPLOAD_URL), newEntry);
	}

	/**
	 * Sprawdzenie czy przeslany film jest w stanie oczekiwania na jego
	 * aktywowanie. W przypadku odrzucenia lub bledu wysylania rzuca wyjatek.
	 * 
	 * @return <code>true</code> jesli film jest juz publicznie dostepny
	 *         <code>false</code> jesli film oczekuje zmiany stanu na
	 *         publiczny
	 */
	public boolean uploadedVideoStateVerified() throws IOException, ServiceException {
		// Requires a successful uploadVideo. The entry is fetched again by its video id and
		// replaces createdEntry, so later calls see the fresh state.
		String videoEntryUrl = new StringBuilder(GDATA_VIDEO_URL).append("/")
				.append(createdEntry.getMediaGroup().getVideoId()).toString();
		createdEntry = service.getEntry(new URL(videoEntryUrl), VideoEntry.class);

		// Non-draft entries count as published. A draft that is still PROCESSING returns false so
		// the caller can poll again, REJECTED or FAILED throws an IOException with the service's
		// reason and help link, and any other draft state falls through to true.
		if (createdEntry.isDraft()) {
			YtPublicationState state = createdEntry.getPublicationState();
			if (state.getState() == YtPublicationState.State.PROCESSING) {
				return false;
			} else if (state.getState() == YtPublicationState.State.REJECTED) {
				throw new IOException(getStateDescription(state));
			} else if (state.getState() == YtPublicationState.State.FAILED) {
				throw new IOException(getStateDescription(state));
			}
		}

		return true;
	}

	/**
	 * Konwertuje status z atrybutu na czytelny tekst dla uzytkownika.
	 * 
	 * @param state
	 *            Stan do konwersji
	 * @return Czytelny komunikat o stanie
	 */
	private String getStateDescription(YtPublicationState state) {
		// The prefix depends on the state, and other states get only the description and help
		// link; a null state yields an empty string.
		StringBuffer sb = new StringBuffer();
		if (state != null) {
			if (state.getState() == YtPublicationState.State.REJECTED) {
				sb.append("Serwis odrzucił przesłany plik z powodu: ");
			}
			if (state.getState() == YtPublicationState.State.FAILED) {
				sb.append("Przesyłanie pliku nie powiodło się z powodu: ");
			}
			sb.append(state.getDescription());
			sb.append("\nW celu uzyskania pomocy technicznej skorzystaj z linku:\n");
			sb.append(state.getHelpUrl());
		}
		return sb.toString();
	}

	/**
	 * @return zwraca adres do film wyslanego do serwisu YouTube.
	 */
	public String getUploadedVideoUrl() {
		// Reads the entry's HTML link; after a state check, this is the refreshed entry.
		return createdEntry.getHtmlLink().getHref();
	}

}
