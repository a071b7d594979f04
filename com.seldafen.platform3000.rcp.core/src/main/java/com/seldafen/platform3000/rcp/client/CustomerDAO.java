/*
 * Keeps a client-side cache of customers in front of a remote ICustomerDAO and relays customer
 * change events to local listeners. Lookups by id and full-list loads fill the map, keyed by
 * customer id. The loaded flag records that the whole list is in the map, which is the condition
 * for the secondary-id search to run locally. The filter and similarity searches run locally only
 * while the customer count is at most LOCAL_LIMIT. Writes go to the remote first, then refresh the
 * cached entry from the server and publish a CustomerEvent. Both constructors register the DAO
 * with Platform5000UI, so incoming CustomerEvents reach fireEvent, which updates the cache and
 * then notifies the listeners.
 */
package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.CustomerFilterImpl;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.adapters.CustomerDAOAdapter;
import com.seldafen.platform3000.model.events.CustomerEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.interfaces.ICustomerDAO;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.utils.EventListeners;
import com.seldafen.platform3000.model.utils.FormatUtils;
import com.seldafen.platform3000.model.utils.Soundex;
import com.seldafen.platform3000.rcp.client.interfaces.PlatformEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dao odpowiedzialne za pobieranie kontrahentów.
 */
public class CustomerDAO extends CustomerDAOAdapter implements IPlatformEventListener {

    /**
     * Customer count above which getCustomers(Filter, Locale) and getSimilar send the search to
     * the remote instead of scanning the cached list.
     */
    private static final int LOCAL_LIMIT = 5000;
    private ICustomerDAO remoteDAO;
    /**
     * Set to true only by getCustomers(boolean) after a full load; entries added by getById alone
     * do not make the map complete.
     */
    private boolean loaded = false;
    /**
     * Holds fully loaded customers from getById next to list headers from getCustomers, and
     * possibly entries in a non-default locale from getCustomers(Locale).
     */
    private Map<Integer, Customer> customers = new ConcurrentHashMap<Integer, Customer>();
    private CustomerFilterImpl filterImpl = null;
    /**
     * A value of zero or less means unknown: put resets it to 0 and fireEvent to -1, and either
     * way the next getCustomersCount asks the server again.
     */
    private int customerCount = 0;
    /**
     * Listeners notified by fireEvent after the cache has been updated.
     */
    private EventListeners<PlatformEventListener> customerListeners = new EventListeners<PlatformEventListener>();

    /**
     * It sets no remote delegate; getRemoteDao is protected, so a subclass can supply one.
     */
    public CustomerDAO() {
        Platform5000UI.getDefault().addPlatformEventListener(this);
    }

    /**
     * Created lazily and bound to this DAO; getCustomers(Filter, Locale) uses it to filter the
     * cached list on the client.
     */
    public CustomerFilterImpl getFilterImpl() {
        if (filterImpl == null) {
            filterImpl = new CustomerFilterImpl();
            filterImpl.setCustomerDao(this);
        }

        return filterImpl;
    }

    /**
     * Registering here is what routes CustomerEvents into onPlatformEvent.
     */
    public CustomerDAO(ICustomerDAO r) {
        this.remoteDAO = r;
        Platform5000UI.getDefault().addPlatformEventListener(this);
    }

    /**
     * @return remoteDAO
     */
    protected ICustomerDAO getRemoteDao() {
        return remoteDAO;
    }

    @Override
    public Customer getById(int id) throws PlatformException {
        return getById(id, Platform5000UI.getDefaultLocale());
    }

    @Override
    public Customer getById(int id, Locale locale) throws PlatformException {
        // A cached entry is returned only if it is fully loaded and in the requested locale. A
        // header placed by getCustomers() that is not fully loaded falls through to the remote
        // call and is replaced by the full record.
        if (customers.containsKey(id)) {
            if (customers.get(id).isFullLoaded() && locale.equals(customers.get(id).getLocale())) {
                return customers.get(id);
            }
        }

        // A null from the remote is not cached, and any older entry for the id stays in the map.
        Customer c = getRemoteDao().getById(id, locale);

        if (c != null) {
            customers.put(id, c);
        }

        return c;
    }

