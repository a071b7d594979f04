/*
 * Builds a page embedding the YouTube player for watch URLs. It takes the video id from the v
 * query parameter and puts it, HTML-escaped, in place of both %%video%% placeholders in the
 * template.
 */
package com.seldafen.agencja3000.video.sites;

import com.seldafen.platform3000.model.utils.HttpUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class YoutubeEmbedProvider implements IMovieEmbedProvider {

	private static String src = "<html><head><title>youtube.com</title><script type=\"text/javascript\"></script></head><body><div align=\"center\"><object width=\"600\" height=\"450\">    <param name=\"movie\" value=\"http://www.youtube.com/v/%%video%%&hl=pl_PL&fs=1&\"></param>    <param name=\"allowFullScreen\" value=\"true\"></param>    <param name=\"allowscriptaccess\" value=\"always\"></param>    <embed src=\"http://www.youtube.com/v/%%video%%&hl=pl_PL&fs=1&\"            type=\"application/x-shockwave-flash\" allowscriptaccess=\"always\"           allowfullscreen=\"true\" width=\"600\" height=\"450\"></embed></object></div></body></html>";
	
	@Override
	public boolean isFor(URL url) {
		// Matches only when the host contains youtube and a non-empty v parameter is present, so a
		// URL on the same host without a video id is rejected.
		if (url.getHost().contains("youtube")) {
			String videoid = HttpUtils.getQueryVariable(url.toString(), "v");
			if (videoid!=null && !videoid.equals(""))
				return true;
			return false;
		}
		return false;
	}

	@Override
	public String getHtmlCode(URL url) throws MalformedURLException {
		// Repeats the id check on its own, so a URL without a non-empty v throws
		// MalformedURLException. For example, a query of v=abc123 yields abc123.
		String videoid = HttpUtils.getQueryVariable(url.toString(), "v");
		if (videoid != null && !videoid.equals("")) {
			return src.replace("%%video%%", escapeHtml(videoid));
		} else {
			throw new MalformedURLException("Brak identyfikatora filmu!");
		}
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

}
