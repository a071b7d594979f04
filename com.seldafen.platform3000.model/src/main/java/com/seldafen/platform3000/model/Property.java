/*
 * Real-estate offer extending Offer with location, prices, areas, floors, building data, people in
 * charge, identification and contract data, tender and highlight state, and bookkeeping such as
 * deletion and counters. Most members are plain accessors. The ones with logic are the int
 * overload of setPlotArea; setPosition; getOfferBroker, which picks an export broker by falling
 * back through the agent's data; and getTitle, which builds a readable headline from the inherited
 * type description and transaction flags plus location and street. Each new instance starts
 * editable, with a document count of 0, the JVM default locale and a fresh random UUID.
 */
package com.seldafen.platform3000.model;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Oferta nieruchomości. Podstawowe parametry (lokalizacja, ceny, powierzchnie, piętra, rodzaj
 * budynku) są tutaj; pozostałe szczegóły i opisy leżą w PropertyDetails, PropertyDetails2,
 * PropertyDescription i PropertyRoomsDescription, powiązanych identyfikatorem oferty.
 * Pola liczbowe bez wartości są null.
 */
public class Property extends Offer
{
	private static final long serialVersionUID = 1L;

	// lokalizacja, ceny i parametry podstawowe
	private Location location;
	private Street street;
	private String alternateStreet;
	/**
	 * Only a flag: nothing in this class uses it to choose between street and alternateStreet, and
	 * getTitle always uses street.
	 */
	private boolean showAlternateStreet;
	/**
	 * Each Price carries its own currency, so the sale and rent prices may be in different
	 * currencies; Price comparison converts both through exchange rates.
	 */
	private Price salePrice;
	private Price rentPrice;
	/**
	 * The per-square-metre prices are stored independently; nothing here derives them from the
	 * total price and an area or keeps them in step.
	 */
	private Price salePriceM2;
	private Price rentPriceM2;
	/**
	 * Boxed, so it has three states: true, false, and null when unset.
	 */
	private Boolean priceNegotiable;
	private Investment investment;
	private boolean sendToInternet;
	private boolean offerBank;
	private boolean sendGeolocation;
	private DictionaryValue commercialType;
	private DictionaryValue plotType;
	private DictionaryValue ownershipType;
	private DictionaryValue buildingType;
	private DictionaryValue buildingMaterial;
	/**
	 * Areas and counts are boxed so that a missing value stays null instead of 0. Callers must
	 * null-check before using them as primitives, or auto-unboxing throws NullPointerException.
	 */
	private Float residenceArea;
	private Float livingArea;
	private Float plotArea;
	private Float availableArea;
	private Float availableOfficeArea;
	private Integer roomsNr;
	private Integer placesNr;
	private Integer floorsNr;
	/**
	 * No check ties floor to floorsNr or levelsNr; each value is stored independently.
	 */
	private Integer floor;
	private Integer levelsNr;
	private Integer buildYear;
	private Float length;
	private Float width;
	private Price deposit;
	private String objectName;
	private Integer rentalDuration;
	private Date vacatedFrom;
	private String advertisementText;
	/**
	 * A float keeps about seven significant decimal digits, so a coordinate like 52.229675 may be
	 * stored rounded in its last decimal.
	 */
	private Float posLat;
	private Float posLng;

	// osoby, dane identyfikacyjne, umowa, przetarg, wyróżnienie
	private Agent updatedBy;
	/**
	 * The explicit broker that getOfferBroker checks first; leaving it null makes that method fall
	 * back to the agent's data.
	 */
	private Agent broker;
	private Employe contactPerson;
	private AgencyDepartment agencyDepartment;
	private String locationNo;
	private String apartmentNo;
	private String reachInfo;
	private String mainTenant;
	private String landRegisterNumber;
	private String identifyDataNotes;
	/**
	 * Each Boolean flag and its matching date are separate fields; setting the flag neither fills
	 * nor clears the date.
	 */
	private Boolean exclusiveness;
	private Date exclusivenessDate;
	private Boolean agreement;
	private Date agreementDate;
	private String loginAgreement;
	private Boolean saled;
	private Date saledDate;
	private boolean tender;
	private Date tenderDate;
	private Price auctionDeposit;
	private boolean highlight;
	private Date highlightDate;
	private Agent highlightBy;
	private String notes;

