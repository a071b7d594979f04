/*
 * A modal dialog for browsing a location tree rooted at a given location, choosing one location,
 * and optionally adding, renaming or deleting locations from a toolbar, a context menu or the
 * keyboard. The constructor reads add, modify and delete permissions once from the session's login
 * manager. createDialogArea builds the tree, then makeActions creates one set of actions that both
 * the toolbar and the popup menu share. The tree's selection listener enables each action from the
 * selected location's type and those permission flags. Each action saves through the location DAO
 * and then refreshes the tree, and OK closes the dialog only for a selection whose type passes
 * allowedTypes.
 */
package com.seldafen.platform3000.rcp.toolkit.dialogs;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MLocationTree;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

public class LocationSelectDialog extends TitleAreaDialog {

	private MLocationTree viewer;
	private Location rootLocation;
	/**
	 * Current choice, shared by the selection listener, every action, okPressed and getLocation. A
	 * value stored by setLocation before the dialog area exists is applied when the tree is built.
	 */
	private Location selectedLocation;
	/**
	 * A null value accepts a location of any type in isSelectionValid.
	 */
	private LocationType[] allowedTypes = null;
	private ToolBar toolbar;
	private ToolBarManager toolbarManager;
	protected Action edit;
	private Action add_neighborhood;
	private Action add_locality;
	private Action add_comunity;
	private Action add_town;
	private Action add_quarter;
	private Action delete;
	private MenuManager popup;
	/**
	 * Permission flags, read once in the constructor and then combined with the selected
	 * location's type whenever the selection changes.
	 */
	private boolean canAdd;
	private boolean canModify;
	private boolean canDelete;

	public LocationSelectDialog(Shell parentShell, Location root) {
		super(parentShell);

		this.rootLocation = root;

		// Each permission is checked on its own, and an AuthorizationException counts as denied,
		// so the dialog still opens with that action disabled.
		try {
			canAdd = Platform5000.getSession().getLoginManager().canActivity(ActivityList.LOCATION_ADD, null);
		} catch (AuthorizationException e) {
			canAdd = false;
		}

		try {
			canModify = Platform5000.getSession().getLoginManager().canActivity(ActivityList.LOCATION_MODIFY, null);
		} catch (AuthorizationException e) {
			canModify = false;
		}

		try {
			canDelete = Platform5000.getSession().getLoginManager().canActivity(ActivityList.LOCATION_DELETE, null);
		} catch (AuthorizationException e) {
			canDelete = false;
		}

	}

	/**
	 * Fixed 500 by 500 size, whatever the content.
	 */
	protected Point getInitialSize() {
		return new Point(500, 500);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Lokalizacja");
	}

	@Override
	public void create() {
		super.create();
		setTitle("Wybierz lokalizację");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/location_title.png"));
	}

	

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite temp = (Composite) super.createDialogArea(parent);
		GridData gd = new GridData(GridData.FILL_BOTH);
		Composite client = new Composite(temp, SWT.NONE);
		client.setLayoutData(gd);
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.verticalSpacing = 5;
		client.setLayout(gl);

		// When the client is not connected, no tree, toolbar or actions are created and viewer
		// stays null; the tab-list step below and setLocation both guard against that.
		if (Platform5000UI.getDefault().isConnected()) {
			createToolbar(client);
			viewer = new MLocationTree(client, rootLocation, SWT.BORDER);
			viewer.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			// A location given through setLocation before the area was built takes priority.
			// Otherwise the application's default location is shown, unless it equals the DAO's
			// root location.
			if(selectedLocation!=null) {
				viewer.setLocation(selectedLocation);
			}else {
				Location defalutLocation = Platform5000UI.getDefault().getDefalutLocation();
				if(defalutLocation!=null && !defalutLocation.equals(Platform5000UI.getDefault().getLocationDAO().getRootLocation())) {
					viewer.setLocation(defalutLocation);
				}
			}
			
			
			viewer.addSelectionChangedListener(new ISelectionChangedListener() {

				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					selectedLocation = viewer.getLocation();

					// With no selection the method stops after clearing selectedLocation, leaving
					// each action's enabled flag as it was.
					if (selectedLocation == null) {
						return;
					}

					// The listener is registered before makeActions runs, so an event arriving
					// before the actions exist must not touch them; all seven actions are created
					// together, so checking three is enough.
					if (add_neighborhood == null || edit == null || delete == null) {
						return;
					}

					// Canonical locations can be neither edited nor deleted. For example, with
					// canAdd set and a TOWN selected, add_neighborhood and add_quarter become
					// enabled while add_town, add_comunity and add_locality stay disabled.
					edit.setEnabled(!selectedLocation.isCanonical() && canModify);
					delete.setEnabled(!selectedLocation.isCanonical() && canDelete);
					add_neighborhood.setEnabled((selectedLocation.getType().equals(LocationType.TOWN)
							|| selectedLocation.getType().equals(LocationType.QUARTER)
							|| selectedLocation.getType().equals(LocationType.LOCALITY)) && canAdd);
					
					add_locality.setEnabled(canAddLocality());
					add_town.setEnabled(canAddTown());
					add_comunity.setEnabled(canAddComunity());
					add_quarter.setEnabled(canAddQuarter());
							

				}
			});

