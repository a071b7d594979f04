/*
 * Adapts the offer bank source registered under "mls.agencja3000.com" to the platform's offer bank
 * manager, and every data lookup is passed on to that manager. Results are kept in instance
 * fields: the property list is reused while the filter's text form stays the same, and per-offer
 * detail objects sit in four maps keyed by source, agency login and id. The two agency lists are
 * fetched once. Photos are copied over WebDAV into a local cache directory, one file per photo.
 * The search tab id returned here equals PropertySearchTab.ID, which links this source to its
 * search form.
 */
package com.seldafen.platform3000.offerbank.agencja3000;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.client.webdav.PlatformWebdavResource;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferBankAgency;
import com.seldafen.platform3000.model.OfferBankAgent;
import com.seldafen.platform3000.model.OfferBankFlow;
import com.seldafen.platform3000.model.OfferBankProperty;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.model.PropertyRoomsDescription;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.SourceList;
import com.seldafen.platform3000.model.adapters.OfferBankSourceAdapter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.model.utils.FileUtils;
import com.seldafen.platform3000.model.utils.SendStatusWriter;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;

public class OfferBankMLSAgencja3000 extends OfferBankSourceAdapter {

	/**
	 * Filter of the last fetch; it is compared through toString() to decide whether the cached
	 * properties can be reused.
	 */
	private FilterInType lastFilter;
	/**
	 * Holds the last fetched list plus any single properties found by getByOryginalId. A refetch
	 * in getProperties replaces the whole list and drops those additions.
	 */
	private List<Property> properties = new ArrayList<Property>();
	/**
	 * Per-offer caches for getByOryginalId(Class, ...). A null result from the manager is stored
	 * too, and because containsKey then holds, the same offer is not requested again.
	 */
	private Map<OfferBankProperty, PropertyDetails> details = new HashMap<OfferBankProperty, PropertyDetails>();
	private Map<OfferBankProperty, PropertyDetails2> details2 = new HashMap<OfferBankProperty, PropertyDetails2>();
	private Map<OfferBankProperty, PropertyDescription> descriptions = new HashMap<OfferBankProperty, PropertyDescription>();
	private Map<OfferBankProperty, PropertyRoomsDescription> roomsDescriptions = new HashMap<OfferBankProperty, PropertyRoomsDescription>();
	/**
	 * Both agency lists stay null until first requested and are then kept for the life of this
	 * object.
	 */
	private List<OfferBankAgency> agenciesFromFlow = null;
	private List<OfferBankFlow> agencyFlowList = null;
	
	
	public OfferBankMLSAgencja3000() {
		OfferBank.createMainDir();
		
	}
	public Source getSource() {
		return SourceList.getInstance().get("mls.agencja3000.com");
	}
	
	public String getSearchTabId() {
		return "com.seldafen.offerbank.mls.agencja3000.searchTab";
	}
	
	public String getSubDirName() {
		return "mls.agencja3000.com";
	}
	public Property getByOryginalId(String source, String sourceAgencyLogin, String id) throws PlatformDataException {
		// A blank login or id gives null without touching the cache or the manager. The source
		// argument is not consulted; matching uses this adapter's own source id.
		if (sourceAgencyLogin==null || "".equals(sourceAgencyLogin)) return null;
		if (id==null || "".equals(id)) return null;
		for (Property property : properties) {
			if (getSource().getId().equals(property.getOfferSource())) {
				if (sourceAgencyLogin.equals(property.getSourceAgencyLogin())) {
					if (id.equals(property.getOryginalId())) {
						return property;
					}
				}
			}
		}
		// On a cache miss the manager is asked. A found property is appended, so the next call
		// with the same login and id is served from the list.
		Property property = Platform5000UI.getDefault().getOfferBankManager().getByOryginalId(getSource().getId(), sourceAgencyLogin, id);
		if (property != null) properties.add(property);
		return property;
	}
	public OfferParametrs getByOryginalId(Class cls, String sourceID, String sourceAgencyLogin, String id) throws PlatformDataException {
		// The cache key uses the caller's sourceID, while the manager is queried with this
		// adapter's source id.
		OfferBankProperty obp = new OfferBankProperty(sourceID, sourceAgencyLogin, id);
		if (PropertyDetails.class.equals(cls)) {
			if (details.containsKey(obp)) return details.get(obp);
			PropertyDetails detail = (PropertyDetails) Platform5000UI.getDefault().getOfferBankManager().getByOryginalId(cls, getSource().getId(), sourceAgencyLogin, id);
			details.put(obp, detail);
			return detail;		
		} else if (PropertyDetails2.class.equals(cls)) {
			if (details2.containsKey(obp)) return details2.get(obp);
			PropertyDetails2 detail2 = (PropertyDetails2) Platform5000UI.getDefault().getOfferBankManager().getByOryginalId(cls, getSource().getId(), sourceAgencyLogin, id);
			details2.put(obp, detail2);
			return detail2;
		} else if (PropertyDescription.class.equals(cls)) {
			if (descriptions.containsKey(obp)) return descriptions.get(obp);
			PropertyDescription description = (PropertyDescription) Platform5000UI.getDefault().getOfferBankManager().getByOryginalId(cls, getSource().getId(), sourceAgencyLogin, id);
			descriptions.put(obp, description);
			return description;
		} else if (PropertyRoomsDescription.class.equals(cls)) {
			if (roomsDescriptions.containsKey(obp)) return roomsDescriptions.get(obp);
			PropertyRoomsDescription roomsDescription = (PropertyRoomsDescription) Platform5000UI.getDefault().getOfferBankManager().getByOryginalId(cls, getSource().getId(), sourceAgencyLogin, id);
			roomsDescriptions.put(obp, roomsDescription);
			return roomsDescription;
		}
		// Any other class gets null and nothing is cached.
		return null;
	}
	public List<Property> getProperties(String sourceId, FilterInType filtr, List<OfferBankAgency> selectedAgencies, boolean force) throws PlatformDataException {
		// A refetch happens when forced, when nothing is cached, or when the filter changed.
		// Example: both filters are non-null with equal toString(), the cache is non-empty and
		// force is false, so the list is reused. A null filter on either side always refetches.
		boolean refresh = force;
		if (properties == null || properties.size()==0) refresh = true;
		if (lastFilter == null || filtr == null || (lastFilter != null && filtr != null && !lastFilter.toString().equals(filtr.toString())))
			refresh = true;
		if (refresh) {
			lastFilter = filtr;
			// The sourceId argument is ignored; the manager is queried for this adapter's source
			// and force is passed on.
			properties = Platform5000UI.getDefault().getOfferBankManager().getProperties(getSource().getId(), filtr, selectedAgencies, force);
		}
		return properties;
	}
	
