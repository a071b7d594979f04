/*
 * Builds, once per run, a description of every field for each of ten model classes and serves it
 * by class. Each class's field list is a table of pipe-separated definition strings; register
 * parses them in order with create, stores the resulting Field objects by name, and records the
 * manager in a static map. The first getInstance call runs init, which registers all tables and
 * then, for some fields, attaches a companion yes/no field or a validator by name. Lookups by
 * class walk up the superclass chain, so subclasses share their ancestor's manager and its Field
 * objects.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.FieldInitException;
import com.seldafen.platform3000.model.validators.PlatformValidator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opisy pól (Field) obiektów jednej klasy: oferty, poszukującego, kontrahenta, osoby
 * kontrahenta, adresu, agenta, konta eksportu, inwestycji, zadania i zdarzenia. Zarządca pól
 * klasy jest wspólny dla całej aplikacji (getInstance). Pola oferty obejmują też pola jej
 * szczegółów i opisów (klasy PropertyDetails, PropertyDetails2, PropertyDescription).
 * <p>
 * Definicja pola: nazwa|typ|klasa|etykieta|jednostka|słownik|flagi|rodzaje|właściwość, gdzie
 * klasa to P (klasa zarządcy), D, D2, DS (szczegóły 1 i 2, opis oferty), flagi: V - widoczność
 * zmienialna przez użytkownika, N - drukowane domyślnie, Q - wymagane, Z - zero jest wartością;
 * rodzaje: grupy rodzajów ofert (OfferType.getType()), w których pole występuje, oraz S / R -
 * tylko przy sprzedaży / wynajmie; właściwość - ścieżka odczytu, gdy inna niż nazwa pola.
 */
public class FieldManager {

	/**
	 * Keyed by the exact class passed to register; it is only written inside init and only read in
	 * getInstance, and both run under the class lock taken by the static synchronized getInstance.
	 */
	private static final Map<Class, FieldManager> instances = new HashMap<Class, FieldManager>();