			// A double-click goes through okPressed, so the same null and type checks apply as for
			// the OK button.
			viewer.addDoubleClickListener(new IDoubleClickListener() {

				@Override
				public void doubleClick(DoubleClickEvent event) {
					okPressed();
				}
			});

			viewer.getTree().addKeyListener(new KeyListener() {

				@Override
				public void keyReleased(KeyEvent e) {
				}

				@Override
				public void keyPressed(KeyEvent e) {
					// Insert adds a neighborhood, Delete removes, and F2 edits. Each key does
					// something only when its action is currently enabled, so the keyboard follows
					// the same rules as the toolbar.
					switch(e.keyCode) {
					case SWT.INSERT:
						if(add_neighborhood.isEnabled()) {
							add_neighborhood.run();
						}
						break;
					case SWT.DEL:
						if(delete.isEnabled()) {
							delete.run();
						}
						break;
					case SWT.F2:
						if(edit.isEnabled()) {
							edit.run();
						}
					}
				}
			});

			// The actions must exist before the managers are filled. The same Action instances go
			// into both the toolbar and the popup menu, so one setEnabled call updates both.
			makeActions();
			toolbarManager = new ToolBarManager(toolbar);
			popup = new MenuManager();
			fillToolbar(toolbarManager);
			fillPopupMenu(popup);
			popup.update(true);
			toolbarManager.update(true);
			viewer.getTree().setMenu(popup.createContextMenu(viewer.getTree()));
		}
		
		if (viewer != null) {
			// Tab moves from the tree to the toolbar.
			client.setTabList(new Control[]{viewer.getLayoutControl(),toolbar});
		}
		

		return client;
	}

	protected void createToolbar(Composite parent) {
		toolbar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
	}

	protected void makeActions() {

		IInputValidator locationValidator = new IInputValidator() {

			@Override
			public String isValid(String newText) {
				// Returning null marks the text as valid. The name is trimmed first, so "  ab "
				// becomes "ab", whose length of 2 is under 3 and is rejected, while "Łódź" has a
				// length of 4 and passes.
				return newText.trim().length() >= 3 ? null : "Musisz podać nazwę lokalizacji";
			}
		};

		edit = new Action("&edytuj", SWT.NONE) {

			@Override
			public void run() {

				if (selectedLocation == null)
					return;

				// Commune types are edited in NewComunityDialog, where both the name and the
				// commune type can change. Any other type only gets a rename through an
				// InputDialog.
				if (selectedLocation.getType().equals(LocationType.COMMUNE_MIXED)
						|| selectedLocation.getType().equals(LocationType.COMMUNE_TOWN)
						|| selectedLocation.getType().equals(LocationType.COMMUNE_VILLAGE)) {

					NewComunityDialog dialog = new NewComunityDialog(getShell(), locationValidator, true);
					dialog.setComunity(selectedLocation.getName());
					dialog.setLocationType(selectedLocation.getType());
					if (dialog.open() == Dialog.OK) {
						// The location object is changed before putLocation so the DAO stores the
						// new values, and the old values are kept so they can be restored if
						// saving fails.
						String oldName = selectedLocation.getName();
						LocationType oldType = selectedLocation.getType();
						selectedLocation.setName(dialog.getComunity());
						selectedLocation.setType(dialog.getLocationType());

						try {
							Platform5000UI.getDefault().getLocationDAO().putLocation(selectedLocation);
							Display.getDefault().syncExec(new Runnable() {

								@Override
								public void run() {
									// Refreshing the parent as well as the whole tree makes the
									// renamed node show its new label in place.
									viewer.refresh(true);
									viewer.refresh(selectedLocation.getParent(), true);
								}
							});
						} catch (PlatformException e) {
							MessageDialog.openError(getParentShell(), "Błąd",
									"Błąd dodawania lokalizacji - " + e.getMessage());
							// On a failed save the old name and type are put back, so the in-memory
							// location matches the stored one.
							selectedLocation.setName(oldName);
							selectedLocation.setType(oldType);
						}

					}

					

				} else {
					InputDialog dialog = new InputDialog(getShell(), "Edytuj lokalizację", "Nazwa lokalizacji", selectedLocation.getName(),
							locationValidator);
					if (dialog.open() == Dialog.OK) {
						String oldName = selectedLocation.getName();
						selectedLocation.setName(dialog.getValue());

						try {
							Platform5000UI.getDefault().getLocationDAO().putLocation(selectedLocation);
							Display.getDefault().asyncExec(new Runnable() {

								@Override
								public void run() {
									viewer.refresh(true);
									viewer.refresh(selectedLocation.getParent(), true);
								}
							});
						} catch (PlatformException e) {
							MessageDialog.openError(getParentShell(), "Błąd",
									"Błąd edycji lokalizacji - " + e.getMessage());
							selectedLocation.setName(oldName);
						}
					}

				}

				// re-attach the children to the edited instance
				List<Location> byParent = Platform5000UI.getDefault().getLocationDAO().getLocationByParent(selectedLocation);
				// This loop runs whether the edit dialog was confirmed, cancelled or failed to
				// save. Each child the DAO returns for selectedLocation then refers to that same
				// instance.
				for(Iterator<Location> i = byParent.iterator();i.hasNext();) {
					i.next().setParent(selectedLocation);
				}
				
			}
		};
		edit.setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/edit.png"));
		edit.setEnabled(false);
		
		add_neighborhood = new Action("&dodaj okolicę", SWT.NONE) {

			@Override
			public void run() {

				String title = "Dodaj nową okolicę";

				if (selectedLocation == null)
					return;

				InputDialog dialog = new InputDialog(getShell(), "Dodaj lokalizację", title, "", locationValidator);
				if (dialog.open() == Dialog.OK) {
					// The new node is built under the current selection with the entered name and
					// is saved before the tree is refreshed. A save failure only shows an error
					// and adds nothing to the tree.
					final Location newLocation = new Location(0, LocationType.NEIGHBORHOOD, selectedLocation,
							dialog.getValue());
					try {
						Platform5000UI.getDefault().getLocationDAO().putLocation(newLocation);
						Display.getDefault().syncExec(new Runnable() {

							@Override
							public void run() {
								viewer.refresh(true);
								viewer.refresh(newLocation.getParent(), true);
							}
						});
					} catch (PlatformException e) {
						MessageDialog.openError(getParentShell(), "Błąd",
								"Błąd dodawania lokalizacji - " + e.getMessage());
					}

				}

			}
		};
		add_neighborhood.setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/add.png"));
		add_neighborhood.setEnabled(false);
		
		add_quarter = new Action("&dodaj dzielnicę", SWT.NONE) {

			@Override
			public void run() {


				if (selectedLocation == null)
					return;

				InputDialog dialog = new InputDialog(getShell(), "Dodaj lokalizację", "Dodaj nową dzielnicę", "", locationValidator);
				if (dialog.open() == Dialog.OK) {
					final Location newLocation = new Location(0, LocationType.QUARTER, selectedLocation,
							dialog.getValue());
					try {
						Platform5000UI.getDefault().getLocationDAO().putLocation(newLocation);
						Display.getDefault().syncExec(new Runnable() {

							@Override
							public void run() {
								viewer.refresh(true);
								viewer.refresh(newLocation.getParent(), true);
							}
						});
					} catch (PlatformException e) {
						MessageDialog.openError(getParentShell(), "Błąd",
								"Błąd dodawania lokalizacji - " + e.getMessage());
					}

				}

			}
		};
		add_quarter.setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/add.png"));
		add_quarter.setEnabled(false);
		
		add_locality = new Action("&dodaj miejscowość", SWT.NONE) {

			@Override
			public void run() {
				
				if(selectedLocation==null) 
					return;
				
				String title = "Dodaj nową miejscowość";
				
				InputDialog dialog = new InputDialog(getShell(), "Dodaj lokalizację",title, "", locationValidator);
				
				if(dialog.open()==Dialog.OK)
				{
					// canAddLocality is checked again after the name has been entered. If it
					// fails, the name is dropped and nothing is saved.
					if(!canAddLocality()) {
						return;
					}
					final Location newLocation = new Location(0, LocationType.LOCALITY, selectedLocation,dialog.getValue());
					try {
						Platform5000UI.getDefault().getLocationDAO().putLocation(newLocation);
						Display.getDefault().syncExec(new Runnable() {
							
							@Override
							public void run() {
								viewer.refresh(true);
								viewer.refresh(newLocation.getParent(), true);
								
							
							}
						});
					} catch (PlatformException e) {
						MessageDialog.openError(getParentShell(), "Błąd", "Błąd dodawania lokalizacji - " + e.getMessage());
					}
					
				}
			}
		};
		add_locality.setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/add_orange.png"));
		add_locality.setEnabled(false);

		add_town = new Action("&dodaj miasto", SWT.NONE) {

			@Override
			public void run() {
				
				if(selectedLocation==null) 
					return;
				
				String title = "Dodaj nowe miasto";
				
				InputDialog dialog = new InputDialog(getShell(), "Dodaj lokalizację",title, "", locationValidator);
				
				if(dialog.open()==Dialog.OK)
				{
					// Same recheck as for localities: towns may only be added under a DISTRICT
					// while canAdd holds.
					if(!canAddTown()) {
						return;
					}
					final Location newLocation = new Location(0, LocationType.TOWN, selectedLocation,dialog.getValue());
					try {
						Platform5000UI.getDefault().getLocationDAO().putLocation(newLocation);
						Display.getDefault().syncExec(new Runnable() {
							
							@Override
							public void run() {
								viewer.refresh(true);
								viewer.refresh(newLocation.getParent(), true);
								
							
							}
						});
					} catch (PlatformException e) {
						MessageDialog.openError(getParentShell(), "Błąd", "Błąd dodawania lokalizacji - " + e.getMessage());
					}
					
				}
			}
		};
		add_town.setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/add_red.png"));
		add_town.setEnabled(false);

		add_comunity = new Action("&dodaj gminę", SWT.NONE) {

			@Override
			public void run() {

				if (selectedLocation == null)
					return;

				
				NewComunityDialog dialog = new NewComunityDialog(getShell(), locationValidator);
				if (dialog.open() == Dialog.OK) {
					
					if (!canAddComunity()) {
						return;
					}

					// Unlike the other add actions, the type of the new commune comes from the
					// dialog's choice rather than from a fixed constant.
					final Location newLocation = new Location(0, dialog.getLocationType(), selectedLocation,
							dialog.getComunity());
					try {
						Platform5000UI.getDefault().getLocationDAO().putLocation(newLocation);
						Display.getDefault().syncExec(new Runnable() {

							@Override
							public void run() {
								viewer.refresh(true);
								viewer.refresh(newLocation.getParent(), true);

							}
						});
					} catch (PlatformException e) {
						MessageDialog.openError(getParentShell(), "Błąd",
								"Błąd dodawania lokalizacji - " + e.getMessage());
					}

				}

			}
		};
		add_comunity.setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/add_blue.png"));
		add_comunity.setEnabled(false);

		delete = new Action("usuń", SWT.NONE) {

			@Override
			public void run() {
				if (selectedLocation == null)
					return;

				// Nothing is removed unless the user confirms. The prompt shows the location
				// through its toString.
				boolean confirm = MessageDialog.openConfirm(getParentShell(), "Usuń lokalizację",
						"Jesteś pewien, że chcesz usunąć " + selectedLocation + "?");
				if (confirm) {
					try {
						Platform5000UI.getDefault().getLocationDAO().removeLocation(selectedLocation);
						// The removed location is no longer a selection OK could return.
						selectedLocation = null;
						Display.getDefault().asyncExec(new Runnable() {

							@Override
							public void run() {
								// After a delete only the whole tree is refreshed, because the
								// removed node no longer has a place to refresh.
								viewer.refresh(true);
							}
						});
					} catch (PlatformException e) {
						MessageDialog.openError(getParentShell(), "Błąd",
								"Błąd usuwania lokalizacji - " + e.getMessage());
					}
				}

			}
		};
		delete.setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/delete.png"));
		delete.setEnabled(false);

	}

	/**
	 * Toolbar order: town, commune, locality, quarter, neighborhood, edit, delete. fillPopupMenu
	 * uses the same order so both controls list the actions alike.
	 */
	protected void fillToolbar(ToolBarManager manager) {
		manager.add(add_town);
		manager.add(add_comunity);
		manager.add(add_locality);
		manager.add(add_quarter);
		manager.add(add_neighborhood);
		manager.add(edit);
		manager.add(delete);
	}

	protected void fillPopupMenu(MenuManager manager) {
		manager.add(add_town);
		manager.add(add_comunity);
		manager.add(add_locality);
		manager.add(add_quarter);
		manager.add(add_neighborhood);
		manager.add(edit);
		manager.add(delete);
	}

	

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}
	
	@Override
	protected void okPressed() {
		// The dialog closes only for a non-null selection that isSelectionValid accepts. For
		// example, with allowedTypes equal to LOCALITY_TYPES and a DISTRICT selected, a warning
		// appears and the dialog stays open. With any other allowedTypes, or with no selection, it
		// stays open silently.
		boolean valid = selectedLocation != null && isSelectionValid();
		if (selectedLocation != null && valid) {
			super.okPressed();
		} else if (selectedLocation != null && !valid && Arrays.equals(allowedTypes, LocationType.LOCALITY_TYPES)) {
			setMessage("Wybierz miejscowość!",IMessageProvider.WARNING);
		}
		
		
	}

	/**
	 * Call this before the user presses OK. Passing null removes the type restriction.
	 */
	public void setAllowedTypes(LocationType[] allowedTypes) {
		this.allowedTypes = allowedTypes;
	}

	
	/**
	 * The caller must ensure selectedLocation is non-null, because its type is read here. This is
	 * a linear scan that accepts on the first matching type.
	 */
	protected boolean isSelectionValid() {
		if(allowedTypes==null)
			return true;
		
		for(int i=0;i<allowedTypes.length;i++)
			if(allowedTypes[i].equals(selectedLocation.getType()))
				return true;
		
		return false;
	}
	

	/**
	 * After OK this is the validated choice. Cancel does not clear the field, so after Cancel it
	 * holds whatever was last selected.
	 */
	public Location getLocation() {
		return selectedLocation;
	}

	/**
	 * Works both before and after the dialog area is created: the value is always stored, and the
	 * tree selection moves only when a live, undisposed tree exists.
	 */
	public void setLocation(Location location) {
		this.selectedLocation = location;
		if(viewer!=null && !viewer.getTree().isDisposed())
			viewer.setLocation(location);
		
	}
	
	/**
	 * Localities may be added only under the three commune types, and only with the add
	 * permission. selectedLocation must be non-null.
	 */
	private boolean canAddLocality() {
		
		if(canAdd && (selectedLocation.getType().equals(LocationType.COMMUNE_TOWN) || selectedLocation.getType().equals(LocationType.COMMUNE_MIXED) || selectedLocation.getType().equals(LocationType.COMMUNE_VILLAGE)))
			return true;
		
		return false;
	}
	
	/**
	 * Towns may be added only under a DISTRICT, and only with the add permission.
	 */
	private boolean canAddTown() {
		if(canAdd && selectedLocation.getType().equals(LocationType.DISTRICT))
			return true;
		return false;
	}
	

	/**
	 * Communes follow the same rule as towns: a DISTRICT parent plus the add permission.
	 */
	private boolean canAddComunity() {
		if(canAdd && selectedLocation.getType().equals(LocationType.DISTRICT))
			return true;
		return false;
	}
	
	/**
	 * Quarters may be added under a TOWN or a LOCALITY, the same parents that also allow
	 * neighborhoods, apart from QUARTER.
	 */
	private boolean canAddQuarter() {
		if(canAdd && (selectedLocation.getType().equals(LocationType.TOWN) || selectedLocation.getType().equals(LocationType.LOCALITY)))
			return true;
		return false;
	}
	

}
