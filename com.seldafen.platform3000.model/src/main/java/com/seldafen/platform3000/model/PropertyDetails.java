/*
 * Serializable bean holding one offer's typed detail values for one locale. Each setter stores its
 * argument as is and each getter returns the stored value or reference, so nothing is validated,
 * derived or kept consistent between related fields. The Boolean, Integer, Float and
 * DictionaryValue wrappers keep null apart from a real false or zero, while the offer id and
 * locale tie the record to an offer and a language. The one conversion is the int overload of
 * setTotalArea, which widens a whole number to Float before storing it.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.PropertyParametrs;

import java.io.Serializable;
import java.util.Locale;

/**
 * Szczegóły oferty, część 1: media, wyposażenie, stan, parametry prawne działki oraz dane
 * obiektów komercyjnych. Pola bez wartości są null (nieokreślone), flagi Boolean mogą też
 * oznaczać obecność cechy opisanej słownikiem (np. gas dla gasType).
 */
public class PropertyDetails implements PropertyParametrs, Serializable
{
	/**
	 * Fixed at 1, so the serialized class id stays the same when fields are added or removed;
	 * Java's default serialization then fills fields absent from an old stream with null, false or
	 * 0 and ignores stream fields the class no longer has.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive int, so it reads 0 until set; unlike the detail values below it cannot signal an
	 * unknown value with null. Each object carries its own offerId, and nothing here checks that a
	 * PropertyDetails and a PropertyDetails2 describe the same offer.
	 */
	private int offerId;
	/**
	 * Taken from the JVM default locale at construction, so objects built under different default
	 * locales start with different values; setLocale may overwrite it with any value, null
	 * included.
	 */
	private Locale locale = Locale.getDefault();

