/*
 * Builds a page embedding a wrzuta player script for URLs whose host contains wrzuta. The movie
 * key comes from the path and goes, HTML-escaped, into the template's %%video%% placeholder.
 */
package com.seldafen.agencja3000.video.sites;

import java.net.MalformedURLException;
import java.net.URL;

public class WrzutaEmbedProvider implements IMovieEmbedProvider {
	
	private static String src = "<html><head><title>wrzuta.pl</title><script type=\"text/javascript\"></script></head><body><div align=\"center\">   <script type=\"text/javascript\" src=\"http://www.wrzuta.pl/embed_video.js?key=%%video%%&width=450&height=387&bg=ffffff\"></script></div></body></html>";
		
	@Override
	public String getHtmlCode(URL url) throws MalformedURLException {
		if (url.getPath() == null)
			throw new MalformedURLException("Brak id filmu!");
		String id = url.getPath();
		// The key is the path segment after /film/. For example, /film/abc12/title becomes
		// abc12/title and then abc12. A bare /film/ or / leaves an empty key, which throws.
		id = id.replace("/film/", "");
		id = id.split("/", -1)[0];
		if (id.length() == 0)
			throw new MalformedURLException("Brak id filmu!");
		return src.replace("%%video%%", escapeHtml(id));
	}

	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public boolean isFor(URL url) {
		if (url.getHost().contains("wrzuta"))
			return true;
		return false;
	}

}