    /**
     * Pobiera kontrahenta na podstawie jego identyfikatora.
     *
     * @param id
     *          Identyfikator kontrahenta
     * @param force -
     *          wymuszenie odczytu z bazy NIE z cache
     * @return Kontrahenta
     * @throws PlatformException
     */
    public Customer getById(int id, Boolean force) throws PlatformException {
        if (!force) {
            return getById(id);
        } else {
            // The stale entry is dropped first, so a null from the server leaves no cached copy
            // behind.
            if (customers.containsKey(id)) {
                customers.remove(id);
            }
            Customer c = getRemoteDao().getById(id, force);
            if (c != null) {
                customers.put(id, c);
            }
            return c;
        }
    }

    @Override
    public List<Customer> getBySecondaryId(String[] ids)
            throws PlatformException {
        // The local scan runs only after a full load. A customer is added once for every entry in
        // ids that equals its secondary id, so repeated ids in the array repeat it in the result.
        if (customers.size() == 0 || !loaded) {
            return getRemoteDao().getBySecondaryId(ids);
        }

        List<Customer> found = new ArrayList<Customer>();

        for (Customer c : customers.values()) {
            if (c.getSecondaryId() != null) {
                for (String s : ids) {
                    if (c.getSecondaryId().equals(s)) {
                        found.add(c);
                    }
                }
            }
        }

        return found;
    }

    @Override
    public int getCustomersCount() {
        // Because the cache test is count <= 0, a server that reports zero customers is asked
        // again on every call.
        if (customerCount <= 0) {
            customerCount = getRemoteDao().getCustomersCount();
        }

        return customerCount;
    }

    @Override
    public List<Customer> getCustomers(int limit, int offset, Locale locale) {
        // Paged reads bypass the cache and leave it unchanged.
        return getRemoteDao().getCustomers(limit, offset, locale);
    }

    @Override
    public List<Customer> getCustomers() {
        return getCustomers(false);
    }

    @Override
    public List<Customer> getCustomers(boolean force) {
        List<Customer> customerHeaders = null;

        // Reloads when the map is empty, when forced, or when no full load has finished. Up to
        // 2000 customers come in one call; above that, pages of 1000 are read in the default
        // locale. For a count of 4500 the offsets are 0, 1000, 2000, 3000 and 4000, which makes
        // five calls.
        if (customers.size() == 0 || force || !loaded) {
            int count = getCustomersCount();

            if (count <= 2000) {
                customers.clear();
                customerHeaders = getRemoteDao().getCustomers();

                for (Customer c : customerHeaders) {
                    customers.put(c.getId(), c);
                }
            } else {
                int LIMIT = 1000;
                customers.clear();
                for (int offset = 0; offset < count; offset += LIMIT) {
                    customerHeaders = getRemoteDao().getCustomers(LIMIT, offset, Platform5000UI.getDefaultLocale());

                    for (Customer c : customerHeaders) {
                        customers.put(c.getId(), c);
                    }
                }
            }

            loaded = true;
        }

        // Returns a new list copied from the map's values, so callers can modify it without
        // touching the cache. The order is whatever the ConcurrentHashMap yields.
        return new ArrayList<Customer>(customers.values());
    }

    @Override
    public List<Customer> getCustomers(Locale locale) {
        // The default locale is served from the cache. Any other locale is read from the remote
        // every time, and its entries overwrite the cached ones by id. The loaded flag is left as
        // it is.
        if (Platform5000UI.getDefaultLocale().equals(locale)) {
            return getCustomers();
        }

        List<Customer> customerHeaders = getRemoteDao().getCustomers(locale);

        for (Customer c : customerHeaders) {
            if (customers.containsKey(c.getId())) {
                customers.remove(c.getId());
            }

            customers.put(c.getId(), c);
        }

        return customerHeaders;
    }

    @Override
    public List<Customer> getCustomers(Filter filtr) throws PlatformFilterException {
        return getCustomers(filtr, Platform5000UI.getDefaultLocale());
    }

    @Override
    public List<Customer> getCustomers(Filter filtr, Locale locale) throws PlatformFilterException {
        // An empty or inactive filter yields the unfiltered list in the requested locale.
        if (filtr.isEmpty() || !filtr.isActive()) {
            return getCustomers(locale);
        }

        // przy dużej liczbie kontrahentów nie przeszukujemy po stronie klienta
        boolean serwersearch = getCustomersCount() > LOCAL_LIMIT;
        if (!serwersearch) {
            // filtr po numerze telefonu również jest wykonywany na serwerze
            serwersearch = filtr.getCriteria("phone") != null
                    && filtr.getCriteria("phone").getValue() != null
                    && filtr.getCriteria("phone").getValue().toString().length() > 0;
        }

        // On the local path, getCustomers(locale) supplies the list, which may first trigger a
        // full load, and the filter implementation selects from it.
        if (serwersearch) {
            return getRemoteDao().getCustomers(filtr, locale);
        } else {
            return getFilterImpl().accept(filtr, getCustomers(locale));
        }
    }

