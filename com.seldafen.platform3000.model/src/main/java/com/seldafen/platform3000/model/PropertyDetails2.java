/*
 * Serializable bean holding the second set of one offer's detail values for one locale, keyed by
 * the same kind of offer id and locale as PropertyDetails but with no reference to such an object.
 * Setters store their arguments as given and getters hand back the stored references, so Price,
 * DictionaryValue and Date objects are shared with callers, not copied. Related fields such as a
 * total and a per-square-metre price are independent, and two int overloads widen whole-number
 * areas to Float before storing them.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.PropertyParametrs;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * Szczegóły oferty, część 2: pomieszczenia, parking, komunikacja, ceny dodatkowe i warunki
 * najmu. Pola bez wartości są null (nieokreślone).
 */
public class PropertyDetails2 implements PropertyParametrs, Serializable
{
	/**
	 * Constant 1 keeps the serialized class id stable when fields change, as in the other detail
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive, so it reads 0 until set.
	 */
	private int offerId;
	/**
	 * JVM default locale captured at construction; setLocale may replace it, null included.
	 */
	private Locale locale = Locale.getDefault();

	/**
	 * Non-null DictionaryValue and Price references must themselves be serializable, or Java
	 * serialization of this object throws NotSerializableException.
	 */
	private DictionaryValue roofType;
	/**
	 * Boolean wrappers keep null, FALSE and TRUE apart; unboxing a null one, as in if
	 * (getKitchenOpen()), throws NullPointerException.
	 */
	private Boolean kitchenOpen;
	private Boolean kitchenCupboards;
	private Boolean petsAllowed;
	/**
	 * Float, so a whole-number area from the int setter overload is stored as its float
	 * equivalent.
	 */
	private Float bathroomArea;
	/**
	 * Counts are not checked against each other or against bathroomArea; null means no count was
	 * stored.
	 */
	private Integer bathroomsNr;
	private Integer bedroomsNr;
	private Boolean gassOven;
	private DictionaryValue floorType;
	private DictionaryValue windowType;
	private DictionaryValue buildingStandard;
	private Boolean amfilada;
	private Boolean attic;
	private Boolean basement;
	private Boolean entresol;
	private Boolean socialRoom;
	/**
	 * Sale and rent prices for parking are separate fields; setting one never clears the other, so
	 * both may be present.
	 */
	private Price parkingSalePrice;
	private Price parkingRentPrice;
	private DictionaryValue garageType;
	private DictionaryValue parkingType;
	/**
	 * Independent of garageType and of each other.
	 */
	private Boolean garagePersonal;
	private Boolean garageTir;
	private Boolean maneuveringSquare;
	private DictionaryValue entryType;
	private Boolean ramp;
	private DictionaryValue roadType;
	/**
	 * Kept apart from balconyType and from the balcony flag in PropertyDetails.
	 */
	private Float balconyArea;
	private DictionaryValue balconyType;
	private DictionaryValue phoneLineType;
	private Boolean switchboard;
	private DictionaryValue phoneOperator;
	/**
	 * network and networkType are set independently; neither setter touches the other field.
	 */
	private Boolean network;
	private DictionaryValue networkType;
	/**
	 * Integer count with no range check; 0, negatives and null are all stored as given.
	 */
	private Integer elevatorsNr;
	private DictionaryValue securityType;
	private Boolean closedComplex;
	private Boolean serverRoom;
	private Boolean intercom;
	private Boolean fireplace;
	/**
	 * rentInApartment and rentPersonsNr are independent: a person count can be set while the flag
	 * is null or FALSE.
	 */
	private Boolean rentInApartment;
	private Integer rentPersonsNr;
	/**
	 * extraCosts and extraCostsM2 are not derived from each other or from any area; each holds its
	 * own Price.
	 */
	private Price extraCosts;
	private Price extraCostsM2;
	/**
	 * insideHeight and insideMinHeight are not compared, so the minimum may exceed the height if
	 * set that way.
	 */
	private Float insideHeight;
	private Float insideMinHeight;
	private DictionaryValue officeCategory;
	private DictionaryValue warehouseCategory;
	private Boolean maisonette;
	private Boolean subhire;
	/**
	 * These areas are not summed with or checked against totalArea in PropertyDetails.
	 */
	private Float builtUpArea;
	private Float commonArea;
	private Float officeAreaInOffice;
	/**
	 * Float with no range check and not tied to withoutCommission; setting withoutCommission to
	 * TRUE leaves a stored commisionMLS value in place.
	 */
	private Float commisionMLS;
	/**
	 * Free text held as given; null and empty strings are both accepted and kept apart.
	 */
	private String extraCostsDesc;
	/**
	 * Stored as free text rather than numbers, so no parsing or format check happens here.
	 */
	private String columnsGrid;
	/**
	 * floorCapacity here and floorBearingCapacity in PropertyDetails are separate fields on
	 * separate objects.
	 */
	private Float floorCapacity;
	/**
	 * Stored apart from insideHeight and insideMinHeight; the class never reconciles them.
	 */
	private Float roomHeight;
	private Boolean withoutCommission;
	/**
	 * paymentInRent and paymentInMeters are independent flags; both may be TRUE or both null.
	 */
	private Boolean paymentInRent;
	private Boolean paymentInMeters;
	private String locationDescription;
	/**
	 * Each total Price below has an M2 counterpart stored separately; nothing multiplies one by an
	 * area to get the other.
	 */
	private Price budgetFitOutPrice;
	private Price budgetFitOutPriceM2;
	/**
	 * Separate from parkingRentPrice; neither is derived from the other.
	 */
	private Price groundParingRentPrice;
	private Price officeRentPrice;
	private Price officeRentPriceM2;
	private Price refrigeratorRentPrice;
	private Price refrigeratorRentPriceM2;
	private Price tradeAreaRentPrice;
	private Price tradeAreaRentPriceM2;
	private Price warehouseRentPrice;
	private Price warehouseRentPriceM2;
	/**
	 * java.util.Date is mutable and is kept by reference, so the caller that passed it in and any
	 * caller of getRentedFrom share the same instance.
	 */
	private Date rentedFrom;
	private Price renounceValue;

