package com.seldafen.agencja3000.video;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Property;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Data of one video upload to YouTube: account, video file, and the title, description and
 * keywords taken from the offer.
 */
public class YouTubeVideo {

	/**
	 * YouTube category (term of http://gdata.youtube.com/schemas/2007/categories.cat) of offer
	 * videos.
	 */
	private static final String CATEGORY = "Travel";

	private String login;
	private String password;
	private File video;
	private String title = "";
	private String description = "";
	private List<String> keywords = new ArrayList<String>();

	public YouTubeVideo(String login, String password, File video) {
		this.login = login;
		this.password = password;
		this.video = video;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public File getVideo() {
		return video;
	}

	public String getCategory() {
		return CATEGORY;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Null is stored as an empty title.
	 */
	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Null (offer without a description) is stored as an empty description.
	 */
	public void setDescription(String description) {
		this.description = description == null ? "" : description;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	/**
	 * Keywords of the offer: "nieruchomości", the offer type, sale/rent, the location names from
	 * the province down (without the root), the street and the offer number.
	 */
	public void setKeywords(Property property) {
		keywords = new ArrayList<String>();
		addKeyword("nieruchomości");
		if (property == null)
			return;
		addKeyword(property.getTypeDescription());
		if (property.isSale())
			addKeyword("sprzedaż");
		if (property.isRent())
			addKeyword("wynajem");
		List<String> locations = new ArrayList<String>();
		for (Location l = property.getLocation(); l != null; l = l.getParent()) {
			if (!LocationType.ROOT.equals(l.getType()))
				locations.add(0, l.getName());
		}
		for (String name : locations)
			addKeyword(name);
		if (property.getStreet() != null)
			addKeyword(property.getStreet().getName());
		addKeyword(property.getSecondaryId());
	}

	private void addKeyword(String keyword) {
		if (keyword == null)
			return;
		keyword = keyword.trim();
		if (keyword.length() > 0 && !keywords.contains(keyword))
			keywords.add(keyword);
	}
}