	/** Pola oferty nieruchomości (także szczegółów i opisów oferty). */
	private static final String[] PROPERTY = {
		"secondaryId|20|P|Numer oferty|||||",
		"originalSecondaryId|20|P|Pierwotny numer oferty|||||",
		"oryginalId|20|P|Identyfikator w źródle|||||",
		"offerSource|20|P|Źródło oferty|||||",
		"sourceAgencyLogin|20|P|Agencja źródłowa|||||",
		"customer|100|P|Kontrahent|||||",
		"contactPerson|75|P|Osoba kontaktowa|||||",
		"actualAgent|70|P|Agent prowadzący|||||",
		"broker|70|P|Pośrednik|||||",
		"department|77|P|Oddział|||||actualAgent.agencyDepartment",
		"createDate|60|P|Data wprowadzenia|||||",
		"createBy|70|P|Wprowadził|||||",
		"modificationDate|60|P|Data modyfikacji|||||",
		"modifiedBy|70|P|Zmodyfikował|||||",
		"updateDate|60|P|Data aktualizacji|||||",
		"updatedBy|70|P|Zaktualizował|||||",
		"offerState|50|P|Status oferty||43|||",
		"location|80|P|Lokalizacja|||Q||",
		"street|90|P|Ulica|||||",
		"alternateStreet|20|P|Ulica do internetu|||||",
		"locationNo|20|P|Numer budynku|||||",
		"apartmentNo|20|P|Numer lokalu|||||",
		"reachInfo|20|P|Dojazd|||V||",
		"mainTenant|20|P|Główny najemca|||V||",
		"landRegisterNumber|20|P|Numer księgi wieczystej|||V||",
		"identifyDataNotes|20|P|Uwagi do danych identyfikacyjnych|||V||",
		"salePrice|40|P|Cena||||S|",
		"salePriceM2|40|P|Cena za m²||||S|",
		"rentPrice|40|P|Czynsz najmu||||R|",
		"rentPriceM2|40|P|Czynsz za m²||||R|",
		"priceNegotiable|30|P|Cena do negocjacji|||V||",
		"deposit|40|P|Kaucja|||V|R|",
		"commercialType|50|P|Rodzaj lokalu||32||4|",
		"plotType|50|P|Rodzaj działki||1|VN|3|",
		"ownershipType|50|P|Forma własności||3|VN||",
		"buildingType|50|P|Rodzaj budynku||2|VN|12456|",
		"buildingMaterial|50|P|Materiał budynku||4|VN|12456|",
		"livingArea|10|P|Powierzchnia mieszkalna|m²||VN|1256|",
		"residenceArea|10|P|Powierzchnia użytkowa|m²||VN||",
		"availableArea|10|P|Powierzchnia dostępna|m²||VN|46|",
		"availableOfficeArea|10|P|Powierzchnia biurowa|m²||VN|46|",
		"totalArea|10|D|Powierzchnia całkowita|m²||VN||",
		"plotArea|10|P|Powierzchnia działki|m²||VN|2346|",
		"length|10|P|Długość działki|m||VN|3|",
		"width|10|P|Szerokość działki|m||VN|3|",
		"roomsNr|10|P|Liczba pokoi|||VN|1256|",
		"placesNr|10|P|Liczba miejsc|||VN|5|",
		"floor|10|P|Piętro|||VNZ|145|",
		"floorsNr|10|P|Liczba pięter w budynku|||VN|12456|",
		"levelsNr|10|P|Liczba poziomów|||VN|12456|",
		"undergroundLevelsNr|10|D|Liczba kondygnacji podziemnych|||V|246|",
		"buildYear|10|P|Rok budowy|||VN|12456|",
		"objectName|20|P|Nazwa obiektu|||V|46|",
		"rentalDuration|10|P|Okres najmu|mies.||V|R|",
		"vacatedFrom|60|P|Wolne od|||V||",
		"advertisementText|20|P|Tekst reklamowy|||V||",
		"investment|110|P|Inwestycja|||||",
		"posLat|10|P|Szerokość geograficzna|||||",
		"posLng|10|P|Długość geograficzna|||||",
		"sendGeolocation|30|P|Wyślij geokodowanie|||||",
		"sendToInternet|30|P|Wyślij do internetu|||||",
		"offerBank|30|P|Wymiana ofert (MLS)|||||",
		"highlight|30|P|Wyróżniona|||||",
		"exclusiveness|30|P|Wyłączność|||V||",
		"exclusivenessDate|60|P|Wyłączność do|||V||",
		"agreement|30|P|Umowa pośrednictwa|||V||",
		"agreementDate|60|P|Data umowy|||V||",
		"loginAgreement|20|P|Numer umowy|||V||",
		"tender|30|P|Przetarg|||V|S|",
		"tenderDate|60|P|Data przetargu|||V|S|",
		"auctionDeposit|40|P|Wadium|||V|S|",
		"saled|30|P|Sprzedana|||V|S|",
		"saledDate|60|P|Data sprzedaży|||V|S|",
		"rentedFrom|60|D2|Wynajęte od|||V|R|",
		"apartmentBuildingType|50|D|Rodzaj budynku mieszkalnego||20|V|15|",
		"electricity|30|D|Prąd|||V||",
		"gas|30|D|Gaz|||V||",
		"gasType|50|D|Rodzaj gazu||5|V||",
		"waterType|50|D|Woda||6|V||",
		"internet|30|D|Internet|||V||",
		"internetType|50|D|Rodzaj internetu||7|V||",
		"sewerage|30|D|Kanalizacja|||V||",
		"sewerageType|50|D|Rodzaj kanalizacji||8|V||",
		"heatingType|50|D|Ogrzewanie||24|VN||",
		"threePhasePower|30|D|Siła (prąd trójfazowy)|||V||",
		"ac|30|D|Klimatyzacja|||V||",
		"elevator|30|D|Winda|||V||",
		"elevatorsNr|10|D2|Liczba wind|||V||",
		"furniture|30|D|Umeblowanie|||V||",
		"security|30|D|Ochrona|||V||",
		"securityType|50|D2|Rodzaj ochrony||36|V||",
		"monitoring|30|D|Monitoring|||V||",
		"cctv|30|D|Telewizja przemysłowa (CCTV)|||V|46|",
		"accessControl|30|D|Kontrola dostępu|||V||",
		"intercom|30|D2|Domofon|||V||",
		"forOffice|30|D|Możliwość prowadzenia biura|||V|125|",
		"garage|30|D|Garaż|||V||",
		"garageType|50|D2|Rodzaj garażu||26|V||",
		"garagePersonal|30|D2|Garaż dla samochodów osobowych|||V|46|",
		"garageTir|30|D2|Garaż dla samochodów ciężarowych|||V|46|",
		"parkingType|50|D2|Rodzaj parkingu||27|V||",
		"parkingPlacesNr|10|D|Liczba miejsc parkingowych|||V||",
		"groundParkingPlacesNr|10|D|Liczba miejsc parkingowych naziemnych|||V|46|",
		"parkingPlacesPerArea|10|D|Miejsca parkingowe na 1000 m²|||V|46|",
		"parkingSalePrice|40|D2|Cena miejsca parkingowego|||V|S|",
		"parkingRentPrice|40|D2|Czynsz za miejsce parkingowe|||V|R|",
		"groundParingRentPrice|40|D2|Czynsz za miejsce parkingowe naziemne|||V|R|",
		"guestParking|30|D|Parking dla gości|||V|46|",
		"maneuveringSquare|30|D2|Plac manewrowy|||V|46|",
		"balcony|30|D|Balkon|||V||",
		"balconyArea|10|D2|Powierzchnia balkonu|m²||V||",
		"balconyType|50|D2|Rodzaj balkonu||30|V||",
		"phoneLinesNr|10|D|Liczba linii telefonicznych|||V||",
		"phoneLineType|50|D2|Rodzaj linii telefonicznej||33|V||",
		"phoneOperator|50|D2|Operator telefoniczny||34|V||",
		"switchboard|30|D2|Centrala telefoniczna|||V|46|",
		"network|30|D2|Sieć komputerowa|||V||",
		"networkType|50|D2|Rodzaj sieci komputerowej||35|V||",
		"serverRoom|30|D2|Serwerownia|||V|46|",
		"propertyCondition|50|D|Stan nieruchomości||9|VN||",
		"buildingCondition|50|D|Stan budynku||53|V||",
		"buildingStandard|50|D2|Standard wykończenia||25|V||",
		"marketType|50|D|Rynek||19|VN||",
		"officeType|50|D|Rodzaj biura||10|V|46|",
		"officeCategory|50|D2|Klasa biura||37|V|46|",
		"warehouseCategory|50|D2|Klasa magazynu||38|V|46|",
		"tradeBuildingType|50|D|Rodzaj obiektu handlowego||45|V|46|",
		"certificateType|50|D|Certyfikat budynku||39|V|46|",
		"rentAreaType|50|D|Rodzaj powierzchni do wynajęcia||40|V|46|",
		"temperatureControl|50|D|Kontrola temperatury||41|V|46|",
		"tenantUnitType|50|D|Rodzaj modułu najemcy||42|V|46|",
		"cooperativeType|50|D|Rodzaj spółdzielni||12|V|15|",
		"ownershipBase|50|D|Podstawa własności||13|V||",
		"installationType|50|D|Instalacje||14|V||",
		"apartmentSituatedType|50|D|Położenie mieszkania||15|V|15|",
		"apartmentCompositionType|50|D|Układ mieszkania||16|V|15|",
		"plotTerrainForm|50|D|Ukształtowanie terenu||17|V|3|",
		"plotForm|50|D|Kształt działki||18|V|3|",
		"landDevelopmentConditions|30|D|Warunki zabudowy|||V|3|",
		"localSpatialManagementPlan|30|D|Miejscowy plan zagospodarowania|||V|3|",
		"localSpatialManagementPlanExtract|30|D|Wypis z planu zagospodarowania|||V|3|",
		"localSpatialManagementPlanPrint|30|D|Wyrys z planu zagospodarowania|||V|3|",
		"landUseConditionsAndDirections|30|D|Studium uwarunkowań i kierunków zagospodarowania|||V|3|",
		"geologicalReasearch|30|D|Badania geologiczne|||V|3|",
		"basicMap|30|D|Mapa zasadnicza|||V|3|",
		"landRecordsExtract|30|D|Wypis z rejestru gruntów|||V|3|",
		"landRecordsPrint|30|D|Wyrys z rejestru gruntów|||V|3|",
		"landRegister|30|D|Księga wieczysta|||V||",
		"fence|30|D|Ogrodzenie|||V|23|",
		"keys|30|D|Klucze w biurze|||V||",
		"kitchenType|50|D|Rodzaj kuchni||31|VN|1256|",
		"kitchenOpen|30|D2|Kuchnia otwarta|||V|1256|",
		"kitchenCupboards|30|D2|Meble kuchenne|||V|1256|",
		"gassOven|30|D2|Kuchenka gazowa|||V|1256|",
		"bathroomType|50|D|Rodzaj łazienki||11|V|1256|",
		"bathroomArea|10|D2|Powierzchnia łazienki|m²||V|1256|",
		"bathroomsNr|10|D2|Liczba łazienek|||V|1256|",
		"bath|30|D|Wanna|||V|1256|",
		"shower|30|D|Prysznic|||V|1256|",
		"bedroomsNr|10|D2|Liczba sypialni|||V|1256|",
		"roofType|50|D2|Rodzaj dachu||21|V|246|",
		"floorType|50|D2|Rodzaj podłóg||22|V||",
		"windowType|50|D2|Rodzaj okien||23|V||",
		"amfilada|30|D2|Amfilada|||V|125|",
		"attic|30|D2|Strych|||V|12|",
		"basement|30|D2|Piwnica|||V|12|",
		"entresol|30|D2|Antresola|||V|15|",
		"maisonette|30|D2|Mieszkanie dwupoziomowe|||V|15|",
		"socialRoom|30|D2|Pomieszczenia socjalne|||V|46|",
		"fireplace|30|D2|Kominek|||V|12|",
		"swimmingPool|30|D|Basen|||V|2|",
		"fitness|30|D|Siłownia|||V||",
		"closedComplex|30|D2|Osiedle zamknięte|||V||",
		"petsAllowed|30|D2|Zwierzęta dozwolone|||V|R|",
		"rentInApartment|30|D2|Wynajem w mieszkaniu z właścicielem|||V|R|",
		"rentPersonsNr|10|D2|Liczba osób|||V|R|",
		"subhire|30|D2|Możliwość podnajmu|||V|R|",
		"extraCosts|40|D2|Opłaty dodatkowe|||V||",
		"extraCostsM2|40|D2|Opłaty dodatkowe za m²|||V||",
		"extraCostsDesc|20|D2|Opis opłat dodatkowych|||V||",
		"paymentInRent|30|D2|Opłaty wliczone w czynsz|||V|R|",
		"paymentInMeters|30|D2|Opłaty według liczników|||V|R|",
		"withoutCommission|30|D2|Bez prowizji|||V||",
		"commisionMLS|10|D2|Prowizja dla współpośrednika|%||V||",
		"renounceValue|40|D2|Odstępne|||V||",
		"insideHeight|10|D2|Wysokość wewnątrz|m||V|46|",
		"insideMinHeight|10|D2|Minimalna wysokość wewnątrz|m||V|46|",
		"roomHeight|10|D2|Wysokość pomieszczeń|m||V||",
		"heightInLight|10|D|Wysokość w świetle|m||V|46|",
		"columnsGrid|20|D2|Siatka słupów|||V|46|",
		"floorCapacity|10|D2|Nośność stropu|kg/m²||V|46|",
		"floorBearingCapacity|10|D|Nośność posadzki|kg/m²||V|46|",
		"builtUpArea|10|D2|Powierzchnia zabudowy|m²||V|2346|",
		"commonArea|10|D2|Powierzchnia wspólna|m²||V|46|",
		"commonAreaPercentage|10|D|Udział powierzchni wspólnej|%||V|46|",
		"officeAreaInOffice|10|D2|Powierzchnia biurowa w obiekcie|m²||V|46|",
		"totalRentArea|10|D|Powierzchnia do wynajęcia|m²||V|46|",
		"totalFloorRentArea|10|D|Powierzchnia piętra do wynajęcia|m²||V|46|",
		"standardFloorArea|10|D|Powierzchnia typowego piętra|m²||V|46|",
		"minimalRentUnit|10|D|Minimalny moduł najmu|m²||V|46|",
		"minimalRentalDuration|10|D|Minimalny okres najmu|mies.||V|R|",
		"vacateMonthsCount|10|D|Okres wypowiedzenia|mies.||V|R|",
		"buildingDepth|10|D|Głębokość budynku|m||V|46|",
		"warehouseBuildingNr|10|D|Liczba budynków magazynowych|||V|46|",
		"gates|10|D|Liczba bram|||V|46|",
		"gatesPerArea|10|D|Bramy na 1000 m²|||V|46|",
		"loadingDocks|10|D|Liczba doków załadunkowych|||V|46|",
		"loadingDocksPerArea|10|D|Doki załadunkowe na 1000 m²|||V|46|",
		"ramp|30|D2|Rampa|||V|46|",
		"crossDock|30|D|Cross-dock|||V|46|",
		"railwaySiding|30|D|Bocznica kolejowa|||V|46|",
		"entryType|50|D2|Rodzaj wjazdu||28|V||",
		"entryFromLevel0|30|D|Wjazd z poziomu zero|||V|46|",
		"entryFromLevel1|30|D|Wjazd z poziomu rampy|||V|46|",
		"roadType|50|D2|Rodzaj drogi dojazdowej||29|V||",
		"distanceFromCentre|10|D|Odległość od centrum|km||V||",
		"coverageArea10min|10|D|Mieszkańcy w zasięgu 10 minut|||V|46|",
		"coverageArea20min|10|D|Mieszkańcy w zasięgu 20 minut|||V|46|",
		"coverageArea40min|10|D|Mieszkańcy w zasięgu 40 minut|||V|46|",
		"budgetFitOutPrice|40|D2|Budżet na aranżację|||V|46R|",
		"budgetFitOutPriceM2|40|D2|Budżet na aranżację za m²|||V|46R|",
		"officeRentPrice|40|D2|Czynsz za powierzchnię biurową|||V|46R|",
		"officeRentPriceM2|40|D2|Czynsz za m² powierzchni biurowej|||V|46R|",
		"refrigeratorRentPrice|40|D2|Czynsz za chłodnię|||V|46R|",
		"refrigeratorRentPriceM2|40|D2|Czynsz za m² chłodni|||V|46R|",
		"tradeAreaRentPrice|40|D2|Czynsz za powierzchnię handlową|||V|46R|",
		"tradeAreaRentPriceM2|40|D2|Czynsz za m² powierzchni handlowej|||V|46R|",
		"warehouseRentPrice|40|D2|Czynsz za powierzchnię magazynową|||V|46R|",
		"warehouseRentPriceM2|40|D2|Czynsz za m² powierzchni magazynowej|||V|46R|",
		"buildingManagementSystem|30|D|System zarządzania budynkiem (BMS)|||V|46|",
		"canteen|30|D|Stołówka|||V|46|",
		"bank|30|D|Bank w budynku|||V|46|",
		"restaurant|30|D|Restauracja w budynku|||V|46|",
		"shoppingCentre|30|D|Sklepy w budynku|||V|46|",
		"postOffice|30|D|Poczta w budynku|||V|46|",
		"newsStand|30|D|Kiosk w budynku|||V|46|",
		"hairdresser|30|D|Fryzjer w budynku|||V|46|",
		"messenger|30|D|Usługi kurierskie|||V|46|",
		"otherFacilities|30|D|Inne udogodnienia|||V|46|",
		"liftedFloors|30|D|Podłogi techniczne|||V|46|",
		"suspendedCeiling|30|D|Sufit podwieszany|||V|46|",
		"partitions|30|D|Ścianki działowe|||V|46|",
		"openableWindows|30|D|Otwierane okna|||V|46|",
		"skylights|30|D|Świetliki|||V|46|",
		"lighting|30|D|Oświetlenie|||V|46|",
		"lightProduction|30|D|Oświetlenie hali produkcyjnej|||V|46|",
		"ventilation|30|D|Wentylacja|||V|46|",
		"sprinklers|30|D|Instalacja tryskaczowa|||V|46|",
		"smokeMoveDetector|30|D|Czujniki dymu i ruchu|||V||",
		"locationDescription|20|D2|Opis lokalizacji|||V||",
		"description|20|DS|Opis|||||",
		"notes|20|DS|Notatki|||||",
		"videoUrl|20|DS|Adres filmu|||||",
		"additionalDescription|30|DS|Dodatkowy tekst agencji w opisie|||||"
	};