	public int getOfferId()
	{
		return offerId;
	}

	public void setOfferId(int offerId)
	{
		this.offerId = offerId;
	}

	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * Accepts null, after which getLocale returns null.
	 */
	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	public DictionaryValue getRoofType()
	{
		return roofType;
	}

	public void setRoofType(DictionaryValue roofType)
	{
		this.roofType = roofType;
	}

	public Boolean getKitchenOpen()
	{
		return kitchenOpen;
	}

	public void setKitchenOpen(Boolean kitchenOpen)
	{
		this.kitchenOpen = kitchenOpen;
	}

	public Boolean getKitchenCupboards()
	{
		return kitchenCupboards;
	}

	public void setKitchenCupboards(Boolean kitchenCupboards)
	{
		this.kitchenCupboards = kitchenCupboards;
	}

	public Boolean getPetsAllowed()
	{
		return petsAllowed;
	}

	public void setPetsAllowed(Boolean petsAllowed)
	{
		this.petsAllowed = petsAllowed;
	}

	public Float getBathroomArea()
	{
		return bathroomArea;
	}

	/**
	 * Chosen for Float arguments and for the null literal; passing null clears the area.
	 */
	public void setBathroomArea(Float bathroomArea)
	{
		this.bathroomArea = bathroomArea;
	}

	/**
	 * Wartość całkowita, np. z zewnętrznych źródeł ofert.
	 */
	public void setBathroomArea(int bathroomArea)
	{
		// Float.valueOf widens the int, e.g. 12 becomes 12.0f; an Integer argument also resolves
		// here after unboxing, and a null Integer throws NullPointerException instead of clearing
		// the area.
		this.bathroomArea = Float.valueOf(bathroomArea);
	}

	public Integer getBathroomsNr()
	{
		return bathroomsNr;
	}

	public void setBathroomsNr(Integer bathroomsNr)
	{
		this.bathroomsNr = bathroomsNr;
	}

	public Integer getBedroomsNr()
	{
		return bedroomsNr;
	}

	public void setBedroomsNr(Integer bedroomsNr)
	{
		this.bedroomsNr = bedroomsNr;
	}

	public Boolean getGassOven()
	{
		return gassOven;
	}

	public void setGassOven(Boolean gassOven)
	{
		this.gassOven = gassOven;
	}

	public DictionaryValue getFloorType()
	{
		return floorType;
	}

	public void setFloorType(DictionaryValue floorType)
	{
		this.floorType = floorType;
	}

	public DictionaryValue getWindowType()
	{
		return windowType;
	}

	public void setWindowType(DictionaryValue windowType)
	{
		this.windowType = windowType;
	}

	public DictionaryValue getBuildingStandard()
	{
		return buildingStandard;
	}

	public void setBuildingStandard(DictionaryValue buildingStandard)
	{
		this.buildingStandard = buildingStandard;
	}