	/**
	 * DictionaryValue fields hold references to objects defined elsewhere; when non-null they must
	 * themselves be serializable, or writing this object with Java serialization throws
	 * NotSerializableException.
	 */
	private DictionaryValue apartmentBuildingType;
	/**
	 * Boolean rather than boolean, so the flag has three stored states: null, FALSE and TRUE.
	 */
	private Boolean electricity;
	/**
	 * gasType and gas are separate fields with separate setters; setting one leaves the other
	 * untouched, so a caller that wants both to agree must set both.
	 */
	private DictionaryValue gasType;
	private Boolean gas;
	private DictionaryValue waterType;
	/**
	 * Same split as gasType and gas: the dictionary type and the Boolean flag are written
	 * independently.
	 */
	private DictionaryValue internetType;
	private Boolean internet;
	/**
	 * sewerageType and sewerage likewise change independently of each other.
	 */
	private DictionaryValue sewerageType;
	private Boolean sewerage;
	private DictionaryValue heatingType;
	private Boolean threePhasePower;
	private Boolean ac;
	/**
	 * elevator being TRUE does not imply a positive elevatorsNr in PropertyDetails2, nor the
	 * reverse.
	 */
	private Boolean elevator;
	private Boolean furniture;
	private Boolean security;
	private Boolean forOffice;
	/**
	 * garage here and garageType in PropertyDetails2 are fields of different objects, so updating
	 * one never reaches the other.
	 */
	private Boolean garage;
	/**
	 * Setting balcony to FALSE does not clear balconyArea or balconyType in PropertyDetails2.
	 */
	private Boolean balcony;
	/**
	 * Integer counts accept any int, including 0 and negatives; nothing here checks the range.
	 */
	private Integer phoneLinesNr;
	private Integer parkingPlacesNr;
	private DictionaryValue propertyCondition;
	private DictionaryValue buildingCondition;
	private DictionaryValue officeType;
	private DictionaryValue bathroomType;
	/**
	 * bath and shower are stored apart from bathroomType and from each other.
	 */
	private Boolean bath;
	private Boolean shower;
	private Boolean keys;
	private DictionaryValue cooperativeType;
	private DictionaryValue ownershipBase;
	private DictionaryValue installationType;
	private DictionaryValue apartmentSituatedType;
	private DictionaryValue apartmentCompositionType;
	/**
	 * Independent flags; landDevelopmentConditions and localSpatialManagementPlan may both be TRUE
	 * at once.
	 */
	private Boolean landDevelopmentConditions;
	private Boolean localSpatialManagementPlan;
	private Boolean fence;
	private DictionaryValue plotTerrainForm;
	private DictionaryValue plotForm;
	private DictionaryValue marketType;
	/**
	 * Float, so whole numbers above 16,777,216 cannot all be represented exactly; see the int
	 * overload of setTotalArea.
	 */
	private Float totalArea;
	private DictionaryValue kitchenType;
	private Float buildingDepth;
	/**
	 * A plain Float with no range check, so values such as 150 or -5 are kept as set.
	 */
	private Float commonAreaPercentage;
	/**
	 * The coverage counts for 10, 20 and 40 minutes are stored independently; nothing checks that
	 * a larger window holds a larger value.
	 */
	private Integer coverageArea10min;
	private Integer coverageArea20min;
	private Integer coverageArea40min;
	private Float distanceFromCentre;
	private Float floorBearingCapacity;
	private Integer gates;
	/**
	 * Stored as given, not computed: changing gates or totalArea leaves gatesPerArea unchanged,
	 * and the same holds for loadingDocksPerArea and parkingPlacesPerArea.
	 */
	private Float gatesPerArea;
	/**
	 * Nothing requires groundParkingPlacesNr to be at most parkingPlacesNr; both keep whatever was
	 * set.
	 */
	private Integer groundParkingPlacesNr;
	private Float heightInLight;
	private Integer loadingDocks;
	private Float loadingDocksPerArea;
	/**
	 * Integer with no unit stored alongside it; the class neither converts nor checks it.
	 */
	private Integer minimalRentalDuration;
	private Float minimalRentUnit;
	private Float parkingPlacesPerArea;
	/**
	 * standardFloorArea, totalFloorRentArea and totalRentArea are never summed or compared; each
	 * keeps its own value.
	 */
	private Float standardFloorArea;
	private Float totalFloorRentArea;
	private Float totalRentArea;
	private Integer undergroundLevelsNr;
	/**
	 * A count that may be null, 0 or negative as set; nothing ties it to a date.
	 */
	private Integer vacateMonthsCount;
	private Integer warehouseBuildingNr;
	private DictionaryValue certificateType;
	private DictionaryValue rentAreaType;
	private DictionaryValue temperatureControl;
	private DictionaryValue tenantUnitType;
	private DictionaryValue tradeBuildingType;
	private Boolean accessControl;
	private Boolean bank;
	private Boolean basicMap;
	private Boolean buildingManagementSystem;
	private Boolean canteen;
	private Boolean cctv;
	private Boolean crossDock;
	/**
	 * entryFromLevel0 and entryFromLevel1 are two independent flags, so both, either or neither
	 * may be TRUE.
	 */
	private Boolean entryFromLevel0;
	private Boolean entryFromLevel1;
	private Boolean fitness;
	private Boolean geologicalReasearch;
	private Boolean guestParking;
	private Boolean hairdresser;
	/**
	 * The extract and print flags for land records, like those for the local spatial management
	 * plan further down, are independent of each other and of landRegister or
	 * localSpatialManagementPlan.
	 */
	private Boolean landRecordsExtract;
	private Boolean landRecordsPrint;
	private Boolean landRegister;
	private Boolean landUseConditionsAndDirections;
	private Boolean liftedFloors;
	private Boolean lighting;
	private Boolean lightProduction;
	private Boolean localSpatialManagementPlanExtract;
	private Boolean localSpatialManagementPlanPrint;
	private Boolean messenger;
	private Boolean monitoring;
	private Boolean newsStand;
	private Boolean openableWindows;
	/**
	 * A single flag, with no field here naming which other facilities exist.
	 */
	private Boolean otherFacilities;
	private Boolean partitions;
	private Boolean postOffice;
	private Boolean railwaySiding;
	private Boolean restaurant;
	private Boolean shoppingCentre;
	private Boolean skylights;
	private Boolean smokeMoveDetector;
	private Boolean sprinklers;
	private Boolean suspendedCeiling;
	private Boolean swimmingPool;
	private Boolean ventilation;

