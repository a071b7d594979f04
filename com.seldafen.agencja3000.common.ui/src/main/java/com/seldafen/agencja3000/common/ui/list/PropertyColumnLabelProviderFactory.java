/*
 * Builds a table column provider for Property rows, chosen by the column id read from the
 * extension configuration element. The platform calls setInitializationData first, which stores
 * the id in columnName, and then create, which tests that id against a fixed chain of string
 * comparisons and returns a new anonymous ObjectColumnProvider, NumericColumnProvider or
 * BooleanColumnProvider subclass. Each provider overrides getValue to take one value from a
 * Property, and some also override getDisplayText, compare or getImage. Price columns reuse the
 * static currency helpers of RequestColumnLabelProvider. An id that matches no branch makes create
 * return null.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.table.BooleanColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.NumericColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;

import java.text.Collator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;

public class PropertyColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {

    /**
     * Column id that create switches on; it is set by setInitializationData, so with the empty
     * default create finds no match and returns null.
     */
    private String columnName = "";

    /**
     * Inicjalizuje dostawce etykiet kolumn w tabeli nieruchomosci.
     * 
     */
    @Override
    public void setInitializationData(IConfigurationElement config,
            String propertyName, Object data) throws CoreException {
        // Reads the id attribute of the extension element; a null or empty value is rejected below
        // with a CoreException carrying an ERROR status under the plug-in id.
        columnName = config.getAttribute("id");
        if (columnName == null || "".equals(columnName)) {
            throw new CoreException(new Status(IStatus.ERROR,
                    "com.seldafen.agencja3000.common.ui",
                    "Brak identyfikatora kolumny!"));
        }
    }

    /**
     * Tworzy wytworzonego dostawce w zaleznosci od ustawionych danych.
     * 
     */
    @Override
    public Object create() throws CoreException {
        // Each test compares the stored id exactly and case-sensitively, and each match returns a
        // fresh provider instance per call to create.
        if ("location".equals(columnName)) {
            return new ObjectColumnProvider<Property>() {

                @Override
                public Object getValue(Property object) {
                    // The sort value is the Location object itself, while the cell text is its
                    // display name, or an empty string when the property has no location.
                    return object.getLocation();
                }

                @Override
                public String getDisplayText(Property object) {
                    if (object.getLocation() != null) {
                        return object.getLocation().getDisplayName();
                    }
                    return "";
                }

            };
        }
        // Same value as the location column, but the text shows the full name of the location
        // instead of its display name.
        if ("fullLocation".equals(columnName)) {
            return new ObjectColumnProvider<Property>() {

                @Override
                public Object getValue(Property object) {
                    return object.getLocation();
                }

                @Override
                public String getDisplayText(Property object) {
                    if (object.getLocation() != null) {
                        return object.getLocation().getFullName();
                    }
                    return "";
                }

            };
        }
        if ("province".equals(columnName)) {
            return new ObjectColumnProvider<Property>() {

                /**
                 * Porownuje ze soba lokalizacje.
                 * 
                 */
                @Override
                public int compare(Property first, Property second) {
                    // Climbs from the property's location to its province-level parent; a property
                    // with no location is treated the same as one whose location has no province.
                    final Location firstProvince = (first.getLocation() != null) ? first
                            .getLocation().getParent(LocationType.PROVINCE)
                            : null;
                    final Location secondProvince = (second.getLocation() != null) ? second
                            .getLocation().getParent(LocationType.PROVINCE)
                            : null;

                    // Properties without a province sort first. When both are null they compare
                    // as equal.
                    if (firstProvince == null) {
                        return secondProvince == null ? 0 : -1;
                    } else if (secondProvince == null) {
                        return 1;
                    } else {
                        // Sorting uses lowercased toString of each province, while getDisplayText
                        // below shows getName, so the order follows toString; the collator for the
                        // platform default locale orders by that locale's rules rather than raw
                        // character values.
                        String f = firstProvince.toString().toLowerCase();
                        String s = secondProvince.toString().toLowerCase();
                        return Collator
                                .getInstance(Platform5000UI.getDefaultLocale())
                                .compare(f, s);
                    }

                }

                @Override
                public Object getValue(Property item) {
                    // The cell value is the province Location, or null when there is no location
                    // or no province parent.
                    if (item.getLocation() != null) {
                        return item.getLocation().getParent(
                                LocationType.PROVINCE);
                    }
                    return null;
                }

                @Override
                public String getDisplayText(Property item) {
                    if (item.getLocation() != null) {
                        final Location l = item.getLocation().getParent(
                                LocationType.PROVINCE);
                        // Shows the province name, falling back to an empty string when either the
                        // location or its province is missing.
                        return l == null ? "" : l.getName();
                    }
                    return "";
                }
            };
        }
        // Mirrors the province column, but the town is resolved through getParentLocality instead
        // of a province-typed parent.
        if ("town".equals(columnName)) {
            return new ObjectColumnProvider<Property>() {

                /**
                 * Porownuje ze soba lokalizacje.
                 * 
                 */
                @Override
                public int compare(Property first, Property second) {
                    final Location firstTown = (first.getLocation() != null) ? first
                            .getLocation().getParentLocality() : null;
                    final Location secondTown = (second.getLocation() != null) ? second
                            .getLocation().getParentLocality() : null;

                    // Properties without a town sort first. When both are null they compare as
                    // equal.
                    if (firstTown == null) {
                        return secondTown == null ? 0 : -1;
                    } else if (secondTown == null) {
                        return 1;
                    } else {
                        // Same comparison as the province column: lowercased toString values
                        // ordered by a collator for the platform default locale.
                        String f = firstTown.toString().toLowerCase();
                        String s = secondTown.toString().toLowerCase();
                        return Collator
                                .getInstance(Platform5000UI.getDefaultLocale())
                                .compare(f, s);
                    }

                }

                @Override
                public Object getValue(Property item) {
                    if (item.getLocation() != null) {
                        return item.getLocation()
                                .getParentLocality();
                    }
                    return null;
                }

                @Override
                public String getDisplayText(Property item) {
                    if (item.getLocation() != null) {
                        final Location l = item.getLocation()
                                .getParentLocality();
                        // Shows the town name, or an empty string when the location or its
                        // locality parent is missing.
                        return l == null ? "" : l.getName();
                    }
                    return "";
                }
            };
        }
        if ("street".equals(columnName)) {
            return new ObjectColumnProvider<Property>() {

                @Override
                public Object getValue(Property item) {
                    // No getDisplayText override, so the base ObjectColumnProvider decides how the
                    // street value is shown and sorted.
                    return item.getStreet() != null ? item.getStreet() : null;
                }

            };
        }
        if ("alternateStreet".equals(columnName)) {
            return new ObjectColumnProvider<Property>() {

                @Override
                public Object getValue(Property item) {
                    // The alternate street appears only when the property's flag asks for it;
                    // otherwise the value is null even if an alternate street is stored.
                    return item.isShowAlternateStreet() ? item
                            .getAlternateStreet() : null;
                }

            };
        }
        if ("salePrice".equals(columnName)) {
            // The provider is built with the zł unit; the value is the sale price converted to the
            // default currency.
            return new NumericColumnProvider<Property>("zł") {

                @Override
                public Object getValue(Property item) {
                    return RequestColumnLabelProvider
                            .priceInDefaultCurrency(item.getSalePrice());
                }

                @Override
                public String getDisplayText(Property object) {
                    // Removes every occurrence of " PLN" from the base text, e.g. a base text "250
                    // 000 PLN" becomes "250 000".
                    return super.getDisplayText(object).replace(" PLN", "");
                }

            };
        }
        // Same conversion and text trimming as the sale price column, applied to the rent price.
        if ("rentPrice".equals(columnName)) {
            return new NumericColumnProvider<Property>("zł") {

                @Override
                public Object getValue(Property item) {
                    return RequestColumnLabelProvider
                            .priceInDefaultCurrency(item.getRentPrice());
                }

                @Override
                public String getDisplayText(Property object) {
                    return super.getDisplayText(object).replace(" PLN", "");
                }

            };
        }
        // Per-square-metre price is converted to the default currency and then rounded to a whole
        // amount, e.g. 8123.6 becomes 8124.
        if ("salePriceM2".equals(columnName)) {
            return new NumericColumnProvider<Property>("zł") {

                @Override
                public Object getValue(Property item) {
                    return RequestColumnLabelProvider
                            .roundedPriceInDefaultCurrency(item.getSalePriceM2());
                }

                @Override
                public String getDisplayText(Property object) {
                    return super.getDisplayText(object).replace(" PLN", "");
                }

            };
        }
        // Same conversion and rounding as the sale price per square metre, applied to the rent
        // price per square metre.
        if ("rentPriceM2".equals(columnName)) {
            return new NumericColumnProvider<Property>("zł") {

                @Override
                public Object getValue(Property item) {
                    return RequestColumnLabelProvider
                            .roundedPriceInDefaultCurrency(item.getRentPriceM2());
                }

                @Override
                public String getDisplayText(Property object) {
                    return super.getDisplayText(object).replace(" PLN", "");
                }

            };
        }
        if ("floorsNr".equals(columnName)) {
            return new NumericColumnProvider<Property>() {

                @Override
                public Object getValue(Property object) {
                    return object.getFloorsNr();
                }

            };
        }
        if ("floor".equals(columnName)) {
            return new NumericColumnProvider<Property>() {

                @Override
                public Object getValue(Property object) {
                    return object.getFloor();
                }

                @Override
                public String getDisplayText(Property item) {
                    // A null floor gives an empty cell, floor 0 is shown as the word Parter, and
                    // any other number, including a negative one such as -1, is shown as its
                    // digits; sorting still uses the raw number from getValue.
                    if (item.getFloor() == null) {
                        return "";
                    } else {
                        if (item.getFloor() == 0) {
                            return "Parter";
                        }
                        return item.getFloor().toString();
                    }
                }

            };
        }
        if ("roomsNr".equals(columnName)) {
            return new NumericColumnProvider<Property>() {

                @Override
                public Object getValue(Property object) {
                    return object.getRoomsNr();
                }

            };
        }
        if ("placesNr".equals(columnName)) {
            return new NumericColumnProvider<Property>() {

                @Override
                public Object getValue(Property object) {
                    return object.getPlacesNr();
                }

            };
        }
        if ("livingArea".equals(columnName)) {
            // The m² unit is passed to the numeric provider, and the area value is returned
            // unchanged; the area columns below follow the same pattern.
            return new NumericColumnProvider<Property>("m²") {

                @Override
                public Object getValue(Property object) {
                    return object.getLivingArea();
                }

            };
        }
        if ("availableOfficeArea".equals(columnName)) {
            return new NumericColumnProvider<Property>("m²") {

                @Override
                public Object getValue(Property object) {
                    return object.getAvailableOfficeArea();
                }

            };
        }
        if ("availableArea".equals(columnName)) {
            return new NumericColumnProvider<Property>("m²") {

                @Override
                public Object getValue(Property object) {
                    return object.getAvailableArea();
                }

            };
        }
        if ("residenceArea".equals(columnName)) {
            return new NumericColumnProvider<Property>("m²") {

                @Override
                public Object getValue(Property object) {
                    return object.getResidenceArea();
                }

            };
        }
        if ("plotArea".equals(columnName)) {
            return new NumericColumnProvider<Property>("m²") {

                @Override
                public Object getValue(Property object) {
                    return object.getPlotArea();
                }

            };
        }
        // Plain object column: the value is returned as is, and text and ordering are left to
        // ObjectColumnProvider.
        if ("ownershipType".equals(columnName)) {
            return new ObjectColumnProvider<Property>() {

                @Override
                public Object getValue(Property item) {
                    return item.getOwnershipType();
                }

            };
        }
        if ("commercialType".equals(columnName)) {
            return new ObjectColumnProvider<Property>() {

                @Override
                public Object getValue(Property item) {
                    return item.getCommercialType();
                }

            };
        }
        if ("buildingType".equals(columnName)) {
            return new ObjectColumnProvider<Property>() {

                @Override
                public Object getValue(Property item) {
                    return item.getBuildingType();
                }

            };
        }
        if ("buildYear".equals(columnName)) {
            return new ObjectColumnProvider<Property>() {

                @Override
                public Object getValue(Property item) {
                    // Null and non-positive years give a null value, e.g. a year of 0 shows as an
                    // empty cell.
                    return (item.getBuildYear() != null && item.getBuildYear() > 0) ? item
                            .getBuildYear()
                            : null;
                }

                // Ordering reads the raw year, so unlike getValue a year of 0 is sorted by number,
                // e.g. 0 comes before 1990 but after a null year.
                @Override
                public int compare(Property first, Property second) {
                    // Only null years are put first here. Two null years compare as equal.
                    if (first.getBuildYear() == null) {
                        return second.getBuildYear() == null ? 0 : -1;
                    } else if (second.getBuildYear() == null) {
                        return 1;
                    } else {
                        return first.getBuildYear().compareTo(
                                second.getBuildYear());
                    }

                }

            };
        }
        if ("buildingMaterial".equals(columnName)) {
            return new ObjectColumnProvider<Property>() {

                @Override
                public Object getValue(Property item) {
                    return item.getBuildingMaterial();
                }

            };
        }
        if ("plotSize".equals(columnName)) {
            return new ObjectColumnProvider<Property>() {

                @Override
                public Object getValue(Property item) {
                    // The sort value is the longer side, e.g. width 20 and length 35 give 35; if
                    // either side is missing the value is null.
                    if (item.getWidth() == null || item.getLength() == null) {
                        return null;
                    }
                    return Math.max(item.getWidth(), item.getLength());
                }

                @Override
                public String getDisplayText(Property item) {
                    // Text needs both sides positive and prints length first, e.g. length 35 and
                    // width 20 give "35x20 m"; a zero side yields an empty string while getValue
                    // still returns a number.
                    if (item.getLength() != null && item.getWidth() != null
                            && item.getLength() > 0 && item.getWidth() > 0) {
                        return item.getLength() + "x" + item.getWidth() + " m";
                    }
                    return "";
                }

            };
        }
        if ("plotType".equals(columnName)) {
            return new ObjectColumnProvider<Property>() {
                @Override
                public Object getValue(Property item) {
                    return item.getPlotType();
                }
            };
        }
        if ("photo".equals(columnName)) {
            return new ObjectColumnProvider<Property>() {
                // Both images are created once per provider instance in the initializer below, and
                // getImage hands out those same two instances for every row.
                private Image photos = null;
                private Image empty = null;

                // Wczytanie ikon kolumny
                {
                    // Runs when the provider is constructed, so both images exist before any cell
                    // is painted.
                    photos = Platform5000UI.getSharedImageDescriptor(
                            "images/photos.png").createImage();
                    empty = Platform5000UI.getSharedImageDescriptor(
                            "images/empty.gif").createImage();
                }

                @Override
                public Object getValue(Property object) {
                    return object.getPhotoCount();
                }

                @Override
                public String getDisplayText(Property object) {
                    // A positive count is shown as its digits and anything else as empty text,
                    // e.g. 3 shows "3" and 0 shows nothing.
                    return object.getPhotoCount() > 0 ? object.getPhotoCount()
                            + "" : "";
                }

                @Override
                public Image getImage(Object element) {
                    // Elements that are not Property, or whose photo count is null or zero, get
                    // the empty image; only a positive count gets the photos icon.
                    if (element instanceof Property) {
                        Integer count = ((Property) element).getPhotoCount();
                        if (count != null && count > 0) {
                            return photos;
                        } else {
                            return empty;
                        }
                    } else {
                        return empty;
                    }
                }
            };
        }
        if ("internet".equals(columnName)) {
            return new BooleanColumnProvider<Property>() {

                @Override
                public Object getValue(Property object) {
                    return object.isSendToInternet();
                }

            };
        }
        if ("investment".equals(columnName)) {
            return new ObjectColumnProvider<Property>() {

                @Override
                public Object getValue(Property item) {
                    return item.getInvestment();
                }

            };
        }
        if ("commission".equals(columnName)) {
            return new NumericColumnProvider<Property>("%") {

                @Override
                public Object getValue(Property object) {
                    // The commission is not on Property, so each call loads PropertyDetails2 by
                    // the property's id through the platform DAO; a failed lookup is printed and
                    // the cell value becomes null.
                    PropertyDetails2 details = null;
                    try {
                        details = Platform5000UI
                                .getDefault()
                                .getPropertyDAO()
                                .getById(PropertyDetails2.class, object.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return details != null ? details.getCommisionMLS() : null;
                }

            };
        }
        if ("highlight".equals(columnName)) {
            return new BooleanColumnProvider<Property>() {

                @Override
                public Object getValue(Property element) {
                    return element.isHighlight();
                }

            };
        }
        if ("tender".equals(columnName)) {
            return new BooleanColumnProvider<Property>() {

                @Override
                public Object getValue(Property element) {
                    return element.isTender();
                }

            };
        }
        // Reached when the id matches none of the branches above; the caller then receives null
        // instead of a provider.
        return null;
    }

}
