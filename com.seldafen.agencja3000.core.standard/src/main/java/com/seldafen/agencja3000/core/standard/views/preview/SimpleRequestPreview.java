/*
 * Builds an SWT form preview of one request with three sections: a header with customer, agents,
 * audit dates and source data; a description of the request's first offer filter; and the
 * description text. Header and description lines come from createLabel, which reads Request fields
 * through a FieldManager and formats each by type. Criteria lines are built inline from each
 * Criteria's relation flags using Property field definitions. preloadData fetches the full request
 * from the DAO when the given one is not fully loaded. A request DAO listener rebuilds or clears
 * the preview when the shown request is updated or deleted, and the parent's disposal removes that
 * listener.
 */
package com.seldafen.agencja3000.core.standard.views.preview;

import com.seldafen.agencja3000.common.ui.views.preview.AbstractPreview;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldInType;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.OfferFilter;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.utils.ArrayConvertUtils;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.interfaces.PlatformEventListener;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IPreview;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Section;

public class SimpleRequestPreview extends AbstractPreview
    implements IPreview<Request>
{


    public SimpleRequestPreview()
    {
        // One manager for Request fields, shared by every createLabel call.
        manager = FieldManager.getInstance(Request.class);
        platformEventListener = new PlatformEventListener() {

            public void onInsert(Object object)
            {
            }

            // Matched by id; the updated object replaces the stored request before the rebuild is
            // posted to the display thread, since SWT widgets may only be touched there.
            public void onUpdate(Object object)
            {
                if(request != null && request.getId() == ((Request)object).getId())
                {
                    request = (Request)object;
                    Display.getDefault().asyncExec(new Runnable() {

                        public void run()
                        {
                            // Clearing first keeps the rebuilt sections from being added next to
                            // the old ones in the same parent.
                            cleanUp();
                            createPreview(request, getParent());
                        }

                    });
                }
            }

            public void onDelete(int object_id)
            {
                // A deletion only clears the widgets and nothing is redrawn; the request field
                // keeps the deleted object.
                if(request != null && request.getId() == object_id)
                    Display.getDefault().asyncExec(new Runnable() {

                        public void run()
                        {
                            cleanUp();
                        }

                    });
            }

        };
        Platform5000UI.getDefault().getRequestDAO().addPlatformEventListener(platformEventListener);
    }

    /**
     * Uses the stored request rather than item, so preloadData or createPreview must have run
     * first.
     */
    public String getTitle(Request item)
    {
        return (new StringBuilder("Poszukuj\u0105cy nr ")).append(request.getSecondaryId()).toString();
    }

    /**
     * A fully loaded request is kept as is, and any other request is reloaded by id. If the DAO
     * throws PlatformException, the partial object is kept and the trace is printed. A null item
     * leaves the stored request unchanged.
     */
    public void preloadData(Request item)
    {
        if(item != null && item.isFullLoaded())
            request = item;
        else
        if(item != null)
        {
            request = item;
            try
            {
                request = Platform5000UI.getDefault().getRequestDAO().getById(item.getId());
            }
            catch(PlatformException e)
            {
                request = item;
                e.printStackTrace();
            }
        }
    }

    public void createPreview(Request item, Composite parent)
    {
        if(item == null)
            return;
        if(parent != null && !parent.isDisposed())
        {
            // Added only when the parent changes, so rebuilds that pass getParent() do not
            // register more dispose hooks.
            if(parent != getParent())
                parent.addDisposeListener(new DisposeListener() {
                    public void widgetDisposed(DisposeEvent e)
                    {
                        Platform5000UI.getDefault().getRequestDAO().removePlatformEventListener(platformEventListener);
                    }
                });
            setParent(parent);
            getToolkit().adapt(parent);
            parent.setLayout(new GridLayout(3, false));
            request = item;
            // Only the first filter is described, and the criteria loop below dereferences it.
            filter = item.getFirstFilter();
            section = getToolkit().createFormSection(parent, getTitle(item), 2, false, false);
            client = (Composite)section.getClient();
            createLabel(client, "customer");
            createLabel(client, "actualAgent");
            createLabel(client, "createBy");
            createLabel(client, "createDate");
            // Modification lines appear only when the modification date differs from creation; the
            // modifier line also needs a non-null user who is not the creator.
            if(!request.getModificationDate().equals(request.getCreateDate()))
            {
                if(request.getModifiedBy() != null && !request.getModifiedBy().equals(request.getCreateBy()))
                    createLabel(client, "modifiedBy");
                createLabel(client, "modificationDate");
            }
            createLabel(client, "agreementDate");
            createLabel(client, "loginAgreement");
            createLabel(client, "offerSource");
            createLabel(client, "oryginalId");
            createLabel(client, "sourceAgencyLogin");
            section = getToolkit().createFormSection(parent, "Kryteria", 2, false, false);
            client = (Composite)section.getClient();
            List booleanFields = new ArrayList();
            // Criteria names are resolved against Property field definitions, not Request ones.
            FieldManager filterManager = FieldManager.getInstance(Property.class);
            for(Iterator iterator = filter.getCriteria().iterator(); iterator.hasNext();)
            {
                Criteria c = (Criteria)iterator.next();
                try
                {
                    Field field = filterManager.getField(c.getName());
                    // boolean criteria are listed together below
                    if(field.getType() == Field.BOOLEAN)
                    {
                        booleanFields.add(field.getLabel());
                        continue;
                    }
                    StringBuffer value = new StringBuffer();
                    // Single-value relations get " od " when GREATER is set and " do " when LESS
                    // is set; GREATER with 50, for example, gives " od 50". If none of these bits
                    // is set, BETWEEN is tried next, then IN, which joins the items with commas.
                    if((c.getRelation() & (Criteria.EQUALS | Criteria.LESS | Criteria.GREATER | Criteria.LIKE)) > 0)
                    {
                        if(c.getValue() != null)
                        {
                            if((c.getRelation() & Criteria.GREATER) > 0)
                                value.append(" od ");
                            if((c.getRelation() & Criteria.LESS) > 0)
                                value.append(" do ");
                            value.append(formatValue(field, c.getValue()));
                        }
                    } else
                    if((c.getRelation() & Criteria.BETWEEN) > 0)
                    {
                        // A range with a missing bound shows nothing; 40 to 60 gives "od 40 do
                        // 60".
                        if(c.getRangeFrom() != null && c.getRangeTo() != null)
                            value.append((new StringBuilder("od ")).append(formatValue(field, c.getRangeFrom())).append(" do ").append(formatValue(field, c.getRangeTo())).toString());
                    } else
                    if((c.getRelation() & Criteria.IN) > 0 && c.getItems() != null)
                        value.append(ArrayConvertUtils.arrayToString(c.getItems(), ", "));
                    // value is never null here, so the real test is emptiness, which hides
                    // criteria with no usable value. The unit symbol is appended once after the
                    // whole text, so a range carries a single unit at its end.
                    if(value != null && !"".equals(value.toString()))
                    {
                        if(field.getUnitSymbol() != null)
                            value.append((new StringBuilder(" ")).append(field.getUnitSymbol()).toString());
                        basicLabel(client, field.getLabel(), value.toString(), SWT.WRAP);
                    }
                }
                catch(FieldException e)
                {
                    // A criterion whose name has no Property field is printed and skipped; the
                    // loop continues with the next one.
                    e.printStackTrace();
                }
            }

            // Boolean criteria collected above form a single comma-separated line of labels across
            // two columns, below a 3-pixel spacer.
            if(booleanFields.size() > 0)
            {
                Composite spacer = getToolkit().createComposite(client);
                GridData gld = new GridData();
                gld.horizontalSpan = 2;
                gld.heightHint = 3;
                gld.widthHint = 3;
                spacer.setLayoutData(gld);
                Label booleanFieldsLabel = getToolkit().createLabel(client, ArrayConvertUtils.arrayToString(booleanFields.toArray(), ", "), SWT.WRAP);
                gld = new GridData();
                gld.horizontalSpan = 2;
                booleanFieldsLabel.setLayoutData(gld);
            }
            section = getToolkit().createFormSection(parent, "Opis", 1, false, false);
            client = (Composite)section.getClient();
            createLabel(client, "description");
            reflow();
        }
    }

    /**
     * Adds one captioned line for a Request field. It adds nothing if an argument or the manager
     * is missing, if FieldInType.isFor rejects this request, if the field belongs to another
     * class, or if its text is empty.
     */
    public void createLabel(Composite client, String fieldName)
    {
        if(manager == null || request == null || client == null || fieldName == null)
            return;
        try
        {
            Field f = manager.getField(fieldName);
            if(f instanceof FieldInType)
            {
                FieldInType f1 = (FieldInType)f;
                if(!f1.isFor(request))
                    return;
            }
            Object o = null;
            // Only fields declared on Request get a source object; fields of other classes leave o
            // null and are skipped below.
            if(Request.class.equals(f.getClazz()))
                o = request;
            if(o == null || f.getText(o) == null || "".equals(f.getText(o)))
                return;
            String t = null;
            // A null value with a boolean companion field is shown from the companion as "tak" or
            // "nie".
            if(f.getValue(o) == null && f.hasBoolField() && f.getBoolValue(o) != null)
                t = f.getBoolValue(o).booleanValue() ? "tak" : "nie";
            if(f.getValue(o) != null)
                switch(f.getType())
                {
                case Field.BOOLEAN: // boolean field
                    if(((Boolean)f.getValue(o)).booleanValue())
                        t = "tak";
                    else
                        t = "nie";
                    break;

                // agreementDate shows the date alone; every other date field shows the date and
                // the time.
                case Field.DATE: // date field
                    if(f.getValue(o) != null)
                        if(fieldName.equals("agreementDate"))
                            t = DatePreference.getDefault().getDate((Date)f.getValue(o));
                        else
                            t = DatePreference.getDefault().getDateAndTime((Date)f.getValue(o));
                    break;

                default:
                    // The unit symbol, when non-empty, follows the text after a space; a field
                    // with text 120 and symbol X, for example, shows "120 X".
                    if(f.getUnitSymbol() != null && !"".equals(f.getUnitSymbol()))
                        t = (new StringBuilder(String.valueOf(f.getText(o)))).append(" ").append(f.getUnitSymbol()).toString();
                    else
                        t = f.getText(o);
                    break;
                }
            if(t != null && !"".equals(t))
                if(fieldName == "description")
                {
                    // The description gets no caption and a grabbing layout with a 400-pixel width
                    // hint; layout errors are swallowed so the text is still shown.
                    StyledText lVal = basicLabel(client, null, t, SWT.WRAP);
                    try
                    {
                        lVal.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(400, SWT.DEFAULT).create());
                    }
                    catch(Exception e) { }
                } else
                {
                    basicLabel(client, f.getLabel(), t, SWT.WRAP);
                }
        }
        catch(FieldException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Dates inside criteria are formatted without time; any other value is returned unchanged for
     * appending.
     */
    private Object formatValue(Field field, Object value)
    {
        if(field.getType() == Field.DATE)
            return DatePreference.getDefault().getDate((Date)value);
        else
            return value;
    }

    private Request request;
    private OfferFilter filter;
    private FieldManager manager;
    /**
     * client and section hold the section most recently built by createPreview and are reassigned
     * for each new section.
     */
    private Composite client;
    private Section section;
    /**
     * Held in a field so the parent's dispose hook can unregister this same instance from the
     * request DAO.
     */
    private PlatformEventListener platformEventListener;
}