	public Boolean getAmfilada()
	{
		return amfilada;
	}

	public void setAmfilada(Boolean amfilada)
	{
		this.amfilada = amfilada;
	}

	public Boolean getAttic()
	{
		return attic;
	}

	public void setAttic(Boolean attic)
	{
		this.attic = attic;
	}

	public Boolean getBasement()
	{
		return basement;
	}

	public void setBasement(Boolean basement)
	{
		this.basement = basement;
	}

	public Boolean getEntresol()
	{
		return entresol;
	}

	public void setEntresol(Boolean entresol)
	{
		this.entresol = entresol;
	}

	public Boolean getSocialRoom()
	{
		return socialRoom;
	}

	public void setSocialRoom(Boolean socialRoom)
	{
		this.socialRoom = socialRoom;
	}

	/**
	 * Returns the stored Price reference itself, or null if none was set.
	 */
	public Price getParkingSalePrice()
	{
		return parkingSalePrice;
	}

	public void setParkingSalePrice(Price parkingSalePrice)
	{
		this.parkingSalePrice = parkingSalePrice;
	}

	public Price getParkingRentPrice()
	{
		return parkingRentPrice;
	}

	public void setParkingRentPrice(Price parkingRentPrice)
	{
		this.parkingRentPrice = parkingRentPrice;
	}

	public DictionaryValue getGarageType()
	{
		return garageType;
	}

	public void setGarageType(DictionaryValue garageType)
	{
		this.garageType = garageType;
	}

	public DictionaryValue getParkingType()
	{
		return parkingType;
	}

	public void setParkingType(DictionaryValue parkingType)
	{
		this.parkingType = parkingType;
	}

	public Boolean getGaragePersonal()
	{
		return garagePersonal;
	}

	public void setGaragePersonal(Boolean garagePersonal)
	{
		this.garagePersonal = garagePersonal;
	}

	public Boolean getGarageTir()
	{
		return garageTir;
	}

	public void setGarageTir(Boolean garageTir)
	{
		this.garageTir = garageTir;
	}

	public Boolean getManeuveringSquare()
	{
		return maneuveringSquare;
	}

	public void setManeuveringSquare(Boolean maneuveringSquare)
	{
		this.maneuveringSquare = maneuveringSquare;
	}

	public DictionaryValue getEntryType()
	{
		return entryType;
	}

	public void setEntryType(DictionaryValue entryType)
	{
		this.entryType = entryType;
	}

	public Boolean getRamp()
	{
		return ramp;
	}

	public void setRamp(Boolean ramp)
	{
		this.ramp = ramp;
	}

	public DictionaryValue getRoadType()
	{
		return roadType;
	}

	public void setRoadType(DictionaryValue roadType)
	{
		this.roadType = roadType;
	}

	public Float getBalconyArea()
	{
		return balconyArea;
	}

	public void setBalconyArea(Float balconyArea)
	{
		this.balconyArea = balconyArea;
	}

	/**
	 * Wartość całkowita, np. z zewnętrznych źródeł ofert.
	 */
	public void setBalconyArea(int balconyArea)
	{
		// Same widening as setBathroomArea(int): 6 is stored as 6.0f, and this path cannot store
		// null.
		this.balconyArea = Float.valueOf(balconyArea);
	}

	public DictionaryValue getBalconyType()
	{
		return balconyType;
	}

	public void setBalconyType(DictionaryValue balconyType)
	{
		this.balconyType = balconyType;
	}

	public DictionaryValue getPhoneLineType()
	{
		return phoneLineType;
	}

	public void setPhoneLineType(DictionaryValue phoneLineType)
	{
		this.phoneLineType = phoneLineType;
	}

	public Boolean getSwitchboard()
	{
		return switchboard;
	}

	public void setSwitchboard(Boolean switchboard)
	{
		this.switchboard = switchboard;
	}

	public DictionaryValue getPhoneOperator()
	{
		return phoneOperator;
	}

	public void setPhoneOperator(DictionaryValue phoneOperator)
	{
		this.phoneOperator = phoneOperator;
	}

	public Boolean getNetwork()
	{
		return network;
	}

	public void setNetwork(Boolean network)
	{
		this.network = network;
	}

	public DictionaryValue getNetworkType()
	{
		return networkType;
	}

	public void setNetworkType(DictionaryValue networkType)
	{
		this.networkType = networkType;
	}

	public Integer getElevatorsNr()
	{
		return elevatorsNr;
	}