	/** Pola poszukującego. */
	private static final String[] REQUEST = {
		"secondaryId|20|P|Numer poszukującego|||||",
		"oryginalId|20|P|Identyfikator w źródle|||||",
		"offerSource|20|P|Źródło|||||",
		"sourceAgencyLogin|20|P|Agencja źródłowa|||||",
		"customer|100|P|Kontrahent|||||",
		"actualAgent|70|P|Agent prowadzący|||||",
		"broker|70|P|Pośrednik|||||",
		"department|77|P|Oddział|||||actualAgent.agencyDepartment",
		"createDate|60|P|Data wprowadzenia|||||",
		"createBy|70|P|Wprowadził|||||",
		"modificationDate|60|P|Data modyfikacji|||||",
		"modifiedBy|70|P|Zmodyfikował|||||",
		"offerState|50|P|Status||43|||",
		"offerBank|30|P|Wymiana ofert (MLS)|||||",
		"agreementDate|60|P|Data umowy|||||",
		"loginAgreement|20|P|Numer umowy|||||",
		"description|20|P|Opis|||||",
		"notes|20|P|Notatki|||||"
	};

	/** Pola kontrahenta. */
	private static final String[] CUSTOMER = {
		"secondaryId|20|P|Numer kontrahenta|||||",
		"companyName|20|P|Nazwa firmy|||||",
		"nip|20|P|NIP|||||",
		"email|20|P|E-mail|||||",
		"website|20|P|Strona WWW|||||",
		"description|20|P|Opis|||||",
		"notes|20|P|Notatki|||||",
		"createDate|60|P|Data wprowadzenia|||||",
		"createdBy|70|P|Wprowadził|||||",
		"modifyDate|60|P|Data modyfikacji|||||",
		"modifiedBy|70|P|Zmodyfikował|||||"
	};