    @Override
    public List<Customer> getSimilar(Customer similarto) {
        // Above LOCAL_LIMIT the whole comparison is done by the server.
        if (getCustomersCount() > LOCAL_LIMIT) {
            log.debug("Pobranie listy podobnych kontrahentów ze zdalnego serwera");
            return getRemoteDao().getSimilar(similarto);
        }

        List<Customer> found = new ArrayList<Customer>();
        // From here on, empty strings from the reference customer are treated as null, so the
        // checks below only need to test for null.
        String company = (similarto.getCompanyName() == null || "".equals(similarto.getCompanyName()))
                ? null : similarto.getCompanyName();
        String nip = (similarto.getNip() == null || "".equals(similarto.getNip())) ? null : similarto.getNip();
        String name = (similarto.getMainEmploye().getName() == null
                || "".equals(similarto.getMainEmploye().getName()))
                ? null : similarto.getMainEmploye().getName();
        String surname = (similarto.getMainEmploye().getSurname() == null
                || "".equals(similarto.getMainEmploye().getSurname()))
                ? null : similarto.getMainEmploye().getSurname();
        String email = (similarto.getEmail() == null || "".equals(similarto.getEmail()))
                ? null : similarto.getEmail();
        String phone = (similarto.getMainEmploye().getPhone() == null
                || "".equals(similarto.getMainEmploye().getPhone()))
                ? null : similarto.getMainEmploye().getPhone();
        // If the main employee has no phone, the address phone is used as the number to match.
        if (phone == null && similarto.getAddress() != null) {
            phone = similarto.getAddress().getPhone();
        }

        String nipNbr = null;
        if (nip != null) {
            // The NIP and the phone are compared only after FormatUtils.getOnlyNumbers, and each
            // candidate's values go through the same call, so both sides are in one form.
            nipNbr = FormatUtils.getOnlyNumbers(nip);
        }

        String phoneNbr = null;
        if (phone != null) {
            phoneNbr = FormatUtils.getOnlyNumbers(phone);
        }

        // Each candidate of the same type goes through the checks in a fixed order: NIP, company
        // name, surname and name, e-mail, phone. The first check that matches adds the candidate
        // and skips the rest.
        for (Customer c : getCustomers()) {
            // kontrahentów różnych typów nie porównujemy
            if (c.getType() != similarto.getType()) {
                continue;
            }

            // Matches when the normalised NIPs are equal.
            if (c.getNip() != null && nipNbr != null && !"".equals(nipNbr)) {
                String customerNip = FormatUtils.getOnlyNumbers(c.getNip());
                if (customerNip.equals(nipNbr) && !found.contains(c)) {
                    found.add(c);
                    continue;
                }
            }

            if (c.getCompanyName() != null && company != null && !"".equals(company)) {
                // A Soundex difference of 4 or more counts as a similar company name.
                int i = Soundex.difference(c.getCompanyName(), company);
                if (i >= 4 && !found.contains(c)) {
                    found.add(c);
                    continue;
                }

                // Also matches when the candidate's company name contains the query as a
                // case-insensitive substring, so "acme" matches "ACME Trading".
                if (c.getCompanyName().toLowerCase().contains(company.toLowerCase().trim())
                        && !found.contains(c)) {
                    found.add(c);
                    continue;
                }
            }

            if (c.getMainEmploye().getSurname() != null && surname != null && !"".equals(surname)) {
                if (!found.contains(c)) {
                    // The surname is a case-insensitive prefix match, so "kow" matches "Kowalski".
                    // When a first name is also given, the candidate's first name must contain it.
                    if (c.getMainEmploye().getSurname().toLowerCase().startsWith(surname.toLowerCase())) {
                        if (name == null || "".equals(name)) {
                            found.add(c);
                            continue;
                        } else {
                            if (c.getMainEmploye().getName() != null
                                    && c.getMainEmploye().getName().toLowerCase().contains(name.toLowerCase())) {
                                found.add(c);
                                continue;
                            }
                        }
                    }

                    // Name and surname are trimmed, lower-cased and joined without a separator on
                    // both sides. For example, name "A" with surname "B" gives "ab", and it must
                    // equal the candidate's joined value exactly.
                    String ename = (c.getMainEmploye().getName() != null
                            ? c.getMainEmploye().getName().trim().toLowerCase() : "")
                            + (c.getMainEmploye().getSurname() != null
                            ? c.getMainEmploye().getSurname().trim().toLowerCase() : "");
                    String nname = (name != null ? name.trim().toLowerCase() : "")
                            + (surname != null ? surname.trim().toLowerCase() : "");

                    if (ename.equals(nname) && !found.contains(c)) {
                        found.add(c);
                        continue;
                    }

                    int i;
                    // Phonetic fallback: the surnames must reach a Soundex difference of at least
                    // 4, and the first names must as well when one was given. This branch does not
                    // continue, so the later checks still run, but their found.contains guards
                    // stop a second add.
                    if (!found.contains(c) && c.getMainEmploye().getSurname().length() > 0) {
                        i = Soundex.difference(surname, c.getMainEmploye().getSurname());

                        if (i >= 4) {
                            if (name != null && !"".equals(name)) {
                                i = Soundex.difference(name, c.getMainEmploye().getName());
                                if (i >= 4) {
                                    found.add(c);
                                }
                            } else {
                                found.add(c);
                            }
                        }
                    }
                }
            }

            // Compares the reference customer's own e-mail with the candidate main employee's
            // e-mail, ignoring case.
            if (c.getMainEmploye() != null && c.getMainEmploye().getEmail() != null
                    && email != null && !"".equals(email)
                    && !found.contains(c) && email.toLowerCase().equals(c.getMainEmploye().getEmail().toLowerCase())) {
                found.add(c);
                continue;
            }

            // Matches when any of five normalised candidate numbers contains the normalised query
            // number: main employee phone, main employee mobile, or address phone, phone2 or
            // phone3.
            if (phoneNbr != null && !"".equals(phoneNbr) && !found.contains(c)) {
                if (c.getMainEmploye() != null && c.getMainEmploye().getPhone() != null
                        && FormatUtils.getOnlyNumbers(c.getMainEmploye().getPhone()).contains(phoneNbr)) {
                    found.add(c);
                    continue;
                }

                if (c.getMainEmploye() != null && c.getMainEmploye().getMobile() != null
                        && FormatUtils.getOnlyNumbers(c.getMainEmploye().getMobile()).contains(phoneNbr)) {
                    found.add(c);
                    continue;
                }

                if (c.getAddress() != null && c.getAddress().getPhone() != null
                        && FormatUtils.getOnlyNumbers(c.getAddress().getPhone()).contains(phoneNbr)) {
                    found.add(c);
                    continue;
                }

                if (c.getAddress() != null && c.getAddress().getPhone2() != null
                        && FormatUtils.getOnlyNumbers(c.getAddress().getPhone2()).contains(phoneNbr)) {
                    found.add(c);
                    continue;
                }

                if (c.getAddress() != null && c.getAddress().getPhone3() != null
                        && FormatUtils.getOnlyNumbers(c.getAddress().getPhone3()).contains(phoneNbr)) {
                    found.add(c);
                    continue;
                }
            }
        }

        return found;
    }

