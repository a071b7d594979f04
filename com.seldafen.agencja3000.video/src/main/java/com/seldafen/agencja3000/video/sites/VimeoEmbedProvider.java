package com.seldafen.agencja3000.video.sites;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Vimeo: the video id is the last numeric segment of the path, e.g. http://vimeo.com/1234567 or
 * http://vimeo.com/channels/name/1234567.
 */
public class VimeoEmbedProvider implements IMovieEmbedProvider {

	private static String src = "<html><head><title>vimeo.com</title><script type=\"text/javascript\"></script></head><body><div align=\"center\"><iframe src=\"https://player.vimeo.com/video/%%video%%\" width=\"600\" height=\"450\" frameborder=\"0\" allow=\"fullscreen\" allowfullscreen></iframe></div></body></html>";

	@Override
	public boolean isFor(URL url) {
		if (url.getHost().contains("vimeo")) {
			return getVideoId(url) != null;
		}
		return false;
	}

	@Override
	public String getHtmlCode(URL url) throws MalformedURLException {
		String id = getVideoId(url);
		if (id == null)
			throw new MalformedURLException("Brak identyfikatora filmu!");
		return src.replace("%%video%%", id);
	}

	/**
	 * Null when the path has no numeric segment. Only digits are returned, so the id needs no
	 * escaping in the html.
	 */
	private static String getVideoId(URL url) {
		if (url.getPath() == null)
			return null;
		String[] segments = url.getPath().split("/");
		for (int i = segments.length - 1; i >= 0; i--) {
			if (segments[i].matches("[0-9]+"))
				return segments[i];
		}
		return null;
	}

}