	public int getOfferId()
	{
		return offerId;
	}

	/**
	 * Any int is accepted, 0 and negatives included; nothing checks it against existing offers.
	 */
	public void setOfferId(int offerId)
	{
		this.offerId = offerId;
	}

	/**
	 * May return null after setLocale(null), so callers passing it to locale-sensitive formatting
	 * must allow for that.
	 */
	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * No null check, so a null argument replaces the construction-time default and getLocale then
	 * returns null.
	 */
	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	/**
	 * Returns the stored reference, not a copy, so if DictionaryValue is mutable, changes the
	 * caller makes through it show up in this object too.
	 */
	public DictionaryValue getApartmentBuildingType()
	{
		return apartmentBuildingType;
	}

	/**
	 * Keeps the caller's reference, so later changes the caller makes to that object are visible
	 * here as well.
	 */
	public void setApartmentBuildingType(DictionaryValue apartmentBuildingType)
	{
		this.apartmentBuildingType = apartmentBuildingType;
	}

	/**
	 * Returns the wrapper itself; code such as if (getElectricity()) unboxes it and throws
	 * NullPointerException while the value is still null, and the same applies to every Boolean
	 * getter in this class.
	 */
	public Boolean getElectricity()
	{
		return electricity;
	}

	public void setElectricity(Boolean electricity)
	{
		this.electricity = electricity;
	}

	public DictionaryValue getGasType()
	{
		return gasType;
	}

	/**
	 * Writes only gasType; gas keeps whatever value it had.
	 */
	public void setGasType(DictionaryValue gasType)
	{
		this.gasType = gasType;
	}

	public Boolean getGas()
	{
		return gas;
	}

	/**
	 * Accepts null, which puts the flag back into its unset state.
	 */
	public void setGas(Boolean gas)
	{
		this.gas = gas;
	}

	public DictionaryValue getWaterType()
	{
		return waterType;
	}

	public void setWaterType(DictionaryValue waterType)
	{
		this.waterType = waterType;
	}

	public DictionaryValue getInternetType()
	{
		return internetType;
	}

	public void setInternetType(DictionaryValue internetType)
	{
		this.internetType = internetType;
	}

	public Boolean getInternet()
	{
		return internet;
	}

	public void setInternet(Boolean internet)
	{
		this.internet = internet;
	}

	public DictionaryValue getSewerageType()
	{
		return sewerageType;
	}

	public void setSewerageType(DictionaryValue sewerageType)
	{
		this.sewerageType = sewerageType;
	}

	public Boolean getSewerage()
	{
		return sewerage;
	}

	public void setSewerage(Boolean sewerage)
	{
		this.sewerage = sewerage;
	}

	public DictionaryValue getHeatingType()
	{
		return heatingType;
	}

	public void setHeatingType(DictionaryValue heatingType)
	{
		this.heatingType = heatingType;
	}

	public Boolean getThreePhasePower()
	{
		return threePhasePower;
	}

	public void setThreePhasePower(Boolean threePhasePower)
	{
		this.threePhasePower = threePhasePower;
	}

	public Boolean getAc()
	{
		return ac;
	}

	public void setAc(Boolean ac)
	{
		this.ac = ac;
	}

	public Boolean getElevator()
	{
		return elevator;
	}

	public void setElevator(Boolean elevator)
	{
		this.elevator = elevator;
	}

	public Boolean getFurniture()
	{
		return furniture;
	}

	public void setFurniture(Boolean furniture)
	{
		this.furniture = furniture;
	}

	public Boolean getSecurity()
	{
		return security;
	}

	public void setSecurity(Boolean security)
	{
		this.security = security;
	}