    @Override
    public int put(Customer c) throws PlatformException {
        // The remote write comes first. A new customer (id 0) takes the id the server returns, as
        // long as that id is non-zero, so updateCacheData can then fetch it by that id.
        int res = getRemoteDao().put(c);

        if (c.getId() == 0 && res != 0) {
            c.setId(res);
        }

        updateCacheData(c);
        // The event goes through the same Platform5000UI instance the constructors register with.
        Platform5000UI.getDefault().publishEvent(new CustomerEvent(c, PlatformEvent.UPDATE));

        return res;
    }

    @Override
    public int[] put(Customer[] customers) throws PlatformException {
        // res is indexed in step with the array. Each element gets its id, is refreshed from the
        // server and has its event published separately.
        int[] res = getRemoteDao().put(customers);

        for (int i = 0; i < customers.length; i++) {
            if (customers[i].getId() == 0 && res[i] != 0) {
                customers[i].setId(res[i]);
            }

            updateCacheData(customers[i]);
            Platform5000UI.getDefault().publishEvent(new CustomerEvent(customers[i], PlatformEvent.UPDATE));
        }

        return res;
    }

    @Override
    public void remove(int id) throws PlatformException {
        getRemoteDao().remove(id);
        // If the remote call throws, this line is not reached and the cached entry is kept.
        customers.remove(id);
    }

    @Override
    public void restore(int id) throws PlatformException {
        // Only the server is changed; the cache is not touched here.
        getRemoteDao().restore(id);
    }