	// dane techniczne oferty
	private boolean editable;
	/**
	 * deleted, deleteDate, deletedBy and restorable are independent; marking an offer deleted
	 * fills in neither the date nor the person.
	 */
	private boolean deleted;
	private Date deleteDate;
	private Agent deletedBy;
	private boolean restorable;
	/**
	 * A stored counter that changes only through setPhotoCount; nothing in this class counts Photo
	 * objects.
	 */
	private int photoCount;
	/**
	 * Starts as a boxed 0, so a new offer reports zero documents rather than null.
	 */
	private Integer documentCount = Integer.valueOf(0);
	private boolean photoPartUpload;
	private Integer renumCount;
	private Integer renumBaseId;
	private int descriptionModifyState;
	/**
	 * Taken once at construction, so it reflects the JVM default locale at that moment and not
	 * later changes to it.
	 */
	private Locale locale = Locale.getDefault();
	/**
	 * Every new instance gets a new random UUID, including instances that will be filled from
	 * stored data. setUUID must replace it to keep one offer's identifier stable across loads.
	 */
	private String uuid = UUID.randomUUID().toString();

	public Property()
	{
		// Both constructors set editable to true; without this line the field would start false.
		this.editable = true;
	}

	public Property(int id)
	{
		// Passes the id to Offer. The no-argument form leaves the inherited id as Offer's default
		// constructor sets it.
		super(id);
		this.editable = true;
	}

	public Location getLocation()
	{
		return location;
	}

	public void setLocation(Location location)
	{
		this.location = location;
	}

	public Street getStreet()
	{
		return street;
	}

	public void setStreet(Street street)
	{
		this.street = street;
	}

	public String getAlternateStreet()
	{
		return alternateStreet;
	}

	public void setAlternateStreet(String alternateStreet)
	{
		this.alternateStreet = alternateStreet;
	}

	public boolean isShowAlternateStreet()
	{
		return showAlternateStreet;
	}

	public void setShowAlternateStreet(boolean showAlternateStreet)
	{
		this.showAlternateStreet = showAlternateStreet;
	}

	public Price getSalePrice()
	{
		return salePrice;
	}

	public void setSalePrice(Price salePrice)
	{
		this.salePrice = salePrice;
	}

	public Price getRentPrice()
	{
		return rentPrice;
	}

	public void setRentPrice(Price rentPrice)
	{
		this.rentPrice = rentPrice;
	}

	public Price getSalePriceM2()
	{
		return salePriceM2;
	}

	public void setSalePriceM2(Price salePriceM2)
	{
		this.salePriceM2 = salePriceM2;
	}

	public Price getRentPriceM2()
	{
		return rentPriceM2;
	}

	public void setRentPriceM2(Price rentPriceM2)
	{
		this.rentPriceM2 = rentPriceM2;
	}

	public Boolean getPriceNegotiable()
	{
		return priceNegotiable;
	}

	public void setPriceNegotiable(Boolean priceNegotiable)
	{
		this.priceNegotiable = priceNegotiable;
	}

	public Investment getInvestment()
	{
		return investment;
	}

	public void setInvestment(Investment investment)
	{
		this.investment = investment;
	}

	public boolean isSendToInternet()
	{
		return sendToInternet;
	}

	public void setSendToInternet(boolean sendToInternet)
	{
		this.sendToInternet = sendToInternet;
	}

	public boolean isOfferBank()
	{
		return offerBank;
	}

	public void setOfferBank(boolean offerBank)
	{
		this.offerBank = offerBank;
	}

	public boolean isSendGeolocation()
	{
		return sendGeolocation;
	}

	public void setSendGeolocation(boolean sendGeolocation)
	{
		this.sendGeolocation = sendGeolocation;
	}

	public DictionaryValue getCommercialType()
	{
		return commercialType;
	}

	public void setCommercialType(DictionaryValue commercialType)
	{
		this.commercialType = commercialType;
	}

	public DictionaryValue getPlotType()
	{
		return plotType;
	}

	public void setPlotType(DictionaryValue plotType)
	{
		this.plotType = plotType;
	}

	public DictionaryValue getOwnershipType()
	{
		return ownershipType;
	}

	public void setOwnershipType(DictionaryValue ownershipType)
	{
		this.ownershipType = ownershipType;
	}