	/** Pola osoby kontrahenta. */
	private static final String[] EMPLOYE = {
		"name|20|P|Imię|||Q||",
		"surname|20|P|Nazwisko|||Q||",
		"personPosition|20|P|Stanowisko|||||",
		"pesel|20|P|PESEL|||||",
		"email|20|P|E-mail|||||",
		"phone|20|P|Telefon|||||",
		"mobile|20|P|Telefon komórkowy|||||",
		"gg|20|P|Gadu-Gadu|||||",
		"skype|20|P|Skype|||||"
	};

	/** Pola adresu kontrahenta. */
	private static final String[] ADDRESS = {
		"postCode|20|P|Kod pocztowy|||||",
		"city|80|P|Miejscowość|||||",
		"street|90|P|Ulica|||||",
		"locationNumber|20|P|Numer budynku|||||",
		"apartmentNumber|20|P|Numer lokalu|||||",
		"phone|20|P|Telefon|||||",
		"phone2|20|P|Telefon 2|||||",
		"phone3|20|P|Telefon 3|||||",
		"fax|20|P|Faks|||||",
		"fax2|20|P|Faks 2|||||"
	};

	/** Pola agenta. */
	private static final String[] AGENT = {
		"name|20|P|Imię|||||",
		"surname|20|P|Nazwisko|||||",
		"personPosition|20|P|Stanowisko|||||",
		"email|20|P|E-mail|||||",
		"phone|20|P|Telefon|||||",
		"mobile|20|P|Telefon komórkowy|||||",
		"extensionLine|20|P|Numer wewnętrzny|||||",
		"room|20|P|Pokój|||||",
		"gg|20|P|Gadu-Gadu|||||",
		"skype|20|P|Skype|||||",
		"license|20|P|Numer licencji|||||",
		"broker|30|P|Pośrednik|||||",
		"agencyDepartment|77|P|Oddział|||||"
	};

