/*
 * Builds a page embedding a tvm2 player for URLs whose host contains tvm2.tv. It takes the movie
 * id from the URL path and puts it, HTML-escaped, in place of every %%video%% placeholder in a
 * fixed template.
 */
package com.seldafen.agencja3000.video.sites;

import java.net.MalformedURLException;
import java.net.URL;

public class Tvm2EmbedProvider implements IMovieEmbedProvider {
	
	private static String src = "<html><head><title>wrzuta.pl</title><script type=\"text/javascript\"></script></head><body><div align=\"center\"><object height=\"409\" width=\"654\">     <param name=\"movie\" value=\"http://www.tvm2.tv/swf/playerexternal.swf?idmovie=%%video%%\">    <param name=\"allowFullScreen\" value=\"true\">    <param name=\"allowscriptaccess\" value=\"always\">    <param name=\"wmode\" value=\"window\">    <param name=\"bgcolor\" value=\"#000000\">    <embed src=\"http://www.tvm2.tv/swf/playerexternal.swf?idmovie=%%video%%\" type=\"application/x-shockwave-flash\" wmode=\"window\" allowscriptaccess=\"always\" allowfullscreen=\"true\" bgcolor=\"#000000\" height=\"409\" width=\"654\"><a style=\"left: 620px ! important; top: 331px ! important;\" title=\"Kliknij tutaj, aby zablokować ten obiekt\" class=\"mmvhipuixeduatrlmnre rttohaugfclmbopdeuwi\" href=\"http://www.tvm2.tv/swf/playerexternal.swf?idmovie=%%video%%\"></a><a class=\"mmvhipuixeduatrlmnre\" href=\"http://www.tvm2.tv/swf/playerexternal.swf?idmovie=%%video%%\"></a></object></div></body></html>";
		
	@Override
	public String getHtmlCode(URL url) throws MalformedURLException {
		if (url.getPath() == null)
			throw new MalformedURLException("Brak id filmu!");
		String id = url.getPath();
		// usun prefiks kategorii Nieruchomości
		id = id.replace("/Nieruchomości/", "");
		id = id.replace("/Nieruchomo%C5%9Bci/", "");
		
		// The id is the text before the first hyphen. For example, /Nieruchomo%C5%9Bci/12345-flat
		// becomes 12345-flat and then 12345. A limit of -1 keeps element 0 present even for a
		// leading hyphen, which gives an empty id and the exception below.
		id = id.split("-", -1)[0];
		if (id.length() == 0 || id.equals("/"))
			throw new MalformedURLException("Brak id filmu!");
		return src.replace("%%video%%", escapeHtml(id));
	}

	/**
	 * Replaces the five HTML-special characters with entities so the id stays inside the quoted
	 * attribute values of the template. For example, a"b becomes a&quot;b.
	 */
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
		if (url.getHost().contains("tvm2.tv"))
			return true;
		return false;
	}

}