	public List<Property> getProperties(String sourceId, FilterInType filtr, List<OfferBankAgency> selectedAgencies, boolean force, SendStatusWriter statusWriter) throws PlatformDataException {
		// statusWriter nie jest używany
		return getProperties(sourceId, filtr, selectedAgencies, force);
	}
	
	public List<Photo> getPhotos(String sourceId, String sourceAgencyLogin, String id) {
		return Platform5000UI.getDefault().getOfferBankManager().getPhotos(getSource().getId(), sourceAgencyLogin, id);
	}
	/**
	 * An empty list from the manager is kept; only a null result causes another request on the
	 * next call.
	 */
	public List<OfferBankAgency> getAllAgenciesFromFlow() {		
		// jezeli jest puste to wypelnij
		if (agenciesFromFlow==null) agenciesFromFlow = Platform5000UI.getDefault().getOfferBankManager().getAllAgenciesFromFlow();
		return agenciesFromFlow;
	}
	public List<OfferBankFlow> getAgencyFlowList() {
		// jezeli jest puste to wypelnij
		if (agencyFlowList==null) agencyFlowList = Platform5000UI.getDefault().getOfferBankManager().getAgencyFlowList();
		return agencyFlowList;
	}
	
	public void downloadPhotos(String cacheDir, List<Photo> photos, boolean forceDownload, String offerSourceAgencyLogin){
		if (cacheDir == null || "".equals(cacheDir)) return;
		if (photos == null) return;
		if (offerSourceAgencyLogin == null || "".equals(offerSourceAgencyLogin)) return;
		
		// With forceDownload the whole cache directory is removed first, so files of photos no
		// longer in the list disappear too.
		if (forceDownload) {
			FileUtils.deleteDir(new File(cacheDir));			
		}
		
		// mkdir creates only the last directory level; parent folders are created later for each
		// file with mkdirs.
		new File(cacheDir).mkdir();				
		
		for (Photo photo : photos) {
			if (photo.getFilename()==null || "".equals(photo.getFilename())) continue;
			// Only the last path segment is kept. For example, "offers/12/a.jpg" becomes cacheDir
			// + "/a.jpg", so two photos with the same base name share one file.
			String toFileName = cacheDir + "/" + new File(photo.getFilename()).getName();
			// Without forceDownload, an existing file counts as already downloaded, whatever its
			// contents.
			if (!forceDownload  && new File(toFileName).exists() ) {
				log.debug("Zdjęcie " + photo.getFilename() + " nie pobierane, ponieważ istnieje: " + toFileName);
				continue;
			}			
			log.debug("Import zdjęcia " + (photos.indexOf(photo)+1) + " z " + photos.size()+ ": " + photo.getFilename());
			WebdavResource res = null;
			InputStream input = null;
			// A failure here is only logged, and no file is written for this photo.
			try {
				HttpURL url = Platform5000.getInstance().getDocumentHttpURL(photo.getFilename(), offerSourceAgencyLogin);
				log.debug("Pobierz plik dla Banku Ofert: " + url);
				res = new PlatformWebdavResource(url);							
				input = res.getMethodData();
			} catch (Exception e) {									
				log.error(e.getMessage());
			}
			OutputStream out = null;
			try {
				// A continue inside this try still runs the finally block, so the WebDAV resource
				// is closed even when no stream was obtained.
				if (input == null) continue;
				File outputFile = new File(toFileName);
				outputFile.getParentFile().mkdirs();
				out = new FileOutputStream(outputFile);
				byte buf[]=new byte[1024];
				int len;
				// Copies in 1 KB chunks until read returns -1 at the end of the stream.
				while((len=input.read(buf))>0)
					out.write(buf,0,len);
				out.close();
			} catch (Exception e) {
				log.error("Błąd zapisywania pliku ", e);
			} finally {
				// Each close sits in its own try, so a failure closing one resource does not stop
				// the others from closing; errors are only logged.
				try { if (out != null) out.close(); } catch (Exception e) { log.error(e.getMessage()); }
				try { if (input != null) input.close(); } catch (Exception e) { log.error(e.getMessage()); }
				try { if (res != null) res.close(); } catch (Exception e) { log.error(e.getMessage()); }
			}					
		}
	}
	
	public OfferBankAgent getContactAgent(String source, String sourceAgencyLogin, String oryginalId) {
		return Platform5000UI.getDefault().getOfferBankManager().getContactAgent(source, sourceAgencyLogin, oryginalId);
	}
	
	/**
	 * Fixed capability flags: the contact agent is shown, offer bank edits are refused and
	 * internet sending is allowed.
	 */
	public boolean isShowContactAgent() {
		return true;
	}
	@Override
	public boolean canModifyOfferBank() {
		return false;
	}	
	@Override
	public boolean canModifySendInternet() {
		return true;
	}
}