	/** Pola konta eksportu ofert. */
	private static final String[] EXPORT_ACCOUNT = {
		"destinationType|10|P|Rodzaj eksportu|||||",
		"destination|20|P|Serwer|||||",
		"login|20|P|Login|||||",
		"active|30|P|Eksport aktywny|||||",
		"expirationDate|60|P|Aktywny do|||||",
		"interval|10|P|Interwał eksportu różnicowego|godz.||||intervalPartial",
		"sendGeolocation|30|P|Wyślij geokodowanie|||||",
		"defaultExportOffer|30|P|Eksportuj nowe oferty na to konto|||||"
	};

	/** Pola inwestycji. */
	private static final String[] INVESTMENT = {
		"name|20|P|Nazwa|||||",
		"description|20|P|Opis|||||",
		"oryginalId|20|P|Identyfikator w źródle|||||",
		"source|20|P|Źródło|||||"
	};

	/** Pola zadania. */
	private static final String[] CRM_TASK = {
		"title|20|P|Tytuł|||Q||",
		"desc|20|P|Opis|||||",
		"taskDate|60|P|Termin|||Q||",
		"taskEndDate|60|P|Termin zakończenia|||||",
		"taskAlarm|60|P|Przypomnienie|||||",
		"priority|10|P|Priorytet|||||",
		"status|50|P|Status||46|||",
		"completePercent|10|P|Wykonanie|%||Z||",
		"agents|70|P|Agenci|||||",
		"createdBy|70|P|Utworzył|||||",
		"createdDate|60|P|Data utworzenia|||||",
		"modifyBy|70|P|Zmodyfikował|||||",
		"modifyDate|60|P|Data modyfikacji|||||"
	};