    /**
     * The parameter is replaced by the server's copy, so the caller's object is never put into the
     * cache. If the server returns null, the old entry stays. The count is reset either way.
     */
    public void updateCacheData(Customer c) throws PlatformException {
        // pobranie aktualnej wersji kontrahenta z serwera
        c = getRemoteDao().getById(c.getId());

        if (c != null && customers != null) {
            customers.remove(c.getId());
            customers.put(c.getId(), c);
        }

        customerCount = 0;
    }

    @Override
    public List<Customer> getCustomerHistory(int id) throws PlatformException {
        return getRemoteDao().getCustomerHistory(id);
    }

    @Override
    public List<Employe> getEmployeHistory(int id) throws PlatformException {
        return getRemoteDao().getEmployeHistory(id);
    }

    @Override
    public void onPlatformEvent(PlatformEvent event) {
        // Other event types are ignored.
        if (event instanceof CustomerEvent) {
            fireEvent((CustomerEvent) event);
        }
    }

    public void addPlatformEventListener(PlatformEventListener listener) {
        customerListeners.addEventListener(listener);
    }

    public void removePlatformEventListener(PlatformEventListener listener) {
        customerListeners.removeEventListener(listener);
    }

    /**
     * Synchronized, so events are applied to the cache and passed to listeners one at a time.
     * Events with id 0 are dropped. A failed server read is only logged, which leaves customer
     * null; for anything but a delete, the event is then dropped without notifying listeners.
     */
    private synchronized void fireEvent(CustomerEvent e) {
        if (e.getCustomerId() == 0) {
            return;
        }

        log.debug("Próba pobrania z serwera nowej wersji kontrahenta " + e.getCustomerId());

        Customer customer = null;

        try {
            customer = getRemoteDao().getById(e.getCustomerId());
        } catch (PlatformException ex) {
            log.error("Błąd pobierania kontrahenta: " + ex.getMessage());
        }

        // dla usuniętego kontrahenta wystarczy sam identyfikator
        if (e.isDelete() && customer == null) {
            customer = new Customer(e.getCustomerId());
            customer.setDeleted(true);
        }

        if (customer == null) {
            return;
        }

        log.debug("Usuwanie z cache'u kontrahenta o id: " + customer.getId()
                + " (secondary id: " + customer.getSecondaryId() + ")");

        // The entry is always removed here. Only inserts and updates in the default locale put it
        // back, so a customer in another locale ends up out of the cache.
        if (customers != null && customers.containsKey(customer.getId())) {
            customers.remove(customer.getId());
        }

        if ((e.isInsert() || e.isUpdate())
                && customer.getLocale().equals(Platform5000UI.getDefaultLocale())) {
            log.debug("Dodanie do cache'u kontrahenta o id: " + customer.getId()
                    + " (secondary id: " + customer.getSecondaryId() + ")");
            customers.put(customer.getId(), customer);
        }

        // wymuszenie ponowego odczytu
        customerCount = -1;

        // teraz dopiero wywołanie stosownych eventów
        for (PlatformEventListener l : customerListeners.getListeners()) {
            log.debug("Wywołanie zdarzenia " + e + " dla " + l);

            // Insert and update listeners receive the refreshed customer, while delete listeners
            // receive only its id.
            if (e.isInsert()) {
                l.onInsert(customer);
            } else if (e.isUpdate()) {
                l.onUpdate(customer);
            } else if (e.isDelete()) {
                l.onDelete(customer.getId());
            }
        }
    }

    @Override
    public List<Customer> getByStreet(Street street) {
        // These remaining reads and removeFreeCustomer go straight to the remote and leave the
        // cache unchanged.
        return getRemoteDao().getByStreet(street);
    }

    @Override
    public List<Customer> getDeletedBetween(Date from, Date to) throws PlatformException {
        return getRemoteDao().getDeletedBetween(from, to);
    }

    @Override
    public void removeFreeCustomer() throws PlatformException {
        getRemoteDao().removeFreeCustomer();
    }

    @Override
    public List<Customer> getAccessibleCustomerList(List<Customer> customers) {
        List<Customer> result = new ArrayList<Customer>();
        for (Customer customer : customers) {
            // The parameter hides the cache field. The result keeps the input order and holds only
            // the customers for which Platform5000UI.can grants CUSTOMER_READ.
            if (Platform5000UI.can(ActivityList.CUSTOMER_READ, customer)) {
                result.add(customer);
            }
        }
        return result;
    }
}
