/*
 * Stand-in for the WSPON MLS listing API (asariweb.pl apiListing, and img.asariweb.pl for the photos) that
 * the offer bank "WSPON MLS" (023, WSPONPropertiesDAO) reads; the client reaches it through the system
 * properties com.seldafen.wspon.url and com.seldafen.wspon.img.url set to http://localhost:<port>/wspon/.
 * Its listings and API users come from data/wspon.json (format at its top). It serves, answering
 * {"success":true,...} or {"success":false,"error":...} as the client reads them:
 *   apiListing/list?userId=&loginToken=[&max=]   the MLS listings (list fields), at most max of them
 *   apiListing/get?id=&userId=&loginToken=       one listing with its details and image ids
 *   apiListing/contact?id=&userId=&loginToken=   the contact data of the listing's agent
 *   normal/<image id>                            the photo, a JPEG picture made from its caption and colour
 */
package com.seldafen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Reads the accounts and listings once, when it is built, and never changes them. Unlike the live
 * MLS service, no listing is added, edited or removed while it runs, and a userId and loginToken
 * pass only if they equal a pair from the file.
 */
class WsponHandler implements HttpHandler {

	private final JSONArray accounts;
	private final JSONArray listings;

	WsponHandler(File data) throws IOException {
		JSONObject json = JSONObject.fromObject(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
		accounts = json.getJSONArray("accounts");
		listings = json.getJSONArray("listings");
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			RmiHandler.readAll(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
			Map<String, String> params = StandIn.query(exchange.getRequestURI().getRawQuery());
			if (path.startsWith("normal/")) {
				image(exchange, path.substring(7));
			} else if (path.startsWith("apiListing/")) {
				send(exchange, "application/json; charset=UTF-8", api(path.substring(11), params).toString().getBytes("UTF-8"));
			} else {
				StandIn.sendText(exchange, 404, "Nie ma: " + path);
			}
		} finally {
			exchange.close();
		}
	}

	private JSONObject api(String method, Map<String, String> params) {
		if (!isAccount(params.get("userId"), params.get("loginToken"))) {
			return error("Nieprawidłowy userId lub loginToken");
		}
		JSONObject answer = new JSONObject();
		if ("list".equals(method)) {
			int max = Integer.MAX_VALUE;
			if (params.get("max") != null) {
				try {
					max = Integer.parseInt(params.get("max").trim());
				} catch (NumberFormatException e) {
					return error("Nieprawidłowa wartość max: " + params.get("max"));
				}
			}
			JSONArray data = new JSONArray();
			for (int i = 0; i < listings.size() && data.size() < max; i++) {
				JSONObject item = JSONObject.fromObject(listings.getJSONObject(i));
				item.remove("details");
				item.remove("images");
				item.remove("agent");
				data.add(item);
			}
			answer.put("success", Boolean.TRUE);
			answer.put("totalCount", Integer.valueOf(listings.size()));
			answer.put("data", data);
			return answer;
		}
		if (!"get".equals(method) && !"contact".equals(method)) {
			return error("Nieznana metoda: " + method);
		}
		JSONObject listing = listing(params.get("id"));
		if (listing == null) {
			return error("Brak oferty o id " + params.get("id"));
		}
		JSONObject data = new JSONObject();
		if ("get".equals(method)) {
			data = JSONObject.fromObject(listing);
			data.remove("details");
			data.remove("agent");
			data.putAll(listing.getJSONObject("details"));
			JSONArray images = new JSONArray();
			for (int i = 0; i < listing.getJSONArray("images").size(); i++) {
				JSONObject image = new JSONObject();
				image.put("id", listing.getJSONArray("images").getJSONObject(i).get("id"));
				images.add(image);
			}
			data.put("images", images);
		} else {
			data.put("agent", listing.get("agent"));
		}
		answer.put("success", Boolean.TRUE);
		answer.put("data", data);
		return answer;
	}

	private boolean isAccount(String userId, String loginToken) {
		for (Iterator<?> it = accounts.iterator(); it.hasNext();) {
			JSONObject a = (JSONObject) it.next();
			if (a.getString("userId").equals(userId) && a.getString("loginToken").equals(loginToken)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject listing(String id) {
		for (int i = 0; i < listings.size(); i++) {
			if (listings.getJSONObject(i).getString("id").equals(id)) {
				return listings.getJSONObject(i);
			}
		}
		return null;
	}

	private void image(HttpExchange exchange, String id) throws IOException {
		for (int i = 0; i < listings.size(); i++) {
			JSONArray images = listings.getJSONObject(i).getJSONArray("images");
			for (int j = 0; j < images.size(); j++) {
				JSONObject image = images.getJSONObject(j);
				if (image.getString("id").equals(id)) {
					BufferedImage picture = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = picture.createGraphics();
					g.setColor(Color.decode(image.getString("color")));
					g.fillRect(0, 0, 400, 300);
					g.setColor(Color.DARK_GRAY);
					g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
					g.drawString(image.getString("caption"), 24, 150);
					g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
					g.drawString(listings.getJSONObject(i).getString("listingId") + " / " + id, 24, 280);
					g.dispose();
					ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
					ImageIO.write(picture, "jpg", jpeg);
					send(exchange, "image/jpeg", jpeg.toByteArray());
					return;
				}
			}
		}
		StandIn.sendText(exchange, 404, "Brak zdjęcia " + id);
	}

	private static JSONObject error(String text) {
		JSONObject answer = new JSONObject();
		answer.put("success", Boolean.FALSE);
		answer.put("error", text);
		return answer;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