	public Boolean getForOffice()
	{
		return forOffice;
	}

	public void setForOffice(Boolean forOffice)
	{
		this.forOffice = forOffice;
	}

	public Boolean getGarage()
	{
		return garage;
	}

	public void setGarage(Boolean garage)
	{
		this.garage = garage;
	}

	public Boolean getBalcony()
	{
		return balcony;
	}

	public void setBalcony(Boolean balcony)
	{
		this.balcony = balcony;
	}

	/**
	 * Returns an Integer, so assigning the result to an int unboxes it and throws
	 * NullPointerException when no count was set.
	 */
	public Integer getPhoneLinesNr()
	{
		return phoneLinesNr;
	}

	public void setPhoneLinesNr(Integer phoneLinesNr)
	{
		this.phoneLinesNr = phoneLinesNr;
	}

	public Integer getParkingPlacesNr()
	{
		return parkingPlacesNr;
	}

	public void setParkingPlacesNr(Integer parkingPlacesNr)
	{
		this.parkingPlacesNr = parkingPlacesNr;
	}

	public DictionaryValue getPropertyCondition()
	{
		return propertyCondition;
	}

	public void setPropertyCondition(DictionaryValue propertyCondition)
	{
		this.propertyCondition = propertyCondition;
	}

	public DictionaryValue getBuildingCondition()
	{
		return buildingCondition;
	}

	public void setBuildingCondition(DictionaryValue buildingCondition)
	{
		this.buildingCondition = buildingCondition;
	}

	public DictionaryValue getOfficeType()
	{
		return officeType;
	}

	public void setOfficeType(DictionaryValue officeType)
	{
		this.officeType = officeType;
	}

	public DictionaryValue getBathroomType()
	{
		return bathroomType;
	}

	public void setBathroomType(DictionaryValue bathroomType)
	{
		this.bathroomType = bathroomType;
	}

	public Boolean getBath()
	{
		return bath;
	}

	public void setBath(Boolean bath)
	{
		this.bath = bath;
	}

	public Boolean getShower()
	{
		return shower;
	}

	public void setShower(Boolean shower)
	{
		this.shower = shower;
	}

	public Boolean getKeys()
	{
		return keys;
	}

	public void setKeys(Boolean keys)
	{
		this.keys = keys;
	}

	public DictionaryValue getCooperativeType()
	{
		return cooperativeType;
	}

	public void setCooperativeType(DictionaryValue cooperativeType)
	{
		this.cooperativeType = cooperativeType;
	}

	public DictionaryValue getOwnershipBase()
	{
		return ownershipBase;
	}

	public void setOwnershipBase(DictionaryValue ownershipBase)
	{
		this.ownershipBase = ownershipBase;
	}

	public DictionaryValue getInstallationType()
	{
		return installationType;
	}

	public void setInstallationType(DictionaryValue installationType)
	{
		this.installationType = installationType;
	}

	public DictionaryValue getApartmentSituatedType()
	{
		return apartmentSituatedType;
	}

	public void setApartmentSituatedType(DictionaryValue apartmentSituatedType)
	{
		this.apartmentSituatedType = apartmentSituatedType;
	}

	public DictionaryValue getApartmentCompositionType()
	{
		return apartmentCompositionType;
	}

	public void setApartmentCompositionType(DictionaryValue apartmentCompositionType)
	{
		this.apartmentCompositionType = apartmentCompositionType;
	}

	public Boolean getLandDevelopmentConditions()
	{
		return landDevelopmentConditions;
	}

	public void setLandDevelopmentConditions(Boolean landDevelopmentConditions)
	{
		this.landDevelopmentConditions = landDevelopmentConditions;
	}

	public Boolean getLocalSpatialManagementPlan()
	{
		return localSpatialManagementPlan;
	}

	public void setLocalSpatialManagementPlan(Boolean localSpatialManagementPlan)
	{
		this.localSpatialManagementPlan = localSpatialManagementPlan;
	}

