/*
 * Builds an SWT form preview of one customer with three sections: the main contact person,
 * company, address and audit fields; the remaining contact persons; and the description. Every
 * field line goes through createLabel, which reads the value through the FieldManager of the
 * object's model class and skips empty values, while contact fields are turned into links by
 * hyperlinkLabel. A listener registered on the customer DAO at construction rebuilds the preview
 * on the display thread when the shown customer is updated, and clears it when that customer is
 * deleted. The listener is removed again when the parent composite is disposed.
 */
package com.seldafen.agencja3000.core.standard.views.preview;

import com.seldafen.agencja3000.common.ui.views.preview.AbstractPreview;
import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.interfaces.PlatformEventListener;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.forms.MLink;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IPreview;

import java.util.Date;
import java.util.Iterator;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.Section;

public class SimpleCustomerPreview extends AbstractPreview
    implements IPreview<Customer>
{

    public SimpleCustomerPreview()
    {
        // Events are matched to the shown customer by id; onUpdate casts the object to Customer,
        // so it expects customer objects only.
        platformEventListener = new PlatformEventListener() {

            public void onInsert(Object object)
            {
            }

            public void onUpdate(Object object)
            {
                if(customer != null && customer.getId() == ((Customer)object).getId())
                {
                    // The updated object replaces the stored one before the rebuild, so
                    // createPreview draws the new data.
                    customer = (Customer)object;
                    // SWT widgets may only be touched on the display thread, so the rebuild is
                    // posted there with asyncExec instead of running inside the callback.
                    Display.getDefault().asyncExec(new Runnable() {

                        public void run()
                        {
                            // The old content is cleared first so the sections are built again
                            // into the same parent rather than beside the old ones.
                            cleanUp();
                            createPreview(customer, getParent());
                        }

                    });
                }
            }

            public void onDelete(int object_id)
            {
                // A deletion only clears the widgets; the customer field still holds the deleted
                // object.
                if(customer != null && customer.getId() == object_id)
                    Display.getDefault().asyncExec(new Runnable() {

                        public void run()
                        {
                            cleanUp();
                        }

                    });
            }

        };
        Platform5000UI.getDefault().getCustomerDAO().addPlatformEventListener(platformEventListener);
    }

    /**
     * Reads the stored customer instead of item, so preloadData or createPreview must have set it
     * first; a secondary id of 57, for example, yields "Kontrahent nr 57".
     */
    public String getTitle(Customer item)
    {
        return (new StringBuilder("Kontrahent nr ")).append(customer.getSecondaryId()).toString();
    }

    /**
     * Only stores the customer; unlike the request preview, it does no reload from the DAO.
     */
    public void preloadData(Customer item)
    {
        customer = item;
    }

    public void createPreview(Customer item, Composite parent)
    {
        // A null customer draws nothing and leaves the parent untouched.
        if(item == null)
            return;
        if(parent != null && !parent.isDisposed())
        {
            // The dispose hook is added only when the parent changes, so rebuilds from onUpdate,
            // which pass getParent(), do not stack further listeners.
            if(parent != getParent())
                parent.addDisposeListener(new DisposeListener() {
                    public void widgetDisposed(DisposeEvent e)
                    {
                        Platform5000UI.getDefault().getCustomerDAO().removePlatformEventListener(platformEventListener);
                    }
                });
            setParent(parent);
            getToolkit().adapt(parent);
            parent.setLayout(new GridLayout(3, false));
            customer = item;
            Section section = getToolkit().createFormSection(parent, getTitle(item), 2, false, false);
            Composite client = (Composite)section.getClient();
            // Main contact fields read the Employe from getMainEmploye; createLabel returns early
            // on null, so a customer without one simply lacks these lines.
            createLabel(client, customer.getMainEmploye(), "name");
            createLabel(client, customer.getMainEmploye(), "surname");
            createLabel(client, customer.getMainEmploye(), "pesel");
            createLabel(client, customer.getMainEmploye(), "email");
            createLabel(client, customer.getMainEmploye(), "phone");
            createLabel(client, customer.getMainEmploye(), "mobile");
            createLabel(client, customer.getMainEmploye(), "gg");
            createLabel(client, customer.getMainEmploye(), "skype");
            // Type 2 adds the contact's position and the company name; any other type shows
            // neither.
            if(customer.getType() == 2)
                createLabel(client, customer.getMainEmploye(), "personPosition");
            if(customer.getType() == 2)
                createLabel(client, customer, "companyName");
            createLabel(client, customer, "nip");
            createLabel(client, customer, "website");
            createLabel(client, customer.getAddress(), "postCode");
            createLabel(client, customer.getAddress(), "city");
            createLabel(client, customer.getAddress(), "street");
            createLabel(client, customer.getAddress(), "locationNumber");
            createLabel(client, customer.getAddress(), "apartmentNumber");
            createLabel(client, customer.getAddress(), "phone");
            createLabel(client, customer.getAddress(), "fax");
            createLabel(client, customer, "createdBy");
            createLabel(client, customer, "createDate");
            // Modification lines appear only when the customer was changed after creation, and the
            // modifier only when it differs from the creator; an agent editing its own record
            // shows just the modify date.
            if(customer.getModifyDate() != null && !customer.getModifyDate().equals(customer.getCreateDate()))
            {
                if(customer.getModifiedBy() != null && !customer.getModifiedBy().equals(customer.getCreatedBy()))
                    createLabel(client, customer, "modifiedBy");
                createLabel(client, customer, "modifyDate");
            }
            section = getToolkit().createFormSection(parent, "Osoby kontaktowe", 2, false, false);
            client = (Composite)section.getClient();
            // Every employee except the main one, already shown above, gets the same person fields
            // followed by a blank separator row.
            for(Iterator iterator = customer.getEmployes().iterator(); iterator.hasNext();)
            {
                Employe e = (Employe)iterator.next();
                if(!e.equals(customer.getMainEmploye()))
                {
                    createLabel(client, e, "name");
                    createLabel(client, e, "surname");
                    createLabel(client, e, "pesel");
                    createLabel(client, e, "email");
                    createLabel(client, e, "phone");
                    createLabel(client, e, "mobile");
                    createLabel(client, e, "gg");
                    createLabel(client, e, "skype");
                    createLabel(client, e, "personPosition");
                    createEmployeeSeparator(client);
                }
            }

            section = getToolkit().createFormSection(parent, "Opis", 1, false, false);
            client = (Composite)section.getClient();
            // The description has no caption and wraps within a 400-pixel width hint; a failure
            // while setting the layout data is swallowed so the preview still completes.
            StyledText lVal = basicLabel(client, null, customer.getDescription(), SWT.WRAP);
            try
            {
                lVal.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(400, SWT.DEFAULT).create());
            }
            catch(Exception e) { }
            reflow();
        }
    }

    /**
     * Accepts only Customer, Employe or Address objects, resolving fieldName through that class's
     * FieldManager; a null argument or any other type adds nothing. Email, website, gg and skype
     * become links, date fields show date and time, and all other fields use their text, with
     * empty text skipped. A FieldException is printed and only that line is lost.
     */
    public void createLabel(Composite client, Object o, String fieldName)
    {
        if(client == null || o == null || fieldName == null)
            return;
        FieldManager fm = null;
        if(o instanceof Customer)
            fm = FieldManager.getInstance(Customer.class);
        else
        if(o instanceof Employe)
            fm = FieldManager.getInstance(Employe.class);
        else
        if(o instanceof Address)
            fm = FieldManager.getInstance(Address.class);
        else
            return;
        try
        {
            Field f = fm.getField(fieldName);
            if(fieldName.equals("email") || fieldName.equals("website") || fieldName.equals("gg") || fieldName.equals("skype"))
            {
                hyperlinkLabel(client, f.getLabel(), f.getText(o), fieldName, SWT.WRAP);
                return;
            }
            String t = null;
            switch(f.getType())
            {
            case Field.DATE: // date field
                // The cast relies on DATE fields holding java.util.Date values.
                t = DatePreference.getDefault().getDateAndTime((Date)f.getValue(o));
                break;

            default:
                t = f.getText(o);
                break;
            }
            if(t != null && !"".equals(t))
                basicLabel(client, f.getLabel(), t, SWT.WRAP);
        }
        catch(FieldException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty value adds nothing, not even the caption. The caption gets a trailing colon,
     * and the field name chooses the link kind; "email", for example, calls setEmail.
     */
    public void hyperlinkLabel(Composite client, String label, String value, String fieldName, int style)
    {
        if(value == null || "".equals(value))
            return;
        getToolkit().createLabel(client, (new StringBuilder(String.valueOf(label))).append(":").toString(), SWT.WRAP);
        MLink link = new MLink(client, SWT.LEFT);
        if(fieldName.equals("email"))
            link.setEmail(value);
        else
        if(fieldName.equals("website"))
            link.setUrl(value);
        else
        if(fieldName.equals("gg"))
            link.setGg(value);
        else
        if(fieldName.equals("skype"))
            link.setSkype(value);
    }

    /**
     * Two empty labels that fill their cells form the gap placed after each contact person's
     * fields.
     */
    public void createEmployeeSeparator(Composite client)
    {
        getToolkit().fillControl(getToolkit().createLabel(client, null, SWT.LEFT | SWT.WRAP), false);
        getToolkit().fillControl(getToolkit().createLabel(client, null, SWT.LEFT | SWT.WRAP), false);
    }

    /**
     * The customer currently shown; preloadData, createPreview and update events replace it, and
     * getTitle reads it.
     */
    private Customer customer;
    /**
     * Held in a field so the parent's dispose hook can unregister the same instance from the
     * customer DAO.
     */
    private PlatformEventListener platformEventListener;
}
