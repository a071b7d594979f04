/*
 * Extends the SAX InputSource so that one object can hand a consumer its context along with the
 * input: agency, agent and department data, an export and its account, lists of properties,
 * deleted properties and requests, DAO and manager services, an offer Source, and text and flag
 * options. Each member is a plain getter or setter over its own field, with no checks and no links
 * between fields, so callers must set whatever a consumer reads before passing the object on.
 * Setters keep the given reference and getters return it, so lists and services are shared with
 * the caller.
 */
package com.seldafen.platform3000.model.xml;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Export;
import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.interfaces.IPropertyDocumentManager;
import com.seldafen.platform3000.model.interfaces.IPropertyPhotoManager;
import com.seldafen.platform3000.model.interfaces.IRequestDAO;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;

public class PlatformDocumentInputSource extends InputSource
{
    /**
     * Agency, agent and department data start null and stay null until their setters run; nothing
     * here derives one from another.
     */
    private Agency agencyData;
    private Agent agentData;
    private AgencyDepartment agencyDepartmentData;
    /**
     * The export and its account sit in separate fields; setting one neither sets nor checks the
     * other.
     */
    private ExportAccount account;
    /**
     * Service objects are only held here, never called, so they may stay null until a consumer
     * needs them.
     */
    private IPropertyPhotoManager photoManager;
    private IPropertyDocumentManager documentManager;
    private IPropertiesDAO propertiesDAO;
    private IRequestDAO requestDAO;
    private Export export;

    /**
     * Both property lists start null, unlike requestList, so a consumer reading them before their
     * setters run must expect null.
     */
    private List<Property> propertyList;
    private List<Property> deletedPropertiesList;

    /**
     * Starts as an empty ArrayList, so getRequestList returns an empty list rather than null until
     * setRequestList replaces it; passing null there makes the getter return null.
     */
    private List<Request> requestList = new ArrayList<>();

    private IDictionaryManager dictionaryManager;
    private ILocationDAO locationManager;
    /**
     * Same Source type that IOfferSourceAware.setOfferSource takes, though this class does not
     * declare that interface.
     */
    private Source offerSource;

    public Agency getAgencyData()
    {
        return agencyData;
    }

    public void setAgencyData(Agency agencyData)
    {
        this.agencyData = agencyData;
    }

    public Agent getAgentData()
    {
        return agentData;
    }

    public void setAgentData(Agent agent)
    {
        agentData = agent;
    }

    public AgencyDepartment getAgencyDepartmentData()
    {
        return agencyDepartmentData;
    }

    public void setAgencyDepartmentData(AgencyDepartment agencyDepartmentData)
    {
        this.agencyDepartmentData = agencyDepartmentData;
    }

    public IPropertyPhotoManager getPhotoManager()
    {
        return photoManager;
    }

    public void setPhotoManager(IPropertyPhotoManager photoManager)
    {
        this.photoManager = photoManager;
    }

    public IPropertyDocumentManager getDocumentManager()
    {
        return documentManager;
    }

    public void setDocumentManager(IPropertyDocumentManager documentManager)
    {
        this.documentManager = documentManager;
    }

    public IPropertiesDAO getPropertiesDAO()
    {
        return propertiesDAO;
    }

    public void setPropertiesDAO(IPropertiesDAO propertiesDAO)
    {
        this.propertiesDAO = propertiesDAO;
    }

    /**
     * Returns the stored list itself, so adding to or clearing it changes what every holder of
     * this object sees.
     */
    public List<Property> getPropertyList()
    {
        return propertyList;
    }

    public void setPropertyList(List<Property> propertyList)
    {
        this.propertyList = propertyList;
    }

    public List<Property> getDeletedPropertiesList()
	{
		return deletedPropertiesList;
	}

	public void setDeletedPropertiesList(List<Property> deletedPropertiesList)
	{
		this.deletedPropertiesList = deletedPropertiesList;
	}

	public List<Request> getRequestList()
    {
        return requestList;
    }

    public void setRequestList(List<Request> requestList)
    {
        this.requestList = requestList;
    }

    public IDictionaryManager getDictionaryManager()
    {
        return dictionaryManager;
    }

    public ILocationDAO getLocationManager()
    {
        return locationManager;
    }

    public void setDictionaryManager(IDictionaryManager dictionaryManager)
    {
        this.dictionaryManager = dictionaryManager;
    }

    public void setLocationManager(ILocationDAO locationManager)
    {
        this.locationManager = locationManager;
    }

    public Export getExport()
    {
        return export;
    }

    public void setExport(Export export)
    {
        this.export = export;
    }

    public Source getOfferSource()
    {
        return offerSource;
    }

    public void setOfferSource(Source offerSource)
    {
        this.offerSource = offerSource;
    }

    public IRequestDAO getRequestDAO()
    {
        return requestDAO;
    }

    public void setRequestDAO(IRequestDAO requestDAO)
    {
        this.requestDAO = requestDAO;
    }

	public ExportAccount getAccount() 
	{
		return account;
	}

	public void setAccount(ExportAccount account) 
	{
		this.account = account;
	}
	/**
	 * Footer and additional text start as empty strings, so readers get "" rather than null unless
	 * a setter passes null.
	 */
	private String printFooter = "";
	public String getPrintFooter() 
	{
		return printFooter;
	}
	public void setPrintFooter(String printFooter) 
	{
		this.printFooter = printFooter;
	}

	private String additionalText = "";
	/**
	 * Starts at 0; the setter stores any int without a range check, so whoever reads it decides
	 * which values mean something.
	 */
	private int additionalTextDestination = 0;
	/**
	 * The three flags default to false and change only through their setters.
	 */
	private boolean addAgentInfo = false;
	private boolean addDisabledAgentInfo = false;
	private boolean addGeolocationInfo =false;

	public String getAdditionalText() 
	{
		return additionalText;
	}

	public void setAdditionalText(String additionalText) 
	{
		this.additionalText = additionalText;
	}

	public int getAdditionalTextDestination() 
	{
		return additionalTextDestination;
	}
	
	public void setAdditionalTextDestination(int additionalTextDireciton) 
	{
		this.additionalTextDestination = additionalTextDireciton;
	}

	public boolean isAddAgentInfo() 
	{
		return addAgentInfo;
	}

	public void setAddAgentInfo(boolean addAgentInfo) 
	{
		this.addAgentInfo = addAgentInfo;
	}
	public boolean isAddDisabledAgentInfo() 
	{
		return addDisabledAgentInfo;
	}

	public void setAddDisabledAgentInfo(boolean addDisabledAgentInfo) 
	{
		this.addDisabledAgentInfo = addDisabledAgentInfo;
	}

	public boolean isAddGeolocationInfo() 
	{
		return addGeolocationInfo;
	}

	public void setAddGeolocationInfo(boolean addGeolocationInfo) 
	{
		this.addGeolocationInfo = addGeolocationInfo;
	}
}