	public Boolean getFence()
	{
		return fence;
	}

	public void setFence(Boolean fence)
	{
		this.fence = fence;
	}

	public DictionaryValue getPlotTerrainForm()
	{
		return plotTerrainForm;
	}

	public void setPlotTerrainForm(DictionaryValue plotTerrainForm)
	{
		this.plotTerrainForm = plotTerrainForm;
	}

	public DictionaryValue getPlotForm()
	{
		return plotForm;
	}

	public void setPlotForm(DictionaryValue plotForm)
	{
		this.plotForm = plotForm;
	}

	public DictionaryValue getMarketType()
	{
		return marketType;
	}

	public void setMarketType(DictionaryValue marketType)
	{
		this.marketType = marketType;
	}

	/**
	 * Returns whatever either setTotalArea overload stored last; both overloads write this one
	 * field.
	 */
	public Float getTotalArea()
	{
		return totalArea;
	}

	/**
	 * Overload chosen for Float arguments and for a null literal, since null cannot be an int;
	 * passing null clears the area, and a float such as 75.5f is boxed and lands here as well.
	 */
	public void setTotalArea(Float totalArea)
	{
		this.totalArea = totalArea;
	}

	/**
	 * Wartość całkowita, np. z zewnętrznych źródeł ofert.
	 */
	public void setTotalArea(int totalArea)
	{
		// Float.valueOf widens the int, e.g. 75 gives 75.0f; past 16,777,216 the result is
		// rounded, so 16,777,217 is stored as 16,777,216.0f. Java picks this overload for int and
		// Integer arguments, since an Integer unboxes to int but cannot convert to Float, and a
		// null Integer variable throws NullPointerException when unboxed on the way in. This path
		// can never store null.
		this.totalArea = Float.valueOf(totalArea);
	}

	public DictionaryValue getKitchenType()
	{
		return kitchenType;
	}

	public void setKitchenType(DictionaryValue kitchenType)
	{
		this.kitchenType = kitchenType;
	}

	public Float getBuildingDepth()
	{
		return buildingDepth;
	}

	public void setBuildingDepth(Float buildingDepth)
	{
		this.buildingDepth = buildingDepth;
	}

	/**
	 * Returns the value as set with no scaling, so whether 25 or 0.25 stands for a quarter depends
	 * on whoever wrote it.
	 */
	public Float getCommonAreaPercentage()
	{
		return commonAreaPercentage;
	}

	public void setCommonAreaPercentage(Float commonAreaPercentage)
	{
		this.commonAreaPercentage = commonAreaPercentage;
	}

	public Integer getCoverageArea10min()
	{
		return coverageArea10min;
	}

	public void setCoverageArea10min(Integer coverageArea10min)
	{
		this.coverageArea10min = coverageArea10min;
	}

	public Integer getCoverageArea20min()
	{
		return coverageArea20min;
	}

	public void setCoverageArea20min(Integer coverageArea20min)
	{
		this.coverageArea20min = coverageArea20min;
	}

	public Integer getCoverageArea40min()
	{
		return coverageArea40min;
	}

	public void setCoverageArea40min(Integer coverageArea40min)
	{
		this.coverageArea40min = coverageArea40min;
	}

	public Float getDistanceFromCentre()
	{
		return distanceFromCentre;
	}

	public void setDistanceFromCentre(Float distanceFromCentre)
	{
		this.distanceFromCentre = distanceFromCentre;
	}

	public Float getFloorBearingCapacity()
	{
		return floorBearingCapacity;
	}

	public void setFloorBearingCapacity(Float floorBearingCapacity)
	{
		this.floorBearingCapacity = floorBearingCapacity;
	}

	public Integer getGates()
	{
		return gates;
	}

	public void setGates(Integer gates)
	{
		this.gates = gates;
	}

	/**
	 * Stays null until set, even when gates and totalArea are both known.
	 */
	public Float getGatesPerArea()
	{
		return gatesPerArea;
	}