	public DictionaryValue getBuildingType()
	{
		return buildingType;
	}

	public void setBuildingType(DictionaryValue buildingType)
	{
		this.buildingType = buildingType;
	}

	public DictionaryValue getBuildingMaterial()
	{
		return buildingMaterial;
	}

	public void setBuildingMaterial(DictionaryValue buildingMaterial)
	{
		this.buildingMaterial = buildingMaterial;
	}

	public Float getResidenceArea()
	{
		return residenceArea;
	}

	public void setResidenceArea(Float residenceArea)
	{
		this.residenceArea = residenceArea;
	}

	public Float getLivingArea()
	{
		return livingArea;
	}

	public void setLivingArea(Float livingArea)
	{
		this.livingArea = livingArea;
	}

	public Float getPlotArea()
	{
		return plotArea;
	}

	public void setPlotArea(Float plotArea)
	{
		this.plotArea = plotArea;
	}

	/**
	 * Wartość całkowita, np. z zewnętrznych źródeł ofert.
	 */
	public void setPlotArea(int plotArea)
	{
		// Widens an int area to Float, so 1200 becomes 1200.0; values up to 2^24 (16777216)
		// convert exactly.
		this.plotArea = Float.valueOf(plotArea);
	}

	public Float getAvailableArea()
	{
		return availableArea;
	}

	public void setAvailableArea(Float availableArea)
	{
		this.availableArea = availableArea;
	}

	public Float getAvailableOfficeArea()
	{
		return availableOfficeArea;
	}

	public void setAvailableOfficeArea(Float availableOfficeArea)
	{
		this.availableOfficeArea = availableOfficeArea;
	}

	public Integer getRoomsNr()
	{
		return roomsNr;
	}

	public void setRoomsNr(Integer roomsNr)
	{
		this.roomsNr = roomsNr;
	}

	public Integer getPlacesNr()
	{
		return placesNr;
	}

	public void setPlacesNr(Integer placesNr)
	{
		this.placesNr = placesNr;
	}

	public Integer getFloorsNr()
	{
		return floorsNr;
	}

	public void setFloorsNr(Integer floorsNr)
	{
		this.floorsNr = floorsNr;
	}

	public Integer getFloor()
	{
		return floor;
	}

	public void setFloor(Integer floor)
	{
		this.floor = floor;
	}

	public Integer getLevelsNr()
	{
		return levelsNr;
	}

	public void setLevelsNr(Integer levelsNr)
	{
		this.levelsNr = levelsNr;
	}

	public Integer getBuildYear()
	{
		return buildYear;
	}

	public void setBuildYear(Integer buildYear)
	{
		this.buildYear = buildYear;
	}

	public Float getLength()
	{
		return length;
	}

	public void setLength(Float length)
	{
		this.length = length;
	}

	public Float getWidth()
	{
		return width;
	}

	public void setWidth(Float width)
	{
		this.width = width;
	}

	public Price getDeposit()
	{
		return deposit;
	}

	public void setDeposit(Price deposit)
	{
		this.deposit = deposit;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}

	public Integer getRentalDuration()
	{
		return rentalDuration;
	}

	public void setRentalDuration(Integer rentalDuration)
	{
		this.rentalDuration = rentalDuration;
	}

	public Date getVacatedFrom()
	{
		return vacatedFrom;
	}

	public void setVacatedFrom(Date vacatedFrom)
	{
		this.vacatedFrom = vacatedFrom;
	}

	public String getAdvertisementText()
	{
		return advertisementText;
	}

	public void setAdvertisementText(String advertisementText)
	{
		this.advertisementText = advertisementText;
	}

	public Float getPosLat()
	{
		return posLat;
	}

	public void setPosLat(Float posLat)
	{
		// The separate boxed setters allow one coordinate to be set while the other stays null.
		this.posLat = posLat;
	}

	public Float getPosLng()
	{
		return posLng;
	}

	public void setPosLng(Float posLng)
	{
		this.posLng = posLng;
	}

	/**
	 * Ustawia współrzędne geograficzne oferty.
	 */
	public void setPosition(float lat, float lng)
	{
		// Sets both coordinates in one call from primitives, so neither can be null afterwards.
		this.posLat = Float.valueOf(lat);
		this.posLng = Float.valueOf(lng);
	}

