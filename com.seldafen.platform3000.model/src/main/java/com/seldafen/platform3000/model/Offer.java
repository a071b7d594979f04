/*
 * Keeps the fields shared by both offer kinds as plain getters and setters with no validation,
 * plus a few derived views. The types list is owned by the offer and handed out live, and
 * addOfferType keeps it free of duplicates and nulls. Identity is the class plus a nonzero id.
 * clone builds a deep copy through Java serialization, so it succeeds only if every object
 * reachable from the offer is serializable; otherwise it throws IllegalStateException.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.IHasId;
import com.seldafen.platform3000.model.interfaces.IOwner;
import com.seldafen.platform3000.model.interfaces.ITypeAware;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Wspólna część oferty (Property) i poszukującego (Request): numery, pochodzenie (źródło ofert,
 * agencja źródłowa, oryginalny identyfikator), kontrahent, opiekun, status, rodzaje oferty,
 * sprzedaż/wynajem, dane archiwizacji i historia zmian. Właścicielem (IOwner) jest agent
 * prowadzący.
 */
public abstract class Offer implements Serializable, IHasId, IOwner, ITypeAware
{
	private static final long serialVersionUID = 1L;

	/**
	 * 0 means not yet saved; equals, hashCode and toString all depend on this.
	 */
	private int id;
	private String secondaryId;
	private String originalSecondaryId;
	private String oryginalId;
	private String offerSource;
	private String sourceAgencyLogin;
	private Customer customer;
	private Agent actualAgent;
	private DictionaryValue offerState;
	/**
	 * Starts empty and is returned as-is by getAllTypes, so callers that edit the returned list
	 * change the offer directly.
	 */
	private List<OfferType> types = new ArrayList<OfferType>();
	private boolean sale;
	private boolean rent;
	private Date createDate;
	private Agent createBy;
	private Date modificationDate;
	private Agent modifiedBy;
	private Date updateDate;
	private boolean archived;
	private Date archivedDate;
	private Agent archivedBy;
	private String archivedReason;
	private Date archivedAlarm;
	private Agent archivedModifyBy;
	private Date archivedModifyDate;

	protected Offer()
	{
	}