	public void setGatesPerArea(Float gatesPerArea)
	{
		this.gatesPerArea = gatesPerArea;
	}

	public Integer getGroundParkingPlacesNr()
	{
		return groundParkingPlacesNr;
	}

	public void setGroundParkingPlacesNr(Integer groundParkingPlacesNr)
	{
		this.groundParkingPlacesNr = groundParkingPlacesNr;
	}

	public Float getHeightInLight()
	{
		return heightInLight;
	}

	public void setHeightInLight(Float heightInLight)
	{
		// Float accepts NaN, infinities and negatives as well as ordinary heights; none is
		// rejected.
		this.heightInLight = heightInLight;
	}

	public Integer getLoadingDocks()
	{
		return loadingDocks;
	}

	public void setLoadingDocks(Integer loadingDocks)
	{
		this.loadingDocks = loadingDocks;
	}

	public Float getLoadingDocksPerArea()
	{
		return loadingDocksPerArea;
	}

	public void setLoadingDocksPerArea(Float loadingDocksPerArea)
	{
		this.loadingDocksPerArea = loadingDocksPerArea;
	}

	public Integer getMinimalRentalDuration()
	{
		return minimalRentalDuration;
	}

	public void setMinimalRentalDuration(Integer minimalRentalDuration)
	{
		this.minimalRentalDuration = minimalRentalDuration;
	}

	public Float getMinimalRentUnit()
	{
		return minimalRentUnit;
	}

	public void setMinimalRentUnit(Float minimalRentUnit)
	{
		this.minimalRentUnit = minimalRentUnit;
	}

	public Float getParkingPlacesPerArea()
	{
		return parkingPlacesPerArea;
	}

	public void setParkingPlacesPerArea(Float parkingPlacesPerArea)
	{
		this.parkingPlacesPerArea = parkingPlacesPerArea;
	}

	public Float getStandardFloorArea()
	{
		return standardFloorArea;
	}

	public void setStandardFloorArea(Float standardFloorArea)
	{
		this.standardFloorArea = standardFloorArea;
	}

	public Float getTotalFloorRentArea()
	{
		return totalFloorRentArea;
	}

	public void setTotalFloorRentArea(Float totalFloorRentArea)
	{
		this.totalFloorRentArea = totalFloorRentArea;
	}

	public Float getTotalRentArea()
	{
		return totalRentArea;
	}

	public void setTotalRentArea(Float totalRentArea)
	{
		this.totalRentArea = totalRentArea;
	}

	public Integer getUndergroundLevelsNr()
	{
		return undergroundLevelsNr;
	}

	public void setUndergroundLevelsNr(Integer undergroundLevelsNr)
	{
		this.undergroundLevelsNr = undergroundLevelsNr;
	}

	public Integer getVacateMonthsCount()
	{
		return vacateMonthsCount;
	}

	public void setVacateMonthsCount(Integer vacateMonthsCount)
	{
		this.vacateMonthsCount = vacateMonthsCount;
	}

	public Integer getWarehouseBuildingNr()
	{
		return warehouseBuildingNr;
	}

	public void setWarehouseBuildingNr(Integer warehouseBuildingNr)
	{
		this.warehouseBuildingNr = warehouseBuildingNr;
	}

	public DictionaryValue getCertificateType()
	{
		return certificateType;
	}

	public void setCertificateType(DictionaryValue certificateType)
	{
		this.certificateType = certificateType;
	}

	public DictionaryValue getRentAreaType()
	{
		return rentAreaType;
	}

	public void setRentAreaType(DictionaryValue rentAreaType)
	{
		this.rentAreaType = rentAreaType;
	}

	public DictionaryValue getTemperatureControl()
	{
		return temperatureControl;
	}

	public void setTemperatureControl(DictionaryValue temperatureControl)
	{
		this.temperatureControl = temperatureControl;
	}

	public DictionaryValue getTenantUnitType()
	{
		return tenantUnitType;
	}

	public void setTenantUnitType(DictionaryValue tenantUnitType)
	{
		this.tenantUnitType = tenantUnitType;
	}