	/** Pola zdarzenia. */
	private static final String[] CRM_EVENT = {
		"type|20|P|Rodzaj zdarzenia|||||",
		"activity|50|P|Czynność||47|||",
		"date|60|P|Data|||||",
		"alarm|60|P|Przypomnienie|||||",
		"done|30|P|Wykonane|||||",
		"goalDesc|20|P|Cel|||||",
		"result|50|P|Wynik||51|||",
		"resultDesc|20|P|Opis wyniku|||||",
		"price|40|P|Cena|||||",
		"owner|70|P|Agent|||||",
		"propertySecondaryId|20|P|Numer oferty|||||",
		"propertyOwner|100|P|Właściciel oferty|||||",
		"requestSecondaryId|20|P|Numer poszukującego|||||",
		"createdBy|70|P|Utworzył|||||",
		"createdDate|60|P|Data utworzenia|||||",
		"modifyBy|70|P|Zmodyfikował|||||",
		"modifyDate|60|P|Data modyfikacji|||||"
	};

	/**
	 * The class this manager was registered for; used in the unknown-field error message and as
	 * the owner of the synthetic flag fields, while the owner of each parsed field may instead be
	 * a details or description class.
	 */
	private final Class clazz;
	/**
	 * Insertion order is definition order, which getFieldSet exposes; a repeated name in a table
	 * would keep its first position but hold the later Field.
	 */
	private final Map<String, Field> fields = new LinkedHashMap<String, Field>();