	public Agent getUpdatedBy()
	{
		return updatedBy;
	}

	public void setUpdatedBy(Agent updatedBy)
	{
		this.updatedBy = updatedBy;
	}

	public Agent getBroker()
	{
		return broker;
	}

	public void setBroker(Agent broker)
	{
		this.broker = broker;
	}

	public Employe getContactPerson()
	{
		return contactPerson;
	}

	public void setContactPerson(Employe contactPerson)
	{
		this.contactPerson = contactPerson;
	}

	public AgencyDepartment getAgencyDepartment()
	{
		return agencyDepartment;
	}

	public void setAgencyDepartment(AgencyDepartment agencyDepartment)
	{
		this.agencyDepartment = agencyDepartment;
	}

	public String getLocationNo()
	{
		return locationNo;
	}

	public void setLocationNo(String locationNo)
	{
		this.locationNo = locationNo;
	}

	public String getApartmentNo()
	{
		return apartmentNo;
	}

	public void setApartmentNo(String apartmentNo)
	{
		this.apartmentNo = apartmentNo;
	}

	public String getReachInfo()
	{
		return reachInfo;
	}

	public void setReachInfo(String reachInfo)
	{
		this.reachInfo = reachInfo;
	}

	public String getMainTenant()
	{
		return mainTenant;
	}

	public void setMainTenant(String mainTenant)
	{
		this.mainTenant = mainTenant;
	}

	public String getLandRegisterNumber()
	{
		return landRegisterNumber;
	}

	public void setLandRegisterNumber(String landRegisterNumber)
	{
		this.landRegisterNumber = landRegisterNumber;
	}

	public String getIdentifyDataNotes()
	{
		return identifyDataNotes;
	}

	public void setIdentifyDataNotes(String identifyDataNotes)
	{
		this.identifyDataNotes = identifyDataNotes;
	}

	public Boolean getExclusiveness()
	{
		return exclusiveness;
	}

	public void setExclusiveness(Boolean exclusiveness)
	{
		this.exclusiveness = exclusiveness;
	}

	public Date getExclusivenessDate()
	{
		return exclusivenessDate;
	}

	public void setExclusivenessDate(Date exclusivenessDate)
	{
		this.exclusivenessDate = exclusivenessDate;
	}

	public Boolean getAgreement()
	{
		return agreement;
	}

	public void setAgreement(Boolean agreement)
	{
		this.agreement = agreement;
	}

	public Date getAgreementDate()
	{
		return agreementDate;
	}

	public void setAgreementDate(Date agreementDate)
	{
		this.agreementDate = agreementDate;
	}

	public String getLoginAgreement()
	{
		return loginAgreement;
	}

	public void setLoginAgreement(String loginAgreement)
	{
		this.loginAgreement = loginAgreement;
	}

	public Boolean getSaled()
	{
		return saled;
	}

	public void setSaled(Boolean saled)
	{
		this.saled = saled;
	}

	public Date getSaledDate()
	{
		return saledDate;
	}

	public void setSaledDate(Date saledDate)
	{
		this.saledDate = saledDate;
	}

	public boolean isTender()
	{
		return tender;
	}

	public void setTender(boolean tender)
	{
		this.tender = tender;
	}

	public Date getTenderDate()
	{
		return tenderDate;
	}

	public void setTenderDate(Date tenderDate)
	{
		this.tenderDate = tenderDate;
	}

	public Price getAuctionDeposit()
	{
		return auctionDeposit;
	}

	public void setAuctionDeposit(Price auctionDeposit)
	{
		this.auctionDeposit = auctionDeposit;
	}

	public boolean isHighlight()
	{
		return highlight;
	}

	public void setHighlight(boolean highlight)
	{
		this.highlight = highlight;
	}

	public Date getHighlightDate()
	{
		return highlightDate;
	}

	public void setHighlightDate(Date highlightDate)
	{
		this.highlightDate = highlightDate;
	}

	public Agent getHighlightBy()
	{
		return highlightBy;
	}

