/*
 * A tree viewer of locations, wrapped in its own composite with a search text and a clear button
 * placed above the tree. The tree's input is a LocationNode built from a root Location, which is
 * the DAO's root unless a root is passed. selectedLocation follows the viewer selection. When it
 * is set from outside, getPath maps it to nodes and expandPath opens and selects them. Typing at
 * least three characters, or clearing the field, starts or refreshes a LocationSearchThread; the
 * clear button calls searchLocation itself. searchLocation swaps the viewer filters on the UI
 * thread and then re-checks the locations that were checked. Callers lay out the wrapper through
 * getLayoutControl or setLayoutData, not the tree itself.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.tree.ITreeNode;
import com.seldafen.platform3000.rcp.toolkit.tree.MTreeViewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 
 * Kontrolka prezentująca drzewo miejsc
 * 
 */
public class MLocationTree extends MTreeViewer {

	private LocationNode rootNode = null;
	/**
	 * The initializer runs before every constructor body and queries the DAO even when a root is
	 * passed; those constructors then overwrite it.
	 */
	private Location rootLocation = Platform5000UI.getDefault().getLocationDAO().getRootLocation();
	protected Location selectedLocation = null;
	private LocationType[] allowedTypes;
	private Composite reparent;
	private Text searchLocationField;
	protected LocationSearchThread searchThread;
	private int style = SWT.NONE;

	/**
	 * 
	 * Konstruktor kontrolki MLocationTree
	 * 
	 * @param parent
	 * @param style
	 */
	public MLocationTree(Composite parent, int style) {
		// The tree is built inside a fresh composite, so in init getTree().getParent() is this
		// private wrapper and not the caller's parent.
		super(new Composite(parent, SWT.NONE), style);
		rootLocation = Platform5000UI.getDefault().getLocationDAO().getRootLocation();
		this.style = style;
		init();
	}

	/**
	 * 
	 * Konstruktor kontrolki MLocationTree
	 * 
	 * @param parent
	 * @param root
	 */
	public MLocationTree(Composite parent, Location root) {
		super(new Composite(parent, SWT.NONE), SWT.NONE);
		this.rootLocation = root;
		this.style = SWT.NONE;
		init();
	}

	/**
	 * 
	 * Konstruktor kontrolki MLocationTree
	 * 
	 * @param parent
	 * @param root
	 * @param style
	 */
	public MLocationTree(Composite parent, Location root, int style) {
		super(new Composite(parent, SWT.NONE), style);
		this.rootLocation = root;
		this.style = style;
		init();
	}

