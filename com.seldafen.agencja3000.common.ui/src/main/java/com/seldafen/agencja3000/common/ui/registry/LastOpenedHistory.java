/*
 * Keeps a most-recent-first list of objects whose exact class is declared in the lastOpened
 * extension point, and uses the same declarations to supply icons and open actions for those
 * objects. The single instance reads the extension registry once. It then either takes over the
 * list saved in platform persistent storage under CACHE_KEY or hands its own list to that storage.
 * Each add moves the object to the front, hides surplus unmodified editor views beyond the
 * preference limit, and trims the list. getAll returns a filtered copy limited by user
 * preferences.
 */
package com.seldafen.agencja3000.common.ui.registry;

import com.seldafen.platform3000.model.interfaces.IHasId;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.cache.PersistantStorage;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IHiddeOnList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Singleton pozwalający na przechowywanie historii ostatnio otwieranych
 * obiektów dla celów skrótów.
 * 
 */

public final class LastOpenedHistory {

    private final Log                     log                 = LogFactory.getLog(getClass());

    /**
     * Key under which the history list is read from, or handed to, persistent storage.
     */
    private static final String           CACHE_KEY           = "lastOpened";
    private List<Object>                  openedHistory;
    private static LastOpenedHistory      instance;
    private List<RegistryEntry>           registryEntries;
    private PersistantStorage             persistence;
    /**
     * Set at the end of parseRegistry so the registry is read at most once per instance.
     */
    private boolean                       parsed              = false;
    /**
     * Upper bound used by shrinkHistoryList for the stored list; the count shown to the user comes
     * from preferences in getAll.
     */
    private static final int              MAX_INTERNAL_VALUES = 999;

    private static final String           EXTENSION           = "com.seldafen.agencja3000.lastOpened";

    /**
     * One declaration from the extension point, linking a data class to an editor view id, an
     * editor view class, an optional icon and the configuration element that builds its open
     * action. Equality and hash use only the data class name, so registryEntries holds one entry
     * per class name.
     */
    private class RegistryEntry {

        private Class                 clazz;
        private String                editorId;
        private Class                 editorClass;
        private Image                 icon;
        private IConfigurationElement registryElement;

        public RegistryEntry(Class clazz, String editorId, Class editorClass, IConfigurationElement element) {
            this.clazz = clazz;
            this.editorId = editorId;
            this.editorClass = editorClass;
            this.registryElement = element;
        }

        public Class getClazz() {
            return clazz;
        }

        public void setClazz(Class clazz) {
            this.clazz = clazz;
        }

        public Class getEditorClass() {
            return editorClass;
        }

        public void setEditorClass(Class editorClass) {
            this.editorClass = editorClass;
        }

        public String getEditorId() {
            return editorId;
        }

        public void setEditorId(String editorId) {
            this.editorId = editorId;
        }

        public Image getIcon() {
            return icon;
        }

        public void setIcon(Image icon) {
            this.icon = icon;
        }

        /**
         * Zwraca instancję akcji otwierającej obiekt.
         * 
         * @return akcja otwierająca obiekt lub wartość null, jeżeli nie udało
         *         się jej utworzyć.
         */
        public Action getOpenAction() {
            try {
                // Builds a new action instance from the element's openAction attribute on every
                // call; a CoreException is printed and yields null.
                return (Action) registryElement.createExecutableExtension("openAction");
            } catch (CoreException e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ( ( clazz.getName() == null ) ? 0 : clazz.getName().hashCode() );
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            RegistryEntry other = (RegistryEntry) obj;
            if (clazz == null) {
                if (other.clazz != null) return false;
            } else if (!clazz.getName().equals(other.clazz.getName())) return false;
            return true;
        }

    }

    /**
     * 
     * @return Zwraca referencję do singletona
     */
    public static LastOpenedHistory getInstance() {
        // Created lazily on the first call and reused afterwards, so the registry is parsed and
        // storage restored only once.
        if (instance == null) {
            instance = new LastOpenedHistory();
        }
        return instance;
    }

    /**
     * Konstuktor prywatny.
     */
    @SuppressWarnings("unchecked")
    private LastOpenedHistory() {
        openedHistory = new LinkedList<Object>();
        registryEntries = new ArrayList<RegistryEntry>();
        // The registry must be parsed before restoring, because every later filter through
        // isSuitableType depends on registryEntries.
        if (!parsed) parseRegistry();
        restorePersistantCache();
    }

