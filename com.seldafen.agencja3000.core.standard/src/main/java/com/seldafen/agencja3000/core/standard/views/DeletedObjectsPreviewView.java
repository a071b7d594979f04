/*
 * Lists the properties, requests and customers that the logged-in agent deleted within the last
 * DEFAULT_LAST_DAYS days. Each refresh runs on a new background thread, which queries all three
 * DAOs for that date window, filters the results and passes them to finishListRefresh. The view
 * registers as a platform event listener when it is built and unregisters in dispose. Only the
 * thread currently held in refreshThread may publish its list.
 */
package com.seldafen.agencja3000.core.standard.views;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.events.CustomerEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.PropertyEvent;
import com.seldafen.platform3000.model.events.RequestEvent;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class DeletedObjectsPreviewView extends ListViewPart
    implements IPlatformEventListener
{

    public DeletedObjectsPreviewView()
    {
        Platform5000UI.getDefault().addPlatformEventListener(this);
    }

    /**
     * Clearing refreshThread makes a reload that is still running fail its identity check and drop
     * its result.
     */
    public void dispose()
    {
        Platform5000UI.getDefault().removePlatformEventListener(this);
        if(refreshThread != null && refreshThread.isAlive())
            refreshThread.interrupt();
        refreshThread = null;
        super.dispose();
    }

    /**
     * Synchronized so concurrent callers cannot both replace refreshThread. Interrupting the older
     * thread may not stop its DAO calls, so the identity check before finishListRefresh is what
     * keeps its stale list off screen.
     */
    public synchronized void refresh(boolean viewRefresh, boolean fireOnData)
    {
        if(refreshThread != null && refreshThread.isAlive())
            refreshThread.interrupt();
        refreshThread = new Thread("deletedObjectsListRefresh") {

            public void run()
            {
                startListRefresh(fireOnData);
                List items = new ArrayList();
                // go back the given number of days
                Calendar dateFrom = Calendar.getInstance();
                // With DEFAULT_LAST_DAYS at 14, a run now covers deletions from 14 days ago at
                // this time of day up to the present.
                dateFrom.add(Calendar.DAY_OF_MONTH, -DEFAULT_LAST_DAYS);
                Calendar dateTo = Calendar.getInstance();
                // Each DAO query has its own try block, so if one type fails to load, only its
                // stack trace is printed and the other types are still listed.
                try
                {
                    List properties = Platform5000UI.getDefault().getPropertyDAO().getDeletedBetween(dateFrom.getTime(), dateTo.getTime());
                    if(properties != null)
                    {
                        for(Iterator iterator = properties.iterator(); iterator.hasNext();)
                        {
                            Property property = (Property)iterator.next();
                            // A property is kept only if it is flagged deleted, was deleted by the
                            // session's agent, is readable by that agent and can still be
                            // restored; requests and customers skip the restorable test.
                            if(property.isDeleted() && Platform5000UI.getSession().getAgentData().equals(property.getDeletedBy()) && Platform5000UI.can(ActivityList.PROPERTY_READ, property) && property.isRestorable())
                                items.add(property);
                        }

                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    List requests = Platform5000UI.getDefault().getRequestDAO().getDeletedBetween(dateFrom.getTime(), dateTo.getTime());
                    if(requests != null)
                    {
                        for(Iterator iterator1 = requests.iterator(); iterator1.hasNext();)
                        {
                            Request request = (Request)iterator1.next();
                            if(request.isDeleted() && Platform5000UI.getSession().getAgentData().equals(request.getDeletedBy()) && Platform5000UI.can(ActivityList.REQUEST_READ, request))
                                items.add(request);
                        }

                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    List customers = Platform5000UI.getDefault().getCustomerDAO().getDeletedBetween(dateFrom.getTime(), dateTo.getTime());
                    if(customers != null)
                    {
                        for(Iterator iterator2 = customers.iterator(); iterator2.hasNext();)
                        {
                            Customer customer = (Customer)iterator2.next();
                            if(customer.isDeleted() && Platform5000UI.getSession().getAgentData().equals(customer.getDeletedBy()) && Platform5000UI.can(ActivityList.CUSTOMER_READ, customer))
                                items.add(customer);
                        }

                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // A newer refresh or dispose has replaced this thread, so this result is
                // discarded.
                if(refreshThread != this)
                    return;
                finishListRefresh(items, getFormText(items.size()), getPartName(), fireOnData);
            }

        };
        refreshThread.start();
    }

    /**
     * The offline notice wins regardless of count; otherwise the count, the noun form Plural.get
     * picks for it from three variants, and the day window.
     */
    private String getFormText(int count)
    {
        if(Platform5000UI.getDefault().isOffline())
            return "Lista ostatnio usuni\u0119tych danych nie dzia\u0142a w trybie offline.";
        else
            return (new StringBuilder(String.valueOf(count))).append(" ").append(Plural.get(count, "usuni\u0119ty obiekt", "usuni\u0119te obiekty", "usuni\u0119tych obiekt\u00f3w")).append(" (ostatnie ").append(DEFAULT_LAST_DAYS).append(" dni)").toString();
    }

    /**
     * Property, request and customer events each start a new reload that cancels the previous one;
     * all other events are ignored.
     */
    public void onPlatformEvent(PlatformEvent event)
    {
        if(event instanceof PropertyEvent)
            refresh(false, false);
        else
        if(event instanceof RequestEvent)
            refresh(false, false);
        else
        if(event instanceof CustomerEvent)
            refresh(false, false);
    }

    public static final String ID = "com.seldafen.agencja3000.deletedobjects.preview.view";
    public static final int DEFAULT_LAST_DAYS = 14;
    /**
     * Volatile because refresh and dispose write it while the worker thread reads it for its
     * identity check.
     */
    private volatile Thread refreshThread;

}