	public void setHighlightBy(Agent highlightBy)
	{
		this.highlightBy = highlightBy;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	/**
	 * Pośrednik podawany w eksporcie: pośrednik z oferty, a gdy go brak - agent prowadzący, o ile
	 * ma licencję, albo pośrednik przypisany temu agentowi.
	 */
	public Agent getOfferBroker()
	{
		// An explicit broker on the offer always wins over anything derived from the agent.
		if( broker != null ) {
			return broker;
		}
		// getActualAgent is inherited from Offer; with no agent there is nothing to fall back to,
		// so the result is null.
		Agent agent = getActualAgent();
		if( agent == null ) {
			return null;
		}
		// A license that is non-blank after trimming makes the agent their own broker; a null,
		// empty or whitespace-only license falls through.
		if( agent.getLicense() != null && agent.getLicense().trim().length() > 0 ) {
			return agent;
		}
		// Last fallback, returned as the agent holds it, without checking that broker's license.
		return agent.getBroker();
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}

	public Date getDeleteDate()
	{
		return deleteDate;
	}

	public void setDeleteDate(Date deleteDate)
	{
		this.deleteDate = deleteDate;
	}

	public Agent getDeletedBy()
	{
		return deletedBy;
	}

	public void setDeletedBy(Agent deletedBy)
	{
		this.deletedBy = deletedBy;
	}

	public boolean isRestorable()
	{
		return restorable;
	}

	public void setRestorable(boolean restorable)
	{
		this.restorable = restorable;
	}

	public int getPhotoCount()
	{
		return photoCount;
	}

	public void setPhotoCount(int photoCount)
	{
		this.photoCount = photoCount;
	}

	public Integer getDocumentCount()
	{
		return documentCount;
	}

	public void setDocumentCount(Integer documentCount)
	{
		// Accepts null, so getDocumentCount can return null despite the 0 set at construction.
		this.documentCount = documentCount;
	}

	public boolean isPhotoPartUpload()
	{
		return photoPartUpload;
	}

	public void setPhotoPartUpload(boolean photoPartUpload)
	{
		this.photoPartUpload = photoPartUpload;
	}

	public Integer getRenumCount()
	{
		return renumCount;
	}

	public void setRenumCount(Integer renumCount)
	{
		this.renumCount = renumCount;
	}

	public Integer getRenumBaseId()
	{
		return renumBaseId;
	}

	public void setRenumBaseId(Integer renumBaseId)
	{
		this.renumBaseId = renumBaseId;
	}

	public int getDescriptionModifyState()
	{
		return descriptionModifyState;
	}

	public void setDescriptionModifyState(int descriptionModifyState)
	{
		this.descriptionModifyState = descriptionModifyState;
	}

	public Locale getLocale()
	{
		return locale;
	}

	public void setLocale(Locale locale)
	{
		// Accepts null, which replaces the default locale captured at construction.
		this.locale = locale;
	}

	/**
	 * Stały identyfikator oferty używany przez niektóre portale.
	 */
	public String getUUID()
	{
		return uuid;
	}

	public void setUUID(String uuid)
	{
		this.uuid = uuid;
	}

	/**
	 * Tytuł oferty, np. "Mieszkanie na sprzedaż, Warszawa, Mokotów, ul. Puławska".
	 */
	public String getTitle()
	{
		// Starts from the inherited type description. If that description is empty, the comma
		// before the location is skipped further down.
		StringBuffer sb = new StringBuffer(getTypeDescription());
		// Sale and rent can both apply; when both are set, the rent phrase is joined to the sale
		// phrase with " i".
		if( isSale() ) {
			sb.append(" na sprzeda\u017c");
		}
		if( isRent() ) {
			// Type group 3, plots in OfferType's grouping, gets its own rent phrase; every other
			// type uses the same one.
			sb.append(isSale() ? " i" : "").append(isType(3) ? " pod dzier\u017caw\u0119" : " na wynajem");
		}
		if( location != null ) {
			// The comma is added only when something comes before the location, so the title does
			// not start with ", " because of it.
			if( sb.length() > 0 ) {
				sb.append(", ");
			}
			sb.append(location.getDisplayName());
		}
		// The street is appended only when it has a non-null name. Unlike the location, it always
		// gets the ", ul. " prefix, whatever comes before it.
		if( street != null && street.getName() != null ) {
			sb.append(", ul. ").append(street.getName());
		}
		// trim removes any leading space, for example the one at the start of the sale phrase when
		// the type description is empty.
		return sb.toString().trim();
	}
}