	public void setElevatorsNr(Integer elevatorsNr)
	{
		this.elevatorsNr = elevatorsNr;
	}

	public DictionaryValue getSecurityType()
	{
		return securityType;
	}

	public void setSecurityType(DictionaryValue securityType)
	{
		this.securityType = securityType;
	}

	public Boolean getClosedComplex()
	{
		return closedComplex;
	}

	public void setClosedComplex(Boolean closedComplex)
	{
		this.closedComplex = closedComplex;
	}

	public Boolean getServerRoom()
	{
		return serverRoom;
	}

	public void setServerRoom(Boolean serverRoom)
	{
		this.serverRoom = serverRoom;
	}

	public Boolean getIntercom()
	{
		return intercom;
	}

	public void setIntercom(Boolean intercom)
	{
		this.intercom = intercom;
	}

	public Boolean getFireplace()
	{
		return fireplace;
	}

	public void setFireplace(Boolean fireplace)
	{
		this.fireplace = fireplace;
	}

	public Boolean getRentInApartment()
	{
		return rentInApartment;
	}

	public void setRentInApartment(Boolean rentInApartment)
	{
		this.rentInApartment = rentInApartment;
	}

	public Integer getRentPersonsNr()
	{
		return rentPersonsNr;
	}

	public void setRentPersonsNr(Integer rentPersonsNr)
	{
		// Any Integer is kept, including 0 and null.
		this.rentPersonsNr = rentPersonsNr;
	}

	public Price getExtraCosts()
	{
		return extraCosts;
	}

	public void setExtraCosts(Price extraCosts)
	{
		this.extraCosts = extraCosts;
	}

	public Price getExtraCostsM2()
	{
		return extraCostsM2;
	}

	public void setExtraCostsM2(Price extraCostsM2)
	{
		this.extraCostsM2 = extraCostsM2;
	}

	public Float getInsideHeight()
	{
		return insideHeight;
	}

	public void setInsideHeight(Float insideHeight)
	{
		this.insideHeight = insideHeight;
	}

	public Float getInsideMinHeight()
	{
		return insideMinHeight;
	}

	public void setInsideMinHeight(Float insideMinHeight)
	{
		this.insideMinHeight = insideMinHeight;
	}

	public DictionaryValue getOfficeCategory()
	{
		return officeCategory;
	}

	public void setOfficeCategory(DictionaryValue officeCategory)
	{
		this.officeCategory = officeCategory;
	}

	public DictionaryValue getWarehouseCategory()
	{
		return warehouseCategory;
	}

	public void setWarehouseCategory(DictionaryValue warehouseCategory)
	{
		this.warehouseCategory = warehouseCategory;
	}

	public Boolean getMaisonette()
	{
		return maisonette;
	}

	public void setMaisonette(Boolean maisonette)
	{
		this.maisonette = maisonette;
	}

	public Boolean getSubhire()
	{
		return subhire;
	}

	public void setSubhire(Boolean subhire)
	{
		this.subhire = subhire;
	}

	public Float getBuiltUpArea()
	{
		return builtUpArea;
	}

	public void setBuiltUpArea(Float builtUpArea)
	{
		this.builtUpArea = builtUpArea;
	}

	public Float getCommonArea()
	{
		return commonArea;
	}

	public void setCommonArea(Float commonArea)
	{
		this.commonArea = commonArea;
	}

	public Float getOfficeAreaInOffice()
	{
		return officeAreaInOffice;
	}

	public void setOfficeAreaInOffice(Float officeAreaInOffice)
	{
		this.officeAreaInOffice = officeAreaInOffice;
	}

	public Float getCommisionMLS()
	{
		return commisionMLS;
	}

	public void setCommisionMLS(Float commisionMLS)
	{
		// No rounding or clamping: 2.5f is stored as 2.5f and 150f as 150f.
		this.commisionMLS = commisionMLS;
	}

	public String getExtraCostsDesc()
	{
		return extraCostsDesc;
	}

	public void setExtraCostsDesc(String extraCostsDesc)
	{
		this.extraCostsDesc = extraCostsDesc;
	}

	public String getColumnsGrid()
	{
		return columnsGrid;
	}

	public void setColumnsGrid(String columnsGrid)
	{
		this.columnsGrid = columnsGrid;
	}

	public Float getFloorCapacity()
	{
		return floorCapacity;
	}

	public void setFloorCapacity(Float floorCapacity)
	{
		this.floorCapacity = floorCapacity;
	}

