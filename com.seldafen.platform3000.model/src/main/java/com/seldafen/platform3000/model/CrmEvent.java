/*
 * Holds one CRM event of an agent: its type, activity, date and alarm, result and price, who
 * created and changed it, and links to a property, a request, a customer and a task. The property
 * and request fields are plain copies held in the event itself: ids, secondary ids, owners,
 * location, street, sale and rent flags and offer types. Apart from the accessors,
 * getPropertyTypeDescription builds a display label from the type list and the two transaction
 * flags. Identity rests on the numeric id, so a saved event equals any other instance with the
 * same id, while an unsaved one (id 0) equals only itself.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.IHasId;
import com.seldafen.platform3000.model.interfaces.IOwner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Zdarzenie CRM (kontakt, spotkanie, prezentacja...) agenta, opcjonalnie dotyczące oferty, poszukującego i kontrahenta.
 * Dane oferty i poszukującego są zapamiętane w zdarzeniu w chwili jego zapisu.
 */
public class CrmEvent implements Serializable, IHasId, IOwner {
	private static final long serialVersionUID = 1L;

	private int id;
	private CrmEventType type;
	private DictionaryValue activity;
	private Date date;
	private Date alarm;
	private boolean done;
	private String goalDesc;
	private DictionaryValue result;
	private String resultDesc;
	private Price price;
	private Agent owner;
	private boolean automaticEvent;
	private Agent createdBy;
	private Date createdDate;
	private Agent modifyBy;
	private Date modifyDate;
	/**
	 * Plain int like requestId and taskId, so a fresh event holds 0 here rather than null.
	 */
	private int propertyId;
	private String propertySecondaryId;
	private Customer propertyOwner;
	private Location propertyLocation;
	private Street propertyStreet;
	private boolean propertySale;
	private boolean propertyRent;
	/**
	 * Starts as an empty list so a new event never returns null from the getter.
	 * setPropertyTypeList can still store null, which is why getPropertyTypeDescription checks for
	 * it.
	 */
	private List<OfferType> propertyTypeList = new ArrayList<OfferType>();
	private int requestId;
	private String requestSecondaryId;
	private Customer requestOwner;
	private Customer customer;
	private int taskId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public CrmEventType getType() {
		return type;
	}

	public void setType(CrmEventType type) {
		this.type = type;
	}

	public DictionaryValue getActivity() {
		return activity;
	}

	public void setActivity(DictionaryValue activity) {
		this.activity = activity;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getAlarm() {
		return alarm;
	}

	public void setAlarm(Date alarm) {
		this.alarm = alarm;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public String getGoalDesc() {
		return goalDesc;
	}

	public void setGoalDesc(String goalDesc) {
		this.goalDesc = goalDesc;
	}

	public DictionaryValue getResult() {
		return result;
	}

	public void setResult(DictionaryValue result) {
		this.result = result;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public Price getPrice() {
		return price;
	}

	public void setPrice(Price price) {
		this.price = price;
	}

	public Agent getOwner() {
		return owner;
	}

	public void setOwner(Agent owner) {
		this.owner = owner;
	}

	public boolean isAutomaticEvent() {
		return automaticEvent;
	}

	public void setAutomaticEvent(boolean automaticEvent) {
		this.automaticEvent = automaticEvent;
	}

	public Agent getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Agent createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Agent getModifyBy() {
		return modifyBy;
	}

	public void setModifyBy(Agent modifyBy) {
		this.modifyBy = modifyBy;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public int getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(int propertyId) {
		this.propertyId = propertyId;
	}

	public String getPropertySecondaryId() {
		return propertySecondaryId;
	}

	public void setPropertySecondaryId(String propertySecondaryId) {
		this.propertySecondaryId = propertySecondaryId;
	}

	public Customer getPropertyOwner() {
		return propertyOwner;
	}

	public void setPropertyOwner(Customer propertyOwner) {
		this.propertyOwner = propertyOwner;
	}

	public Location getPropertyLocation() {
		return propertyLocation;
	}

	public void setPropertyLocation(Location propertyLocation) {
		this.propertyLocation = propertyLocation;
	}

	public Street getPropertyStreet() {
		return propertyStreet;
	}

	public void setPropertyStreet(Street propertyStreet) {
		this.propertyStreet = propertyStreet;
	}

	public boolean isPropertySale() {
		return propertySale;
	}

	public void setPropertySale(boolean propertySale) {
		this.propertySale = propertySale;
	}

	public boolean isPropertyRent() {
		return propertyRent;
	}

	public void setPropertyRent(boolean propertyRent) {
		this.propertyRent = propertyRent;
	}

	public List<OfferType> getPropertyTypeList() {
		return propertyTypeList;
	}

	public void setPropertyTypeList(List<OfferType> propertyTypeList) {
		this.propertyTypeList = propertyTypeList;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public String getRequestSecondaryId() {
		return requestSecondaryId;
	}

	public void setRequestSecondaryId(String requestSecondaryId) {
		this.requestSecondaryId = requestSecondaryId;
	}

	public Customer getRequestOwner() {
		return requestOwner;
	}

	public void setRequestOwner(Customer requestOwner) {
		this.requestOwner = requestOwner;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	/**
	 * Rodzaje oferty zdarzenia z rodzajem transakcji, np. "Mieszkanie, Dom - sprzedaż".
	 */
	public String getPropertyTypeDescription() {
		// Type names come first, then the transaction kind after " - ".
		StringBuffer sb = new StringBuffer();
		if (propertyTypeList != null) {
			for (OfferType t : propertyTypeList) {
				// Null entries and types without a name are skipped, so no empty item or the text
				// "null" appears between the commas.
				if (t == null || t.getName() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(t.getName());
			}
		}
		// Example: types [Mieszkanie, Dom] with only propertySale set give "Mieszkanie, Dom -
		// sprzedaż". Both flags give "sprzedaż, wynajem", and neither flag leaves only the type
		// names.
		String transaction = propertySale && propertyRent ? "sprzedaż, wynajem"
				: (propertySale ? "sprzedaż" : (propertyRent ? "wynajem" : ""));
		if (transaction.length() > 0) {
			// The dash is added only when type names come before it, so an event with no types and
			// propertyRent set gives just "wynajem".
			sb.append(sb.length() > 0 ? " - " : "").append(transaction);
		}
		return sb.toString();
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An exact class match is required, not instanceof, so a subclass instance never equals a
		// CrmEvent and equals stays symmetric.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		// An id of 0 marks an unsaved event. Two unsaved events are never equal, even though both
		// hold 0; only the same reference matches, through the first check.
		return id != 0 && id == ((CrmEvent) obj).id;
	}

	public int hashCode() {
		// Matches equals: saved events hash by id and unsaved ones by identity. An event whose id
		// is set while it sits in a hashed collection changes its hash, so set the id before
		// adding it.
		return id != 0 ? id : System.identityHashCode(this);
	}
}
