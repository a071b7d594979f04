/*
 * Per-agent report row for one period: the agent's name and e-mail plus plain int counters for
 * properties, requests, events, event kinds, tasks and orders. No method computes or checks
 * anything, so whoever fills it must keep totals consistent with their parts.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Statystyka pracy agenta w wybranym okresie (oferty, poszukujący, zdarzenia według typu, zadania, zlecenia).
 */
public class AgentActivity implements Serializable {
	/**
	 * With the version fixed at 1, adding a field still lets older serialized rows be read, and
	 * the new field gets its default of 0 or null.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The name and surname are kept as one ready-to-show string, not split into parts.
	 */
	private String nameSurname;
	private String email;
	/**
	 * The total is stored independently of the created and modified counts; nothing sums or
	 * compares them.
	 */
	private int propertyCount;
	private int propertyCreated;
	private int propertyModified;
	private int requestCount;
	private int requestCreated;
	private int requestModified;
	/**
	 * eventCount is not derived from eventCompleted plus eventIncomplete, nor from the per-kind
	 * counts below; each setter stores only its own value.
	 */
	private int eventCount;
	private int eventCompleted;
	private int eventIncomplete;
	/**
	 * There is one counter per event kind, from contact down to other. These are ints with no
	 * bounds, so negative values are accepted as given.
	 */
	private int contact;
	private int meeting;
	private int presentation;
	private int automaticPresentation;
	private int agreement;
	private int commercial;
	private int other;
	/**
	 * The task counters follow the same total, completed and incomplete pattern as events, again
	 * with no link between the three.
	 */
	private int taskCount;
	private int taskCompleted;
	private int taskIncomplete;
	/**
	 * Orders are a single count, without the created and modified split used for properties and
	 * requests.
	 */
	private int orders;

	public String getNameSurname() {
		return nameSurname;
	}

	public void setNameSurname(String nameSurname) {
		this.nameSurname = nameSurname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getPropertyCount() {
		return propertyCount;
	}

	public void setPropertyCount(int propertyCount) {
		this.propertyCount = propertyCount;
	}

	public int getPropertyCreated() {
		return propertyCreated;
	}

	public void setPropertyCreated(int propertyCreated) {
		this.propertyCreated = propertyCreated;
	}

	public int getPropertyModified() {
		return propertyModified;
	}

	public void setPropertyModified(int propertyModified) {
		this.propertyModified = propertyModified;
	}

	public int getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}

	public int getRequestCreated() {
		return requestCreated;
	}

	public void setRequestCreated(int requestCreated) {
		this.requestCreated = requestCreated;
	}

	public int getRequestModified() {
		return requestModified;
	}

	public void setRequestModified(int requestModified) {
		this.requestModified = requestModified;
	}

	public int getEventCount() {
		return eventCount;
	}

	public void setEventCount(int eventCount) {
		this.eventCount = eventCount;
	}

	public int getEventCompleted() {
		return eventCompleted;
	}

	public void setEventCompleted(int eventCompleted) {
		this.eventCompleted = eventCompleted;
	}

	public int getEventIncomplete() {
		return eventIncomplete;
	}

	public void setEventIncomplete(int eventIncomplete) {
		this.eventIncomplete = eventIncomplete;
	}

	public int getContact() {
		return contact;
	}

	public void setContact(int contact) {
		this.contact = contact;
	}

	public int getMeeting() {
		return meeting;
	}

	public void setMeeting(int meeting) {
		this.meeting = meeting;
	}

	public int getPresentation() {
		return presentation;
	}

	public void setPresentation(int presentation) {
		this.presentation = presentation;
	}

	public int getAutomaticPresentation() {
		return automaticPresentation;
	}

	public void setAutomaticPresentation(int automaticPresentation) {
		this.automaticPresentation = automaticPresentation;
	}

	public int getAgreement() {
		return agreement;
	}

	public void setAgreement(int agreement) {
		this.agreement = agreement;
	}

	public int getCommercial() {
		return commercial;
	}

	public void setCommercial(int commercial) {
		this.commercial = commercial;
	}

	public int getOther() {
		return other;
	}

	public void setOther(int other) {
		this.other = other;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public int getTaskCompleted() {
		return taskCompleted;
	}

	public void setTaskCompleted(int taskCompleted) {
		this.taskCompleted = taskCompleted;
	}

	public int getTaskIncomplete() {
		return taskIncomplete;
	}

	public void setTaskIncomplete(int taskIncomplete) {
		this.taskIncomplete = taskIncomplete;
	}

	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}


}