	public DictionaryValue getTradeBuildingType()
	{
		return tradeBuildingType;
	}

	public void setTradeBuildingType(DictionaryValue tradeBuildingType)
	{
		this.tradeBuildingType = tradeBuildingType;
	}

	public Boolean getAccessControl()
	{
		return accessControl;
	}

	public void setAccessControl(Boolean accessControl)
	{
		this.accessControl = accessControl;
	}

	public Boolean getBank()
	{
		return bank;
	}

	public void setBank(Boolean bank)
	{
		this.bank = bank;
	}

	public Boolean getBasicMap()
	{
		return basicMap;
	}

	public void setBasicMap(Boolean basicMap)
	{
		this.basicMap = basicMap;
	}

	public Boolean getBuildingManagementSystem()
	{
		return buildingManagementSystem;
	}

	public void setBuildingManagementSystem(Boolean buildingManagementSystem)
	{
		this.buildingManagementSystem = buildingManagementSystem;
	}

	public Boolean getCanteen()
	{
		return canteen;
	}

	public void setCanteen(Boolean canteen)
	{
		this.canteen = canteen;
	}

	public Boolean getCctv()
	{
		return cctv;
	}

	public void setCctv(Boolean cctv)
	{
		this.cctv = cctv;
	}

	public Boolean getCrossDock()
	{
		return crossDock;
	}

	public void setCrossDock(Boolean crossDock)
	{
		this.crossDock = crossDock;
	}

	public Boolean getEntryFromLevel0()
	{
		return entryFromLevel0;
	}

	public void setEntryFromLevel0(Boolean entryFromLevel0)
	{
		this.entryFromLevel0 = entryFromLevel0;
	}

	public Boolean getEntryFromLevel1()
	{
		return entryFromLevel1;
	}

	public void setEntryFromLevel1(Boolean entryFromLevel1)
	{
		this.entryFromLevel1 = entryFromLevel1;
	}

	public Boolean getFitness()
	{
		return fitness;
	}

	public void setFitness(Boolean fitness)
	{
		this.fitness = fitness;
	}

	public Boolean getGeologicalReasearch()
	{
		return geologicalReasearch;
	}

	public void setGeologicalReasearch(Boolean geologicalReasearch)
	{
		this.geologicalReasearch = geologicalReasearch;
	}

	public Boolean getGuestParking()
	{
		return guestParking;
	}

	public void setGuestParking(Boolean guestParking)
	{
		this.guestParking = guestParking;
	}

	public Boolean getHairdresser()
	{
		return hairdresser;
	}

	public void setHairdresser(Boolean hairdresser)
	{
		this.hairdresser = hairdresser;
	}

	public Boolean getLandRecordsExtract()
	{
		return landRecordsExtract;
	}

	public void setLandRecordsExtract(Boolean landRecordsExtract)
	{
		this.landRecordsExtract = landRecordsExtract;
	}

	public Boolean getLandRecordsPrint()
	{
		return landRecordsPrint;
	}

	public void setLandRecordsPrint(Boolean landRecordsPrint)
	{
		this.landRecordsPrint = landRecordsPrint;
	}

	public Boolean getLandRegister()
	{
		return landRegister;
	}

	public void setLandRegister(Boolean landRegister)
	{
		this.landRegister = landRegister;
	}

	public Boolean getLandUseConditionsAndDirections()
	{
		return landUseConditionsAndDirections;
	}

	public void setLandUseConditionsAndDirections(Boolean landUseConditionsAndDirections)
	{
		this.landUseConditionsAndDirections = landUseConditionsAndDirections;
	}

	public Boolean getLiftedFloors()
	{
		return liftedFloors;
	}

	public void setLiftedFloors(Boolean liftedFloors)
	{
		this.liftedFloors = liftedFloors;
	}

	public Boolean getLighting()
	{
		return lighting;
	}

	public void setLighting(Boolean lighting)
	{
		this.lighting = lighting;
	}