	private void init() {

		// rodzic drzewa dostaje grid layout o 2 kolumnach:
		// pole wyszukiwania i obok przycisk czyszczenia
		reparent = getTree().getParent();
		reparent.setLayout(GridLayoutFactory.fillDefaults().margins(3, 3)
			.numColumns(2).create());

		// Only the SWT.BORDER bit of the style reaches the search field.
		searchLocationField = new Text(reparent, style
			& SWT.BORDER);

		Button clearbtn = new Button(reparent, SWT.PUSH);
		clearbtn.setImage(Platform5000UI.createImage(clearbtn, "images/cancel.png"));
		clearbtn.setToolTipText("Wyczyść wyszukiwanie");
		clearbtn.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        searchLocationField.setText("");
        // With empty text, searchLocation removes all filters and adds none, so the whole tree
        // shows again before checked items are restored.
        searchLocation();
      }
		});

		searchLocationField.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        // One or two characters do nothing; for example "Wa" is ignored, "War" triggers a search
        // and an empty text restores the tree.
        if (searchLocationField.getText().length() == 0
          || searchLocationField.getText().length() >= 3) {
          if (searchThread != null && searchThread.isAlive()) {
            if (searchThread.isAlive()) {
              // A running thread is not restarted; only its counter field is set back to 5,
              // instead of starting a second thread.
              searchThread.counter = 5;
            }
          } else {
            searchThread = new LocationSearchThread(MLocationTree.this);
            searchThread.start();
          }
        }

      }
		});

		// Ustawianie griddata
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
			searchLocationField);
		GridDataFactory.fillDefaults().grab(false, false)
			.applyTo(clearbtn);
		GridDataFactory.fillDefaults().span(2, 1).grab(true,
			true).applyTo(getTree());

		// The tree was created first, so without reordering it would sit in the top row; moving
		// the others above it gives field and button in row one, then the tree spanning both
		// columns.
		clearbtn.moveAbove(getTree());
		searchLocationField.moveAbove(clearbtn);

		// drzewo
		if (rootLocation == null) {
			// Covers the constructors that take a root and were given null.
			rootLocation = Platform5000UI.getDefault()
				.getLocationDAO().getRootLocation();
		}
		rootNode = new LocationNode(null, rootLocation);
		setInput(rootNode);
		// selectedLocation is still null during construction, so here expandPath returns at once.
		expandLocationPath();

		addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				// Selections whose first element is not a LocationNode, including an empty
				// selection, leave selectedLocation at its last value.
				if (((IStructuredSelection) event
					.getSelection()).getFirstElement() instanceof LocationNode) {
					LocationNode node = (LocationNode) ((IStructuredSelection) event
						.getSelection())
						.getFirstElement();

					selectedLocation = node.getLocation();
				}

			}
		});

	}

	/**
	 * @param location
	 * @return Metoda zwraca tablicę (LocationNode[]) ukazującą ścieżkę od
	 *         głównego korzenia drzewa do wybranego liścia.
	 */
	protected LocationNode[] getPath(Location location) {

		if (location == null)
			return null;
		
		// pobieranie miejsc drzewa w dół do rodzica
		List<Location> locationPatch = new ArrayList<Location>();
		// Collects the location first and then each ancestor through getParent, so index 0 is the
		// location itself and the last entry is the topmost ancestor.
		Location parLocation = location;
		while (parLocation != null) {
			locationPatch.add(parLocation);
			parLocation = parLocation.getParent();
		}

		int pathSize = locationPatch.size();

		if (pathSize == 0)
			return new LocationNode[0];

		LocationNode[] nodes = new LocationNode[pathSize];
		LocationNode r = rootNode;
		// Slot 0 starts as the root node and is overwritten if the topmost location is found among
		// the root's children.
		nodes[0] = r;
			
		if (r == null)
			return new LocationNode[0];

		// Walks top-down, matching by LocationNode equality; for root R above A above B, the list
		// is [B, A, R] and R is not among R's children, so slot 0 keeps R, then A and B fill slots
		// 1 and 2. An unmatched level leaves its slot null and r unchanged, so the next level is
		// looked up under the last matched node.
		for (int i=pathSize-1;i>=0;i--) {
			Location l = locationPatch.get(i);
			int idx = r.getChildren().indexOf(
				new LocationNode(l));
			if (idx >= 0) {
				r = (LocationNode) r.getChildren().get(idx);
				nodes[pathSize - i - 1] = r;
			}
		}
		return nodes;
	}

	/**
	 * Metoda rozwijająca drzewo na ścieżce wybranego miejsca
	 */
	protected void expandLocationPath() {
		expandPath(selectedLocation);
	}

	/**
	 * Metoda rozwijająca drzewo
	 * @param location
	 */
	public void expandPath(Location location) {

		if (location == null) return;
		
		LocationNode[] nodes = getPath(location);

		// expand controls tree
		for (int i = 0; i < nodes.length - 1; i++) {
			if (nodes[i] == null)
				continue;
			setExpandedState(nodes[i], true);
		}

		// select last node in patch
		if (nodes.length > 0 && nodes[nodes.length - 1] != null) {
			LocationNode n = nodes[nodes.length - 1];
			// Passing true scrolls the node into view, and the resulting selection event updates
			// selectedLocation through the listener in init.
			setSelection(new StructuredSelection(n), true);
		}
	}

	/**
	 * @param allowedTypes
	 */
	public void setAllowedTypes(LocationType[] allowedTypes) {
		this.allowedTypes = allowedTypes;
	}
	
	/**
	 * @return boolean badanie poprawności wybranego miejsca
	 */
	protected boolean isSelectionValid() {
		// Null allows any type; an empty array allows none.
		if (allowedTypes == null) return true;
		
		for (int i=0; i<allowedTypes.length; i++) {
			if (allowedTypes[i].equals(selectedLocation.getType())) return true;
		}
		
		return false;
	}
	
	/**
	 * @return miejsce wybrane w drzewie
	 */
	public Location getLocation() {
		return selectedLocation;
	}
	
	/**
	 * @param location ustawiamy miejsce wybrane w drzewie
	 */
	public void setLocation(Location location) {
		selectedLocation = location;
		expandLocationPath();
	}
	
	/**
	 * @return lista miejsc zaznaczonych w drzewie
	 */
	public List<Location> getCheckedLocation() {
		List<Location> checked = new Vector<Location>();
		// Only checked elements that are Location instances are copied; any other element type is
		// skipped.
		List<Object> sel = super.getChecked();
		if (sel.size() > 0) {
			for (Object o: sel) 
				if (o instanceof Location) checked.add((Location) o);
		}
    return checked;
	}
	
	/**
   * Metoda zwracająca opakowane drzewo.
   * 
   * @return Composite reparent
   */
	public Control getLayoutControl() {
		return reparent;
	}
	
	/**
	 * @param location
	 * Metoda zaznaczająca podane miejsca w drzewie
	 */
	public void setCheckedLocation(List<Location> location) {
		// Existing checks are cleared first, so the list replaces the checked set rather than
		// adding to it.
		setNoneChecked();
	    for (Location l : location) {
	    	expandPath(l);
	    	LocationNode[] path = getPath(l);
	    	TreeItem items[] = getTree().getItems();											
	    	// Starts at 1 because slot 0 is normally the input node, whose children are the tree's
	    	// top-level items.
	    	for (int pidx=1;pidx<path.length;pidx++) {
	    		// A level getPath left unmatched (null) is skipped.
	    		if (path[pidx] == null) continue;
	    		Location pathLocation = path[pidx].getLocation();
	    		TreeItem found = null;
	    		for (int iidx=0;iidx<items.length && found == null;iidx++) {
	    			if (!(items[iidx].getData() instanceof LocationNode)) continue;
	    			LocationNode ln = (LocationNode) items[iidx].getData();
	    			if (ln.getLocation().equals(pathLocation)) found = items[iidx];
	    		}
	    		if (found != null) {
	    			items = found.getItems();
	    			// Each matched level only moves the search into its children; just the last
	    			// level is checked. An unmatched level keeps the same items, so the next level
	    			// is sought among them.
	    			if (pidx == path.length-1) setChecked(found, true);
	    		}
	    	}	      
	    }
	}
		
	/**
	 * @param gd
	 * 
	 * Ustawia dane layoutu kontenera obejmującego drzewo i pole wyszukiwania.
	 */
	public void setLayoutData(GridData gd) {
		// The wrapper, not the tree, is the child of the caller's composite, so the layout data
		// must go on it.
		reparent.setLayoutData(gd);
	}
	
	/**
	 * wyszukiwanie
	 */
	public void searchLocation() {
		// The body runs later on the UI thread, whichever thread calls searchLocation, because it
		// reads and changes widgets.
		Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        final String location = searchLocationField.getText();
        List<Location> checkedItems = new ArrayList<Location>();

        for (Object s : getChecked()) {
          // Casts every checked element to Location.
          checkedItems.add((Location) s);
        }

        // Every filter is removed, including any added outside this method.
        ViewerFilter[] filters = getFilters();
        for (int i = 0; i < filters.length; i++) {
          removeFilter(filters[i]);
        }

        // Shorter text leaves the tree unfiltered after the removal above.
        if (location != null && location.length() >= 3) {
          final List<Location> byName = Platform5000UI.getDefault()
            .getLocationDAO().getLocationByName(location);

          for (Location checked : checkedItems) {
            if (!byName.contains(checked)) {
              // Checked locations are added to the matches so they stay visible even when their
              // names do not match.
              byName.add(checked);
            }
          }

          for (Location l : byName) {
            expandPath(l);
          }

          addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement,
              Object element) {
              if (element instanceof ITreeNode
                && ((ITreeNode) element).getData() instanceof Location) {
                Location l = (Location) ((ITreeNode) element).getData();
                for (Location candidate : byName) {
                  // An element passes when its location equals any candidate or Location.contains
                  // reports that it contains one, so containers of a match stay visible as far as
                  // contains says so.
                  if (l.contains(candidate) || l.equals(candidate))
                    return true;
                }
              }
              return false;
            }
          });
          expandAll();
        }
        if (checkedItems != null && checkedItems.size() > 0) {
          // The check marks collected before the filter change are applied again through
          // setCheckedLocation.
          setCheckedLocation(checkedItems);
        }

      }
		});
	}
}