	/**
	 * Private, so managers come into existence only through register during init.
	 */
	private FieldManager(Class clazz) {
		this.clazz = clazz;
	}

	/**
	 * Zarządca pól klasy (albo jej najbliższej nadklasy, która go ma); null, gdy klasa nie ma
	 * opisu pól.
	 */
	public static synchronized FieldManager getInstance(Class clazz) {
		// An empty map means init has not run yet; because the method is synchronized, only the
		// first caller runs it and later callers see the filled map.
		if( instances.isEmpty() ) {
			init();
		}
		// Climbs from the given class toward Object and returns the first registered ancestor,
		// e.g. a subclass of Property with no table of its own gets Property's manager; a null
		// class skips the loop and yields null.
		for( Class c = clazz; c != null; c = c.getSuperclass() ) {
			FieldManager m = instances.get(c);
			if( m != null ) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Pole o danej nazwie.
	 * 
	 * @throws FieldException gdy klasa nie ma takiego pola
	 */
	public Field getField(String name) throws FieldException {
		// Delegates to find, so a null name also ends here and is reported as an unknown field
		// named null.
		Field f = find(name);
		if( f == null ) {
			throw new FieldException("Nieznane pole \"" + name + "\" klasy " + clazz.getSimpleName() + "!");
		}
		return f;
	}

	/**
	 * Wszystkie pola klasy, w kolejności definicji.
	 */
	public Collection<Field> getFieldSet() {
		// A read-only view over the map's values in definition order; callers cannot add or remove
		// entries, but they get the same Field instances the manager holds.
		return Collections.unmodifiableCollection(fields.values());
	}

	/**
	 * Package-level, null-tolerant lookup that returns null instead of throwing, for callers that
	 * treat an unknown name as a normal case.
	 */
	Field find(String name) {
		return name == null ? null : fields.get(name);
	}

	/**
	 * Each table must be registered before its post-processing calls, because link, flag and
	 * validate fetch fields from the manager returned by register; a name absent from the table
	 * makes fields.get return null and the call fails with NullPointerException.
	 */
	private static void init() {
		FieldManager m = register(Property.class, PROPERTY);
		// Pairs each dictionary-typed field with the yes/no field of the same utility, e.g. the
		// gas type field with the gas field.
		m.link("gasType", "gas");
		m.link("internetType", "internet");
		m.link("sewerageType", "sewerage");
		// Gives the sale and rent price fields a yes/no companion that does not exist in the
		// table, named sale and rent.
		m.flag("salePrice", "sale", "Na sprzedaż");
		m.flag("rentPrice", "rent", "Na wynajem");
		// The Request, Address, ExportAccount, Investment, CrmTask and CrmEvent tables get no
		// post-processing.
		register(Request.class, REQUEST);
		m = register(Customer.class, CUSTOMER);
		// Attaches format validators chosen by the PlatformValidator kind constants to the e-mail,
		// website and NIP fields of the Customer table.
		m.validate("email", PlatformValidator.EMAIL);
		m.validate("website", PlatformValidator.URL);
		m.validate("nip", PlatformValidator.NIP);
		m = register(Employe.class, EMPLOYE);
		m.validate("email", PlatformValidator.EMAIL);
		m.validate("pesel", PlatformValidator.PESEL);
		register(Address.class, ADDRESS);
		m = register(Agent.class, AGENT);
		m.validate("email", PlatformValidator.EMAIL);
		register(ExportAccount.class, EXPORT_ACCOUNT);
		register(Investment.class, INVESTMENT);
		register(CrmTask.class, CRM_TASK);
		register(CrmEvent.class, CRM_EVENT);
	}

	/**
	 * Builds one manager from a table; printOrder counts only printable fields, so they are
	 * numbered 1, 2, 3 in table order without gaps. In PROPERTY the first N-flagged entry,
	 * plotType, gets 1, ownershipType 2 and buildingType 3, while earlier entries keep the Field
	 * default.
	 */
	private static FieldManager register(Class clazz, String[] definitions) {
		FieldManager m = new FieldManager(clazz);
		int printOrder = 0;
		for( String definition : definitions ) {
			Field f = create(clazz, definition);
			// Works only because create has already applied the N flag through setPrintable before
			// returning.
			if( f.isPrintable() ) {
				f.setPrintOrder(++printOrder);
			}
			m.fields.put(f.getName(), f);
		}
		// Stored only after every definition parsed, so a table whose parsing throws leaves no
		// manager for that class.
		instances.put(clazz, m);
		return m;
	}

	private static Field create(Class clazz, String definition) {
		// The limit -1 keeps trailing empty columns, so a definition such as
		// "secondaryId|20|P|Numer oferty|||||" with eight pipes yields nine entries; without it
		// the empty tail would be dropped and reading d[4] onward would go out of bounds.
		String[] d = definition.split("\\|", -1);
		String name = d[0];
		// A non-numeric type column throws NumberFormatException, which is not caught here and
		// leaves init through getInstance.
		int type = Integer.parseInt(d[1]);
		// Column three picks which class owns the field's value: D, D2 and DS switch to the
		// property details and description classes, and P or any other text keeps the registered
		// class.
		Class owner = clazz;
		if( "D".equals(d[2]) ) {
			owner = PropertyDetails.class;
		} else if( "D2".equals(d[2]) ) {
			owner = PropertyDetails2.class;
		} else if( "DS".equals(d[2]) ) {
			owner = PropertyDescription.class;
		}
		String flags = d[6];
		String types = d[7];
		Field f;
		try {
			// A non-empty column eight makes a FieldInType. The digit count sizes the array and
			// each digit becomes one group, so "46R" gives groups {4, 6} with rent-only set and
			// "1256" gives {1, 2, 5, 6}; a digit string never stands for a multi-digit group. A
			// column with only S or R gives an empty group array, which FieldInType.isIn treats as
			// every offer type.
			if( types.length() > 0 ) {
				int[] offerTypes = new int[types.replaceAll("\\D", "").length()];
				int i = 0;
				for( char c : types.toCharArray() ) {
					if( Character.isDigit(c) ) {
						offerTypes[i++] = c - '0';
					}
				}
				// The S and R letters may appear anywhere in the column, alongside the digits.
				f = new FieldInType(owner, type, name, d[3], offerTypes, types.indexOf('S') >= 0,
						types.indexOf('R') >= 0);
			} else {
				f = new Field(owner, type, name, d[3]);
			}
		} catch( FieldInitException e ) {
			throw new IllegalStateException("Błędna definicja pola: " + definition, e);
		}
		// Unit, dictionary number and property path are set only when their column is non-empty,
		// so otherwise the Field keeps its own defaults. The path column covers values read
		// elsewhere, e.g. department read through actualAgent.agencyDepartment, or interval read
		// through intervalPartial.
		if( d[4].length() > 0 ) {
			f.setUnitSymbol(d[4]);
		}
		if( d[5].length() > 0 ) {
			f.setDictionary(Integer.parseInt(d[5]));
		}
		if( d[8].length() > 0 ) {
			f.setProperty(d[8]);
		}
		// Flag letters are looked up anywhere in column seven, so order does not matter; Z sets
		// both allowZero and showZero, e.g. floor with VNZ can change visibility, is printed by
		// default and keeps zero as a real value.
		f.setAllowVisibilityChange(flags.indexOf('V') >= 0);
		f.setPrintable(flags.indexOf('N') >= 0);
		f.setRequired(flags.indexOf('Q') >= 0);
		f.setAllowZero(flags.indexOf('Z') >= 0);
		f.setShowZero(flags.indexOf('Z') >= 0);
		return f;
	}

	/**
	 * Both names must exist in this manager's table; the yes/no field is the shared Field from the
	 * same map, not a copy.
	 */
	private void link(String name, String boolName) {
		fields.get(name).setBoolField(fields.get(boolName));
	}

	/**
	 * Pole tak/nie, które nie jest osobnym polem klasy: przy cenie oferty mówi, czy oferta jest na
	 * sprzedaż (wynajem) - formularz oferty pokazuje je jako pole wyboru przed ceną.
	 */
	private void flag(String name, String boolName, String label) {
		// The synthetic BOOLEAN field is owned by this manager's class and is never put into
		// fields, so getField("sale") throws FieldException and getFieldSet leaves it out; it is
		// reachable only through the price field.
		try {
			fields.get(name).setBoolField(new Field(clazz, Field.BOOLEAN, boolName, label));
		} catch( FieldInitException e ) {
			// Surfaces a constructor failure as unchecked, like a bad table line in create.
			throw new IllegalStateException("Błędne pole " + boolName, e);
		}
	}

	/**
	 * Each call creates a separate PlatformValidator instance of the given kind for the named
	 * field.
	 */
	private void validate(String name, int kind) {
		fields.get(name).setValidator(new PlatformValidator(kind));
	}
}