	public Boolean getLightProduction()
	{
		return lightProduction;
	}

	public void setLightProduction(Boolean lightProduction)
	{
		this.lightProduction = lightProduction;
	}

	public Boolean getLocalSpatialManagementPlanExtract()
	{
		return localSpatialManagementPlanExtract;
	}

	public void setLocalSpatialManagementPlanExtract(Boolean localSpatialManagementPlanExtract)
	{
		this.localSpatialManagementPlanExtract = localSpatialManagementPlanExtract;
	}

	public Boolean getLocalSpatialManagementPlanPrint()
	{
		return localSpatialManagementPlanPrint;
	}

	public void setLocalSpatialManagementPlanPrint(Boolean localSpatialManagementPlanPrint)
	{
		this.localSpatialManagementPlanPrint = localSpatialManagementPlanPrint;
	}

	public Boolean getMessenger()
	{
		return messenger;
	}

	public void setMessenger(Boolean messenger)
	{
		this.messenger = messenger;
	}

	public Boolean getMonitoring()
	{
		return monitoring;
	}

	public void setMonitoring(Boolean monitoring)
	{
		this.monitoring = monitoring;
	}

	public Boolean getNewsStand()
	{
		return newsStand;
	}

	public void setNewsStand(Boolean newsStand)
	{
		this.newsStand = newsStand;
	}

	public Boolean getOpenableWindows()
	{
		return openableWindows;
	}

	public void setOpenableWindows(Boolean openableWindows)
	{
		this.openableWindows = openableWindows;
	}

	public Boolean getOtherFacilities()
	{
		return otherFacilities;
	}

	public void setOtherFacilities(Boolean otherFacilities)
	{
		this.otherFacilities = otherFacilities;
	}

	public Boolean getPartitions()
	{
		return partitions;
	}

	public void setPartitions(Boolean partitions)
	{
		this.partitions = partitions;
	}

	public Boolean getPostOffice()
	{
		return postOffice;
	}

	public void setPostOffice(Boolean postOffice)
	{
		this.postOffice = postOffice;
	}

	public Boolean getRailwaySiding()
	{
		return railwaySiding;
	}

	public void setRailwaySiding(Boolean railwaySiding)
	{
		this.railwaySiding = railwaySiding;
	}

	public Boolean getRestaurant()
	{
		return restaurant;
	}

	public void setRestaurant(Boolean restaurant)
	{
		this.restaurant = restaurant;
	}

	public Boolean getShoppingCentre()
	{
		return shoppingCentre;
	}

	public void setShoppingCentre(Boolean shoppingCentre)
	{
		this.shoppingCentre = shoppingCentre;
	}

	public Boolean getSkylights()
	{
		return skylights;
	}

	public void setSkylights(Boolean skylights)
	{
		this.skylights = skylights;
	}

	public Boolean getSmokeMoveDetector()
	{
		return smokeMoveDetector;
	}

	public void setSmokeMoveDetector(Boolean smokeMoveDetector)
	{
		this.smokeMoveDetector = smokeMoveDetector;
	}

	public Boolean getSprinklers()
	{
		return sprinklers;
	}

	public void setSprinklers(Boolean sprinklers)
	{
		this.sprinklers = sprinklers;
	}

	public Boolean getSuspendedCeiling()
	{
		return suspendedCeiling;
	}

	public void setSuspendedCeiling(Boolean suspendedCeiling)
	{
		this.suspendedCeiling = suspendedCeiling;
	}

	public Boolean getSwimmingPool()
	{
		return swimmingPool;
	}

	public void setSwimmingPool(Boolean swimmingPool)
	{
		this.swimmingPool = swimmingPool;
	}

	public Boolean getVentilation()
	{
		return ventilation;
	}

	/**
	 * Like every setter here, it stores the argument without checks and returns void, so calls
	 * cannot be chained.
	 */
	public void setVentilation(Boolean ventilation)
	{
		this.ventilation = ventilation;
	}
}