	public Float getRoomHeight()
	{
		return roomHeight;
	}

	public void setRoomHeight(Float roomHeight)
	{
		this.roomHeight = roomHeight;
	}

	public Boolean getWithoutCommission()
	{
		return withoutCommission;
	}

	public void setWithoutCommission(Boolean withoutCommission)
	{
		this.withoutCommission = withoutCommission;
	}

	public Boolean getPaymentInRent()
	{
		return paymentInRent;
	}

	public void setPaymentInRent(Boolean paymentInRent)
	{
		this.paymentInRent = paymentInRent;
	}

	public Boolean getPaymentInMeters()
	{
		return paymentInMeters;
	}

	public void setPaymentInMeters(Boolean paymentInMeters)
	{
		this.paymentInMeters = paymentInMeters;
	}

	public String getLocationDescription()
	{
		return locationDescription;
	}

	public void setLocationDescription(String locationDescription)
	{
		this.locationDescription = locationDescription;
	}

	public Price getBudgetFitOutPrice()
	{
		return budgetFitOutPrice;
	}

	public void setBudgetFitOutPrice(Price budgetFitOutPrice)
	{
		this.budgetFitOutPrice = budgetFitOutPrice;
	}

	public Price getBudgetFitOutPriceM2()
	{
		return budgetFitOutPriceM2;
	}

	public void setBudgetFitOutPriceM2(Price budgetFitOutPriceM2)
	{
		this.budgetFitOutPriceM2 = budgetFitOutPriceM2;
	}

	public Price getGroundParingRentPrice()
	{
		return groundParingRentPrice;
	}

	public void setGroundParingRentPrice(Price groundParingRentPrice)
	{
		this.groundParingRentPrice = groundParingRentPrice;
	}

	public Price getOfficeRentPrice()
	{
		return officeRentPrice;
	}

	public void setOfficeRentPrice(Price officeRentPrice)
	{
		this.officeRentPrice = officeRentPrice;
	}

	public Price getOfficeRentPriceM2()
	{
		return officeRentPriceM2;
	}

	public void setOfficeRentPriceM2(Price officeRentPriceM2)
	{
		this.officeRentPriceM2 = officeRentPriceM2;
	}

	public Price getRefrigeratorRentPrice()
	{
		return refrigeratorRentPrice;
	}

	public void setRefrigeratorRentPrice(Price refrigeratorRentPrice)
	{
		this.refrigeratorRentPrice = refrigeratorRentPrice;
	}

	public Price getRefrigeratorRentPriceM2()
	{
		return refrigeratorRentPriceM2;
	}

	public void setRefrigeratorRentPriceM2(Price refrigeratorRentPriceM2)
	{
		this.refrigeratorRentPriceM2 = refrigeratorRentPriceM2;
	}

	public Price getTradeAreaRentPrice()
	{
		return tradeAreaRentPrice;
	}

	public void setTradeAreaRentPrice(Price tradeAreaRentPrice)
	{
		this.tradeAreaRentPrice = tradeAreaRentPrice;
	}

	public Price getTradeAreaRentPriceM2()
	{
		return tradeAreaRentPriceM2;
	}

	public void setTradeAreaRentPriceM2(Price tradeAreaRentPriceM2)
	{
		this.tradeAreaRentPriceM2 = tradeAreaRentPriceM2;
	}

	public Price getWarehouseRentPrice()
	{
		return warehouseRentPrice;
	}

	public void setWarehouseRentPrice(Price warehouseRentPrice)
	{
		this.warehouseRentPrice = warehouseRentPrice;
	}

	public Price getWarehouseRentPriceM2()
	{
		return warehouseRentPriceM2;
	}

	public void setWarehouseRentPriceM2(Price warehouseRentPriceM2)
	{
		this.warehouseRentPriceM2 = warehouseRentPriceM2;
	}

	/**
	 * Hands out the stored Date itself, so calling setTime on the result changes this object's
	 * rentedFrom.
	 */
	public Date getRentedFrom()
	{
		return rentedFrom;
	}

	/**
	 * Stores the caller's Date without copying; later changes the caller makes to that Date alter
	 * this field too.
	 */
	public void setRentedFrom(Date rentedFrom)
	{
		this.rentedFrom = rentedFrom;
	}

	public Price getRenounceValue()
	{
		return renounceValue;
	}

	/**
	 * Like every setter here, it stores the reference without checks, null included.
	 */
	public void setRenounceValue(Price renounceValue)
	{
		this.renounceValue = renounceValue;
	}
}
