/*
 * Provides a tab folder whose tab contents are built only when a tab is first selected. Each tab
 * holds an IViewPart that is recorded in one map, while a second map with the same keys records
 * whether that part's controls exist yet. Selection events, both setSelection overrides and
 * resizing all lead to createItem or to the same min-size calculation. On first use, createItem
 * wraps the part in a scrolled two-column composite. Disposal first disposes the editor tabs of
 * parts that were actually built, then drops the maps.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IViewPart;

/**
 * Folder zakładek, których zawartość jest tworzona dopiero przy pierwszym
 * wybraniu zakładki. Jest to lekka modyfikacja obiektu
 * <code>CTabFolder</code>. W zakładkach muszą być umieszczane interfejsy
 * (<code>IViewPart</code>) dodawane poprzez metodę
 * <code>createTabItem</code>.
 * 
 */
public class MLazyTabFolder extends CTabFolder implements SelectionListener,
        ControlListener {

    /**
     * Mapa zakładek i umieszczonych w nich interfejsów
     * <code>IViewPart</code>.
     */
    private Map<CTabItem, IViewPart> lazyTabItems = new HashMap<CTabItem, IViewPart>();

    /**
     * Mapa przechowująca informację, czy zakładka została załadowana
     */
    private Map<CTabItem, Boolean>   lazyTabsCreated    = new HashMap<CTabItem, Boolean>();

    /**
     * Tworzy lazy folder zakładek
     * 
     * @param parent
     */
    public MLazyTabFolder(Composite parent) {
        super(parent, SWT.TOP);
        init();
    }

    /**
     * Tworzy lazy folder zakładek
     * 
     * @param parent
     * @param style
     */
    public MLazyTabFolder(Composite parent, int style) {
        // SWT.TOP is always added, so tabs sit at the top whatever style the caller passes.
        super(parent, style | SWT.TOP);
        init();
    }

    private void init() {
        // The folder listens to itself, so user selection reaches widgetSelected and size changes
        // reach controlResized.
        addSelectionListener(this);
        addControlListener(this);
    }

    /**
     * Tworzy zakładkę, której zawartość zostanie utworzona przy pierwszym
     * wybraniu.
     * 
     * @param text
     * @param image
     * @param part
     * @return utworzona zakładka
     */
    public CTabItem createTabItem(String text, Image image, IViewPart part) {
        // Only the tab header is created here; the part's controls are built later by createItem.
        CTabItem newTabItem = new CTabItem(this, SWT.NONE);
        newTabItem.setText(text);
        newTabItem.setImage(image);
        this.lazyTabItems.put(newTabItem, part);
        // The false flag marks the part as registered but not yet built; createItem requires this
        // flag before building.
        this.lazyTabsCreated.put(newTabItem, new Boolean(false));
        return newTabItem;
    }

    /**
     * Sprawdza czy interfejs został utworzony
     * 
     * @param part
     * @return
     */
    public boolean isPartCreated(IViewPart part) {
        // Linear scan over all tabs, comparing parts with equals; the part must also be flagged as
        // built.
        for (CTabItem tab : lazyTabItems.keySet()) {
            if (lazyTabItems.get(tab).equals(part)
                    && (lazyTabsCreated.get(tab) != null && lazyTabsCreated.get(
                            tab).booleanValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pobiera interfejs utworzony w <code>item</code>.
     * 
     * @param item
     * @return
     */
    public IViewPart getPart(CTabItem item) {
        // Returns null for an unknown item and for a part that is registered but not yet built.
        if (lazyTabItems.get(item) != null
                && lazyTabsCreated.get(item).booleanValue()) {
            return lazyTabItems.get(item);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e) {
        if (e.item instanceof CTabItem) {
            CTabItem item = (CTabItem) e.item;
            createItem(item);
        }
    }

    /**
     * Tworzy zawartość zakładki, jeśli jeszcze nie istnieje; w przeciwnym
     * razie przelicza minimalny rozmiar jej zawartości.
     */
    public void createItem(CTabItem item) {

        // Builds only when the item is registered, not yet flagged as built, and still has no
        // control; every other call falls through to recomputing the min size.
        if (lazyTabsCreated.containsKey(item)
                && !lazyTabsCreated.get(item).booleanValue()
                && item.getControl() == null) {

            // The folder layout is set again on every build.
            this.setLayout(new FillLayout());

            final ScrolledComposite scrolled = new ScrolledComposite(this,
                    SWT.H_SCROLL | SWT.V_SCROLL);
            scrolled.setExpandHorizontal(true);
            scrolled.setExpandVertical(true);
            // Each build gets a fresh toolkit from getToolkit.
            Composite parent = getToolkit().createComposite(scrolled);
            // Two equal columns; the error label below spans both.
            parent.setLayout(new GridLayout(2, true));
            scrolled.setContent(parent);

            try {
                IViewPart part = lazyTabItems.get(item);
                part.createPartControl(parent);
                parent.layout();

                // The min size is the larger of the natural size and the size for the visible area
                // minus the scroll bars. For example, a natural size of 500x200 and a constrained
                // size of 383x283 give 500x283, so only a horizontal scroll bar is needed.
                Point def = parent.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
                int w = getClientArea().width
                        - scrolled.getVerticalBar().getSize().x;
                int h = getClientArea().height
                        - scrolled.getHorizontalBar().getSize().y;
                Point comp = parent.computeSize(w, h, true);
                scrolled.setMinSize(Math.max(def.x, comp.x),
                        Math.max(def.y, comp.y));

                // The scrolled composite becomes the tab control only after the part has filled
                // it.
                item.setControl(scrolled);
                part.setFocus();

            } catch (Exception ex) {
                // On any failure the partly built children are removed and the tab shows a label
                // with the message and stack trace instead.
                ex.printStackTrace();
                StringBuffer em = new StringBuffer();
                em.append("Nie mogę utworzyć zakładki: " + ex.getMessage());
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                ex.printStackTrace(new PrintStream(os));
                em.append(os.toString());

                for (Control c : parent.getChildren()) {
                    c.dispose();
                }

                Label errorLabel = new Label(parent, SWT.NONE);
                GridData gd = new GridData(GridData.FILL_BOTH);
                gd.horizontalSpan = 2;
                errorLabel.setText(em.toString());
                errorLabel.setLayoutData(gd);
                parent.layout();

                item.setControl(scrolled);
            }

            // The tab is flagged as built even after a failure, so the error label stays and later
            // selections do not try again.
            lazyTabsCreated.remove(item);
            lazyTabsCreated.put(item, new Boolean(true));

            // With no tab selected, the new tab is selected; the setSelection override then calls
            // createItem again, which takes the recompute branch.
            if (this.getSelection() == null) {
                this.setSelection(item);
            }

        } else {
            // For a tab that is already built, only the width is constrained, so the height
            // follows from content wrapped to the visible width minus the vertical bar.
            if (item != null && item.getControl() != null) {
                ScrolledComposite scrolled = (ScrolledComposite) item
                        .getControl();
                Composite content = (Composite) scrolled.getContent();
                int w = this.getClientArea().width
                        - scrolled.getVerticalBar().getSize().x;
                scrolled.setMinSize(content.computeSize(w, SWT.DEFAULT, true));
            }
        }
    }

    /**
     * @return nowa instancja <code>MFormToolkit</code>.
     */
    private MFormToolkit getToolkit() {
        // Display.getCurrent() returns a display only when called on its UI thread.
        return new MFormToolkit(Display.getCurrent());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        // A default selection (for example Enter) is handled the same as a normal selection.
        widgetSelected(e);
    }

    public Collection<IViewPart> getAllParts() {
        // HashMap.values() is a live view, so clearing it, as clearTabs does, empties
        // lazyTabItems.
        return lazyTabItems.values();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.ControlListener#controlMoved(org.eclipse.swt.events.ControlEvent)
     */
    public void controlMoved(ControlEvent e) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.ControlListener#controlResized(org.eclipse.swt.events.ControlEvent)
     */
    public void controlResized(ControlEvent e) {

        // Resize events can arrive while the folder is being torn down.
        if (this.isDisposed()) {
            return;
        }

        // Only the selected tab is resized; other tabs are resized when they are selected again
        // through createItem.
        if (this.getSelection() != null) {
            CTabItem item = this.getSelection();
            ScrolledComposite scrolled = (ScrolledComposite) item.getControl();
            Composite content = (Composite) scrolled.getContent();
            int w = this.getClientArea().width
                    - scrolled.getVerticalBar().getSize().x;
            scrolled.setMinSize(content.computeSize(w, SWT.DEFAULT, true));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.custom.CTabFolder#setFocus()
     */
    @Override
    public boolean setFocus() {
        // Przerzucenie focusa do bieżącej zakładki
        if (lazyTabItems != null
                && getPart(this.getSelection()) != null) {
            // Focus goes to the part of the selected tab once it is built; otherwise the folder
            // takes focus itself.
            lazyTabItems.get(this.getSelection()).setFocus();
            return true;
        }
        return super.setFocus();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.custom.CTabFolder#setSelection(org.eclipse.swt.custom.CTabItem)
     */
    @Override
    public void setSelection(CTabItem item) {
        // A programmatic setSelection raises no SelectionEvent in SWT, so the override calls
        // createItem itself to build the content.
        super.setSelection(item);
        createItem(item);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.custom.CTabFolder#setSelection(int)
     */
    @Override
    public void setSelection(int index) {
        super.setSelection(index);
        createItem(getSelection());
    }

    @Override
    public Point computeSize(int wHint, int hHint) {
        return super.computeSize(wHint, hHint);
    }

    @Override
    public void dispose() {

        // Only TabViewPart parts that were built own an IEditorTab that needs disposing; this has
        // to happen before the maps are cleared or nulled.
        for (IViewPart vp : getAllParts()) {
            if (vp instanceof TabViewPart && isPartCreated(vp)) {
                IEditorTab tab = ((TabViewPart) vp).getTab();
                tab.dispose();
            }
        }

        clearTabs();
        // After disposal the maps are null; setFocus checks lazyTabItems for null for this reason.
        lazyTabItems = null;
        lazyTabsCreated = null;

        super.dispose();
    }

    /**
     * Czyszczenie wszystkich zakładek
     */
    public void clearTabs() {
        // Empties lazyTabItems through its values view; lazyTabsCreated and the CTabItems stay as
        // they are.
        getAllParts().clear();
    }
}