    /**
     * Parsuje rejestr.
     */
    private void parseRegistry() {
        if (parsed) return;
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IExtension[] extensions = reg.getExtensionPoint(EXTENSION).getExtensions();
        for (IExtension extension : extensions) {
            IConfigurationElement[] elements = extension.getConfigurationElements();
            for (IConfigurationElement element : elements) {
                try {
                    // A ClassNotFoundException here or for editorClass skips the whole element, so
                    // no partial entry is added.
                    Class clazz = Class.forName(element.getAttribute("class"));
                    final String editorId = element.getAttribute("editorId");
                    Class editorClass = Class.forName(element.getAttribute("editorClass"));
                    Image icon = null;
                    if (element.getAttribute("icon") != null) {
                        try {
                            // The icon path is resolved inside the contributing bundle, found by
                            // the extension's namespace identifier; a missing resource or a read
                            // error leaves the entry without an icon.
                            URL url = Platform.getBundle(extension.getNamespaceIdentifier()).getResource(
                                    element.getAttribute("icon"));
                            if (url != null) {
                                InputStream in = url.openStream();
                                try {
                                    icon = new Image(null, in);
                                } finally {
                                    in.close();
                                }
                            }

                        } catch (IOException e) {
                            // wpis pozostaje bez ikony
                        }
                    }
                    RegistryEntry re = new RegistryEntry(clazz, editorId, editorClass, element);
                    if (icon != null) re.setIcon(icon);
                    // Because equality is by class name, a second declaration for an already
                    // registered class is ignored and the first one wins.
                    if (!registryEntries.contains(re)) registryEntries.add(re);

                } catch (InvalidRegistryObjectException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        parsed = true;
    }

    /**
     * Przywraca historię ze zbioru danych w pamięci trwałej.
     */
    @SuppressWarnings("unchecked")
    private void restorePersistantCache() {

        // Storage comes from the platform UI plugin and may be null, which both branches below
        // check.
        persistence = Platform5000UI.getDefault().getPersistence();

        // The stored list replaces the fresh empty one only when storage was restored and holds
        // the key; otherwise the empty list is registered under the key. With no storage, the
        // history lives only in memory.
        if (persistence != null && persistence.isRestored() && persistence.contains(CACHE_KEY)) {
            // odczytujemy obiekt
            openedHistory = (List<Object>) persistence.get(CACHE_KEY);
            log.debug("Wczytałem cache otwieranych obiektów: " + openedHistory.size());
        } else if (persistence != null) {
            persistence.map(CACHE_KEY, openedHistory);
        }
    }

    /**
     * Dodaje dowolny obiekt do historii o ile obiekt ten występuje jako
     * zadeklarowany w rejestrze. Dodany obiekt trafia na pozycję zerową.
     * 
     * @param obj
     *            - dowolny obiekt, null jest pomijany
     */
    public void add(Object obj) {
        // Only objects whose exact runtime class is registered are kept; null and subclasses of
        // registered classes are dropped.
        if (!isSuitableType(obj)) return;
        if (openedHistory == null) openedHistory = new LinkedList<Object>();
        // Removing an equal entry first makes this a move-to-front: with history [A, B, C], adding
        // B gives [B, A, C] with no duplicate.
        if (openedHistory.contains(obj)) openedHistory.remove(obj);
        openedHistory.add(0, obj);
        // Views are checked after the new object is at the front, so it counts as the newest and
        // is the last candidate for hiding.
        closeOldestViews();
        shrinkHistoryList();

    }

    /**
     * Czy ten obiekt jest typu zadeklarowanego w rejestrze.
     * 
     * @param obj
     * @return true jeżeli klasa obiektu jest zarejestrowana.
     */
    private boolean isSuitableType(Object obj) {
        if (obj == null || registryEntries == null) return false;
        for (RegistryEntry re : registryEntries) {
            // Compares Class objects by identity, so a subclass of a registered class does not
            // match.
            if (re.getClazz() == obj.getClass()) return true;
        }
        return false;
    }

    /**
     * Czy ten widok jest edytorem zadeklarowanym w rejestrze.
     * 
     * @param view
     * @return true jeżeli klasa widoku jest zarejestrowanym edytorem.
     */
    private boolean isSuitableEditor(IViewPart view) {
        if (view == null || registryEntries == null) return false;
        for (RegistryEntry re : registryEntries) {
            // Same exact-class identity check, but against the registered editor view class.
            if (re.getEditorClass() == view.getClass()) return true;
        }
        return false;
    }

    /**
     * Zwraca listę ostatnio otwieranych obiektów, ograniczoną do liczby
     * ustawionej w preferencjach użytkownika.
     * 
     * @return LinkedList ostatnio otwieranych obiektów lub pustą listę.
     */
    public List<Object> getAll() {

        if (openedHistory == null) openedHistory = new LinkedList<Object>();
        int i = 0;
        List<Object> result = new LinkedList<Object>();
        Iterator<Object> iter = openedHistory.iterator();
        // The limit is reread from user preferences on each pass. Entries whose class is not
        // registered are skipped without counting: with a limit of 2 and history [X, A, B, C],
        // where X is unregistered, the result is [A, B].
        while (iter.hasNext()
                && i < Platform5000UI.getDefault().getUserPreferenceStore()
                        .getInt("com.seldafen.rcp.last_opened_history_count")) {
            Object obj = iter.next();
            if (isSuitableType(obj)) {
                result.add(i, obj);
                i++;
            }
        }
        return result;
    }

    /**
     * Wywoływany podczas dodawania nowego elementu, zamyka niezmodyfikowane
     * edytory przekraczające dopuszczalną liczbę otwartych edytorów.
     */
    private void closeOldestViews() {
        // Counts only views already instantiated whose class is a registered editor.
        // Views implementing IHiddeOnList are not counted.
        int activeViewsCount = 0;
        int allowViewsOpenCount = Platform5000UI.getDefault().getUserPreferenceStore()
                .getInt("com.seldafen.rcp.allow_edit_views_count");
        // Assumes an active workbench window with an active page.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IViewReference[] views = page.getViewReferences();
        for (IViewReference part : views)
            if (!( part.getView(false) instanceof IHiddeOnList ) && isSuitableEditor(part.getView(false))) activeViewsCount++;

        // limit nie przekroczony, pozostawiamy otwarte
        if (activeViewsCount <= allowViewsOpenCount) return;
        int i = 0;
        // Walks the history newest first, counting only objects that have an open editor view,
        // found by the editor id plus the object id as secondary id. Once that count passes the
        // limit, non-dirty views are hidden and dirty ones stay open. Example: with a limit of 3
        // and open views for A, B, C, D, E in that history order, D and E are hidden unless they
        // are modified.
        Iterator<Object> iter = openedHistory.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (isSuitableType(obj) && ( obj instanceof IHasId )) {
                RegistryEntry re = null;
                for (RegistryEntry tmp : registryEntries) {
                    if (tmp.getClazz() == obj.getClass()) {
                        re = tmp;
                        break;
                    }
                }
                int dataId = ( (IHasId) obj ).getId();
                // Objects with id 0 are skipped, so they are never counted toward the limit or
                // closed by it.
                if (re != null && dataId != 0) {
                    IViewReference vpr = page.findViewReference(re.getEditorId(), "" + dataId);
                    if (vpr != null) {
                        i++;
                        if (i > allowViewsOpenCount && !vpr.isDirty()) {
                            page.hideView(vpr);
                        }
                    }
                }
            }
        }

    }

    /**
     * Zmniejsza listę obiektów do wartości MAX_INTERNAL_VALUES
     */
    private void shrinkHistoryList() {
        if (openedHistory != null && openedHistory.size() > MAX_INTERNAL_VALUES) {
            int i = 0;

            List<Object> tmp = new LinkedList<Object>();
            Iterator<Object> iter = openedHistory.iterator();
            // Copies entries of registered types newest first until the counter exceeds
            // MAX_INTERNAL_VALUES, dropping the oldest entries and any unregistered ones.
            while (iter.hasNext() && i <= MAX_INTERNAL_VALUES) {
                Object obj = iter.next();
                if (isSuitableType(obj)) {
                    tmp.add(i, obj);
                    i++;
                }
            }
            // Refilling the existing list instead of assigning tmp keeps the same list object that
            // restorePersistantCache read from storage or passed to it.
            openedHistory.clear();
            openedHistory.addAll(tmp);
        }
    }

    /**
     * Zwraca ikonkę dla danego obiektu ze zbioru wczytanej konfiguracji.
     * 
     * @param obj
     *            - obiekt, dla którego próbujemy załadować ikonkę
     * @return ikonka lub null, jeżeli jej nie zarejestrowano
     */
    public Image getImage(Object obj) {
        if (obj == null || registryEntries == null) return null;
        for (RegistryEntry re : registryEntries) {
            // The first entry with the exact class wins; the result is null when that entry has no
            // icon.
            if (re.getClazz() == obj.getClass()) { return re.getIcon(); }
        }
        return null;
    }

    /**
     * Zwraca akcję otwierającą edytor dla danego obiektu, jeżeli taka istnieje.
     * 
     * @param obj
     *            - obiekt, dla którego próbujemy wywołać edytor
     * @return akcja otwierająca lub null
     */
    public Action getOpenAction(Object obj) {
        if (obj == null || registryEntries == null) return null;
        for (RegistryEntry re : registryEntries) {
            // Delegates to the matching entry, so each call builds a fresh action, or returns null
            // if creating it failed.
            if (re.getClazz() == obj.getClass()) { return re.getOpenAction(); }
        }
        return null;
    }
}
