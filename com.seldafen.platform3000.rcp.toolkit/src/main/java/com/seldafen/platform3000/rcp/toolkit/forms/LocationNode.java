package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.tree.ITreeNode;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * This class is responsible for treating Location as ITreeNode so it can
 * be displayed in a tree
 */
class LocationNode implements ITreeNode
{
    private Location location;
    private ITreeNode parent;
    private ILocationDAO locationDAO;
    private List<ITreeNode> fChild = null;

    /**
     * Construct the location node
     * 
     * @param parent can be null for top-level nodes
     * @param location the location represented by this node
     */
    public LocationNode(
        ITreeNode parent,
        Location location)
    {
        this.parent = parent;
        this.location = location;
        locationDAO = Platform5000UI.getDefault().getLocationDAO();
    }

    public LocationNode(Location location)
    {
    	this.location = location;
        locationDAO = Platform5000UI.getDefault().getLocationDAO();
    }

    public Location getLocation()
    {
        return location;
    }
    
    /**
     * @return String - the name of this node to be displayed in the tree
     */
    public String getName()
    {
        // Commune locations are shown with a "gm. " prefix before their name.
        if(location.getType() != null && (
        		LocationType.COMMUNE_MIXED.equals(location.getType()) ||
        		LocationType.COMMUNE_VILLAGE.equals(location.getType())))
        {
        	return "gm. " + location.getName();
        }
        else
        {
        	return location.getName();
        }
    }

    /**
     * @return Image - the image to be displayed in the parent node
     */
    @Override
    public Image getImage()
    {
    	return null;
    }

    /** 
     * @return List - the children of this node
     */
    @Override
    public List getChildren()
    {
        // Children are read again from the DAO on every call; each call builds a new list.
        fChild = new ArrayList();
        List<Location> fLocations = locationDAO.getLocationByParent(location);
        try
        {
            Collections.sort(fLocations, new Comparator<Location>() 
            {	
        		// Nulls come first. Two locations of the same type that both have names are sorted
        		// by locale collation, ignoring case. Otherwise the type id decides, so two of the
        		// same type where a name is missing compare equal.
        		public int compare(Location l1, Location l2)
				{
        			// elementy z pustą wartością na początku
        			if (l1 == null)
        			{
        				return -1;
        			}
        			else if (l2 == null)
        			{
        				return 1;
        			}
        			else if (l1.getType().equals(l2.getType()) && 
        					l1.getName() != null && 
        					l2.getName() != null)
        			{
        				return Collator.getInstance().compare(
    						l1.getName().toLowerCase(),
    						l2.getName().toLowerCase());
        			}
        			else
        			{
        				// Higher type id sorts first, e.g. ids 3 and 1 put type 3 before type 1.
        				return l2.getType().getId() - l1.getType().getId();
        			}
        		}
            });

        	if (fLocations != null)
        	{
        		for(Location l : fLocations)
        		{
        		    fChild.add(new LocationNode(this, l));
        		}
        	}
        } 
        catch(Exception e)
        {
            // After an exception the list holds only the children added before it, possibly none.
            e.printStackTrace();
        }
        return fChild; 
    }

    /**
     * @return boolean - whether this node has children
     */
    @Override
    public boolean hasChildren()
    {
        // Neighbourhoods are leaves; every other location reports children without querying the
        // DAO.
        if (location == null)
        {
            return false;
        }
        
        if (LocationType.NEIGHBORHOOD.equals(location.getType()))
        {
            return false;
        }

        return true;
    }

    /** 
     * If we store a reference to the parent, return it now.
     */
    @Override
    public ITreeNode getParentItem()
    {
        return parent;
    }
    
    
    /**
     * Compares elements
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof LocationNode)
        {
            // Nodes are equal when their locations are equal, whatever their parents.
            return ((LocationNode) obj).getLocation().equals(this.location);
        }
        else
        {
            return super.equals(obj);
        }
    }
    
    public Object getData()
    {

        return getLocation();
    }
}
