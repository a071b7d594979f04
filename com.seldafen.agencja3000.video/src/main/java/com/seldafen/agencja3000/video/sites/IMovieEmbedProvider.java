package com.seldafen.agencja3000.video.sites;

import java.net.MalformedURLException;
import java.net.URL;

public interface IMovieEmbedProvider {

	/**
	 * Zwraca true jesli dostawca obsluguje podany adres filmu
	 */
	boolean isFor(URL url);
	
	/**
	 * Zwraca wygenerowany html 
	 */
	String getHtmlCode(URL url) throws MalformedURLException;
	
}