	protected Offer(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getSecondaryId()
	{
		return secondaryId;
	}

	public void setSecondaryId(String secondaryId)
	{
		this.secondaryId = secondaryId;
	}

	/**
	 * Numer nadany ofercie przy jej utworzeniu; secondaryId może się później zmienić.
	 */
	public String getOriginalSecondaryId()
	{
		return originalSecondaryId;
	}

	public void setOriginalSecondaryId(String originalSecondaryId)
	{
		this.originalSecondaryId = originalSecondaryId;
	}

	public String getOryginalId()
	{
		return oryginalId;
	}

	public void setOryginalId(String oryginalId)
	{
		this.oryginalId = oryginalId;
	}

	public String getOfferSource()
	{
		return offerSource;
	}

	public void setOfferSource(String offerSource)
	{
		this.offerSource = offerSource;
	}

	/**
	 * Zarejestrowane źródło ofert o identyfikatorze offerSource; null, gdy oferta nie ma źródła
	 * albo źródło nie jest znane.
	 */
	public Source getSourceObject()
	{
		// Looks up the source in the shared SourceList instance on every call, and skips the
		// lookup entirely when there is no source id.
		return offerSource == null ? null : SourceList.getInstance().get(offerSource);
	}

	public String getSourceAgencyLogin()
	{
		return sourceAgencyLogin;
	}

	public void setSourceAgencyLogin(String sourceAgencyLogin)
	{
		this.sourceAgencyLogin = sourceAgencyLogin;
	}

	public Customer getCustomer()
	{
		return customer;
	}

	public void setCustomer(Customer customer)
	{
		this.customer = customer;
	}

	public Agent getActualAgent()
	{
		return actualAgent;
	}

	public void setActualAgent(Agent actualAgent)
	{
		this.actualAgent = actualAgent;
	}

	/**
	 * Agent prowadzący ofertę.
	 */
	public Agent getOwner()
	{
		// Reads the same field as getActualAgent, so changing the actual agent also changes the
		// owner.
		return actualAgent;
	}

	public DictionaryValue getOfferState()
	{
		return offerState;
	}

	public void setOfferState(DictionaryValue offerState)
	{
		this.offerState = offerState;
	}

	/**
	 * Lista rodzajów oferty; zmiany na niej zmieniają rodzaje oferty.
	 */
	public List<OfferType> getAllTypes()
	{
		return types;
	}

	/**
	 * Dodaje rodzaj, o ile oferta go jeszcze nie ma.
	 */
	public void addOfferType(OfferType type)
	{
		// contains uses OfferType.equals, so an equal type is not added twice; a null argument is
		// ignored.
		if( type != null && !types.contains(type) ) {
			types.add(type);
		}
	}

	public void removeOfferType(OfferType type)
	{
		// Removes only the first matching entry and does nothing when the type is absent; after
		// adds made only through addOfferType there is at most one match.
		types.remove(type);
	}

	/**
	 * Czy oferta ma rodzaj z podanej grupy (OfferType.getType()), np. 4 - lokale komercyjne.
	 */
	public boolean isType(int type)
	{
		// Matches on the group code, not the exact type: with types from groups 1 and 4, isType(4)
		// is true. Null entries are skipped because the live list may contain them.
		for( OfferType t : types ) {
			if( t != null && t.getType() == type ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Nazwy rodzajów oferty rozdzielone przecinkami.
	 */
	public String getTypeDescription()
	{
		StringBuffer sb = new StringBuffer();
		for( OfferType t : types ) {
			// Skipping null and unnamed entries keeps separators from doubling: entries named "A",
			// unnamed and "B" give "A, B", and an empty list gives "".
			if( t == null || t.getName() == null ) {
				continue;
			}
			if( sb.length() > 0 ) {
				sb.append(", ");
			}
			sb.append(t.getName());
		}
		return sb.toString();
	}

	public boolean isSale()
	{
		return sale;
	}

	public void setSale(boolean sale)
	{
		this.sale = sale;
	}

	public boolean isRent()
	{
		return rent;
	}

	public void setRent(boolean rent)
	{
		this.rent = rent;
	}

	public Date getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate(Date createDate)
	{
		this.createDate = createDate;
	}

	public Agent getCreateBy()
	{
		return createBy;
	}

	public void setCreateBy(Agent createBy)
	{
		this.createBy = createBy;
	}

	public Date getModificationDate()
	{
		return modificationDate;
	}

	public void setModificationDate(Date modificationDate)
	{
		this.modificationDate = modificationDate;
	}

	public Agent getModifiedBy()
	{
		return modifiedBy;
	}

	public void setModifiedBy(Agent modifiedBy)
	{
		this.modifiedBy = modifiedBy;
	}

	public Date getUpdateDate()
	{
		return updateDate;
	}

	public void setUpdateDate(Date updateDate)
	{
		this.updateDate = updateDate;
	}

	public boolean isArchived()
	{
		return archived;
	}

	public void setArchived(boolean archived)
	{
		this.archived = archived;
	}

	public Date getArchivedDate()
	{
		return archivedDate;
	}

	public void setArchivedDate(Date archivedDate)
	{
		this.archivedDate = archivedDate;
	}

	public Agent getArchivedBy()
	{
		return archivedBy;
	}

	public void setArchivedBy(Agent archivedBy)
	{
		this.archivedBy = archivedBy;
	}

	public String getArchivedReason()
	{
		return archivedReason;
	}

	public void setArchivedReason(String archivedReason)
	{
		this.archivedReason = archivedReason;
	}

	/**
	 * Termin przypomnienia o zarchiwizowanej ofercie.
	 */
	public Date getArchivedAlarm()
	{
		return archivedAlarm;
	}

	public void setArchivedAlarm(Date archivedAlarm)
	{
		this.archivedAlarm = archivedAlarm;
	}

	public Agent getArchivedModifyBy()
	{
		return archivedModifyBy;
	}

	public void setArchivedModifyBy(Agent archivedModifyBy)
	{
		this.archivedModifyBy = archivedModifyBy;
	}

	public Date getArchivedModifyDate()
	{
		return archivedModifyDate;
	}

	public void setArchivedModifyDate(Date archivedModifyDate)
	{
		this.archivedModifyDate = archivedModifyDate;
	}

	/**
	 * Oferty są równe, gdy są tej samej klasy i mają ten sam, nadany już identyfikator.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if( this == obj ) {
			return true;
		}
		// getClass instead of instanceof keeps an ImportedProperty and a plain Property with the
		// same id unequal.
		if( obj == null || obj.getClass() != getClass() ) {
			return false;
		}
		Offer other = (Offer)obj;
		// An unsaved offer (id 0) equals only itself, so new offers never collapse into one.
		return id != 0 && id == other.id;
	}

	@Override
	public int hashCode()
	{
		// The hash changes when an unsaved offer gets its id, so an offer put into a hash set
		// before saving cannot be found there afterwards.
		return id != 0 ? id : System.identityHashCode(this);
	}

	/**
	 * Numer oferty, a gdy go brak - identyfikator.
	 */
	@Override
	public String toString()
	{
		// Without a secondary id the numeric id is shown, for example "0" for an unsaved offer.
		return secondaryId != null ? secondaryId : String.valueOf(id);
	}

	/**
	 * Głęboka kopia (przez serializację), np. do przywrócenia stanu po anulowaniu edycji.
	 */
	public Object clone() {
		// super.clone is not called, so Offer needs no Cloneable; the copy includes fresh copies
		// of the customer, agents and types.
		return deepCopy(this);
	}

	/**
	 * Writes the object to an in-memory byte array and reads it back, producing new copies of
	 * every reachable object while keeping references shared inside the copied graph. It is
	 * package-private and static so other model classes can reuse it.
	 */
	static Object deepCopy(Serializable object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the stream's buffered data before toByteArray; without it the bytes
			// could be incomplete and reading back would fail.
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return in.readObject();
		} catch (IOException e) {
			// Checked failures, such as a non-serializable field value or a class missing on read,
			// become unchecked, so clone needs no throws clause.
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

}
