/*
 * Builds and drives an editor tab that lists one property's photos in a checkable table and lets
 * the user add, edit, delete, reorder, watermark and download them through the remote photo
 * manager. createTabControl lays out a toolbar, a count label and the table, binds the columns and
 * drag and drop, then calls fillForm. fillForm loads the photo list on a background thread and
 * hands it to the table through the SWT display. The loaded list is kept in photoCache, which
 * isThumb, the reorder code and editImage read and update. Long work runs in Eclipse Jobs or under
 * a busy cursor, with dialogs and widget calls from those threads wrapped in Display.syncExec or
 * asyncExec. After an upload or delete, the photo counter cached on the property is adjusted and
 * the property list view is refreshed.
 */
package com.seldafen.agencja3000.common.ui.views.tabs;

import com.seldafen.agencja3000.common.ui.actions.PhotoWatermarkJob;
import com.seldafen.agencja3000.common.ui.dialogs.PhotoDetailsDialog;
import com.seldafen.agencja3000.common.ui.dialogs.PhotoWatermarkDialog;
import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.common.ui.handlers.ShowPropertyPhoto;
import com.seldafen.platform3000.model.Document;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyPhotoManager;
import com.seldafen.platform3000.model.utils.FileUtils;
import com.seldafen.platform3000.model.utils.NormUtils;
import com.seldafen.platform3000.model.utils.PhotoUtils;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ErrorDisplayDialog;
import com.seldafen.platform3000.rcp.toolkit.forms.MColumnSelector;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;
import com.seldafen.platform3000.rcp.toolkit.forms.RowStyleAdapter;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.JAI;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Formularz bindowanie listy, na ktorej prezentowane sa zdjecia oferty.
 */
public class PropertyPhotosTab implements IEditorTab {
	/** limit 20 zdjec dla Standard */
	private static final int PHOTO_LIMIT_STANDARD = 20;
	
	/** limit 10 zdjec dla Light */
	private static final int PHOTO_LIMIT_LIGHT = 10;
	
	/** Klasa do wysylania komunikatow */
    protected final Log log = LogFactory.getLog(getClass());
    
    /** Edytowana oferta */
    private Property property;
    
    /** Edytor, w ktorym prezentowany jest formularz */
    private IEditorView editor;
    
    /** Panel form */
    private Composite parent;
    
    /** Pasek przyciskow */
    private ToolBar toolbar;
    
    /** Podsumowanie liczby zdjec */
    private Label fSummary;
    
    /** Lista zdjec */
    private MTableViewer fPhotoList;
    
    /** cache listy zdjec */
    private List<Photo> photoCache = new ArrayList<Photo>();
    
    /** Watek odswiezajacy liste zdjec */
    private volatile Thread refreshThread;
    
    /** Kontrolka do zarzadzanie kolumnami */
    private MColumnSelector columnSelector;
    
    /** ID tabeli */
    private String tableID = "com.seldafen.agencja3000.property.photos.list";
    
    /**
     * Answer to the latest overwrite question in saveAllImages. It is a field because the confirm
     * dialog runs in a syncExec runnable that cannot assign a local of the job. It is reset to
     * true before each question.
     */
    private boolean overwriteFile = true;
    
    /**
     * SWT images created for thumbnail cells by the Miniatura column. They are held here so
     * dispose() can free them when the tab closes.
     */
    private List<Image> swtImages = new ArrayList<Image>();

    /** Bledy i ostrzezenia podczas dodawania zdjec */
	private List<String> errorList;
	/**
	 * Warnings of the current upload run. The result dialog opens when this list or errorList is
	 * non-empty, and both lists are recreated at the start of each upload job.
	 */
	private List<String> warrningList;
	
	/**
	 * Count of photos stored and checksum-verified in the current upload job. It is added to the
	 * property's photo count for the edition limit checks and, at the end, to the cached counter.
	 * It is reset to 0 when the job starts.
	 */
	private int uploaded = 0;
	
	/**
	 * Resize decision of the current upload job. It is null until the first oversized file is met,
	 * then holds the user's answer, or true when the confirmation is turned off in preferences.
	 * Later files of the same job reuse it.
	 */
	private Boolean confirmImageResize;

	/**
	 * Set by the retry button of the upload result dialog; while it is true the upload job walks
	 * the whole selected file list again.
	 */
	private boolean tryAgain = false;
    
    /** 
     * {@inheritDoc}
     */
    public void createTabControl(IEditorView editor, Composite parent) {
        // The property is read from the editor in the default locale; fillForm and the toolbar
        // actions read it through getProperty.
        property = (Property)editor.getObject(Platform5000UI.getDefaultLocale());
        
        this.editor = editor;
        this.parent = parent;
        
        // The FormLayout stacks three controls: the 22 px toolbar at the top, the summary label 5
        // px below it, and the table 5 px below the label, stretched to 10 px above the bottom
        // edge with 10 px side margins.
        FormLayout fl = new FormLayout();
        parent.setLayout(fl);

        // Toolbar
        FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
        data.height = 22;
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
		toolbar = new ToolBar(parent, SWT.FLAT);
		toolbar.setLayoutData(data);
		editor.getToolkit().adapt(toolbar);
		// Toolbar icons come from createImage in fillToolbar, so each item's image is released
		// here when the toolbar is disposed.
		toolbar.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				for (ToolItem ti : ((ToolBar) event.widget).getItems())
					if (ti.getImage() != null)
						ti.getImage().dispose();
			}
		});
		// In read-only mode fillToolbar leaves out the add, edit, delete, watermark and check-all
		// buttons and keeps save, save-all and refresh.
		fillToolbar(editor.isReadOnly());
        
		// podsumowanie
        fSummary = new Label(parent, SWT.LEFT | SWT.BOTTOM);
        data = new FormData();
		data.top = new FormAttachment(toolbar, 5);
        data.height = 22;
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        fSummary.setLayoutData(data);
        
        // Lista zdjęć
        fPhotoList = new MTableViewer(parent, SWT.FLAT | SWT.CHECK);
        // Sorting by column header is off; row order comes from the sorter set below, which
        // follows each photo's order value.
        fPhotoList.setAllowSorting(false);
        fPhotoList.setShowSortColumn(false);
        fPhotoList.getTable().setLinesVisible(false);
        data = new FormData();
		data.top = new FormAttachment(fSummary, 5);
        data.height = 200;
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -10);
        fPhotoList.getTable().setLayoutData(data);

        // Registering the table as selection provider lets workbench handlers see the selected
        // Photo, but only when the editor is a ViewPart.
        if (getEditor() instanceof ViewPart) {
        	ViewPart e = (ViewPart)getEditor();
        	e.getSite().setSelectionProvider(fPhotoList);
        }
        
        // mapowanie lista -> obiekt
        bindColumns();
                
        // mapowanie drag & drop (zmiana kolejnosci zdjec)
        if (!editor.isReadOnly()) {
        	// Reordering is wired only for editable properties, because finishing a drag writes
        	// the new order to the server.
        	bindDragAndDrop();
        }
        
        // The column selector is created after bindColumns so the table already has its columns
        // when the selector is attached.
        columnSelector = new MColumnSelector(tableID);
        columnSelector.setTable(getViewer().getTable());
        
        getViewer().setSorter(new ViewerSorter() {
        	// Sorts by Photo.getOrder ascending. For orders 20 and 10 it returns 10, so the photo
        	// with order 10 comes first; anything that is not a Photo compares as equal.
        	public int compare(Viewer viewer, Object e1, Object e2) {
        		if (e1 == null || !(e1 instanceof Photo) || e2 == null || !(e2 instanceof Photo)) {
        			return 0;
        		}
        		
        		Photo p1 = (Photo)e1;
        		Photo p2 = (Photo)e2;
        		
        		return p1.getOrder() - p2.getOrder();
        	};
        });
        
        parent.layout();
        getEditor().getToolkit().adapt(parent);
        
        // fillForm comes last because it needs the table, the bound columns and the column
        // selector created above.
        fillForm();
    }
    
    /**
     * Wypelnia formularz danymi
     */
    private void fillForm() {
    	// Column visibility is queued on the UI thread before the null checks, so it runs even
    	// when no property is loaded.
    	hideIdColumn();
    	
        if (getProperty() == null) return;
        
        if (fPhotoList == null) return;
        
        // A running refresh thread is interrupted before a new one starts; only the latest
        // thread publishes its result.
        if (refreshThread != null && refreshThread.isAlive()) {
        	refreshThread.interrupt();
        }
        
        refreshThread = new Thread("propertyPhotosListRefresh") {
        	public void run() {	
        		
        		// syncExec empties the list and shows the loading text before the slow fetch
        		// starts, so old rows are not shown while the refresh runs.
        		Display.getDefault().syncExec(new Runnable() {
        			public void run() {
        				fPhotoList.setInput(new ArrayList<Photo>());
        				fSummary.setText("ładowanie zdjęć");
        			}
        		});
        		
            	// getPropertyPhotos runs on this background thread because it calls the remote
            	// photo manager.
            	List<Photo> photos = getPropertyPhotos();
            	if (refreshThread != this) return;
            	photoCache = photos;
            	            	            	
            	// With a null or empty result the table is cleared, the summary shows the
            	// no-photos message and no thumbnails are fetched.
            	if (photoCache == null || photoCache.size() == 0) {
            		Display.getDefault().asyncExec(new Runnable() {
            			public void run() {
            				fPhotoList.setInput(new ArrayList<Photo>());
            				fSummary.setText("Brak zdjęć oferty.");
            			}
            		});
            		return;
            	}
            	
            	// pobiera miniatury dla wszystkich zdjec
            	for (Document photo : photoCache) {
					// Thumbnails are requested for each photo here, off the UI thread, before the
					// list is shown. The returned streams are not kept, and a failure for one
					// photo only prints its trace before the loop moves on.
					try {
						getPhotoManager().getThumbnail(photo.getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
                        	
            	Display.getDefault().asyncExec(new Runnable() {
            		public void run() {
            			// The table may have been disposed while the fetch ran, so it is checked
            			// before the list is published. Plural.get gets the count and three word
            			// forms, giving for example 1, 3 or 5 photos the matching form.
            			if (!fPhotoList.getTable().isDisposed()) {
            				fPhotoList.setInput(photoCache);
            				fPhotoList.getTable().forceFocus();
            				fSummary.setText(photoCache.size() + " " 
                					+ Plural.get(photoCache.size(), "zdjęcie", "zdjęcia", "zdjęć"));
            			}
            		}
            	});
            }
        };
        
        refreshThread.start();
    }

    /**
     * Wypelnia pasek przyciskow
     */
    private void fillToolbar(boolean readOnly) {
    	ToolItem item;
    	
        // Add, edit and delete are created only for editable properties and are followed by a
        // separator.
        if (!readOnly) {
            // Dodaj zdjęcie
	        item = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
	        item.setToolTipText("Dodaj zdjęcie");
	        item.setImage(Platform5000UI.getSharedImageDescriptor("images/photos_add.png").createImage());
	        item.addSelectionListener(new SelectionAdapter() { 
	        	public void widgetSelected(SelectionEvent e) {
	        		uploadImage();
	        	}
	        });
	        
	        // Edytuj zdjęcie
	        item = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
	        item.setToolTipText("Edytuj opis i opcję wysyłania do Internetu");
	        item.setImage(Platform5000UI.getSharedImageDescriptor("images/edit.png").createImage());
	        item.addSelectionListener(new SelectionAdapter() { 
	        	public void widgetSelected(SelectionEvent e) {
	        		editImage();
	        	}
	        });
	        
	        // Usuń zdjęcie
	        item = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
	        item.setToolTipText("Usuń zdjęcie");
	        item.setImage(Platform5000UI.getSharedImageDescriptor("images/delete.png").createImage());
	        item.addSelectionListener(new SelectionAdapter() { 
	        	public void widgetSelected(SelectionEvent e) {
	        		deleteImage();
	        	}
	        });
	        
	        new ToolItem(toolbar, SWT.SEPARATOR);
        }
        
		// Zapisz zdjęcie
        item = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		item.setToolTipText("Zapisz zdjęcie na lokalnym dysku twardym");
		item.setImage(Platform5000UI.getSharedImageDescriptor("images/save.png").createImage());
		item.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				saveImage();
			}
		});
		
		// Zapisz wszystkie zdjęcie
        item = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		item.setToolTipText("Zapisz wszystkie zdjęcie na lokalnym dysku twardym");
		item.setImage(Platform5000UI.getSharedImageDescriptor("images/save_all.png").createImage());
		item.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				saveAllImages();
			}
		});
		
    	// The watermark button needs the Pro edition and an editable property.
    	if (Platform5000UI.getDefault().isProInstalled() && !readOnly) {
            item = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
            item.setToolTipText("Dodaj znak wodny do zdjęć");
            item.setImage(Platform5000UI.getSharedImageDescriptor("images/photos.png").createImage());
            item.addSelectionListener(new SelectionAdapter() { 
            	public void widgetSelected(SelectionEvent e) {
            		applyWatermarkForExistingPhotos();
            	}
            });    		
    	}

        new ToolItem(toolbar, SWT.SEPARATOR);

		// Odśwież zdjęcia
        item = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		item.setToolTipText("Odśwież listę zdjęć");
		item.setImage(Platform5000UI.getSharedImageDescriptor("images/refresh.png").createImage());
		item.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				fillForm();
			}
		});
		
		// Check-all and uncheck-all set the check boxes that getSelectedPhotos reads for batch
		// delete and watermarking; like the watermark button they need Pro and edit rights.
		if (Platform5000UI.getDefault().isProInstalled() 
				&& !readOnly) {
		
	        // Zaznacz wszystkie
	        item = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
	        item.setToolTipText("Zaznacz wszystkie");
	        item.setImage(Platform5000UI.getSharedImageDescriptor("images/select_all.png").createImage());
	        item.addSelectionListener(new SelectionAdapter() { 
	        	public void widgetSelected(SelectionEvent e) {
	        		getViewer().setAllChecked(true);
	        	}
	        });
	        
	        item = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
	        item.setToolTipText("Odznacz wszystkie");
	        item.setImage(Platform5000UI.getSharedImageDescriptor("images/select_none.png").createImage());
	        item.addSelectionListener(new SelectionAdapter() { 
	        	public void widgetSelected(SelectionEvent e) {
	        		getViewer().setAllChecked(false);
	        	}
	        });		
		}
    }
    
    /** 
     * Mapowanie kolumn do POJO
     */
    private void bindColumns() {
        (getViewer()).bindColumn(new ObjectDataBinding<Photo>(
        		"ID", SWT.NONE) {
        	// The ID column keeps each photo's id in its row; hideIdColumn hides it by its title.
        	public Object getValue(Photo item) { return item.getId(); }
        });

		(getViewer()).bindColumn(new ObjectDataBinding<Photo>(
				"Miniatura", SWT.NONE) {
            public Object getValue(Photo item) { return null; }
            // Text is returned only when the manager gives no thumbnail stream; otherwise null
            // leaves the cell to its image.
            public String getText(Photo item) { 
            	try {
					InputStream imageData = getPhotoManager().getThumbnail(item.getId());
					if (imageData == null) {
						return "Brak miniatury!";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
            }
            // A new Image is built on each call and added to swtImages so that dispose can free
            // it.
            public Image getImage(Photo item) {
            	Image swtImage;

            	try {
					InputStream inputStream = getPhotoManager().getThumbnail(item.getId());
					swtImage = new Image(null, inputStream);
					swtImages.add(swtImage);
					if (inputStream == null) {
						return null;
					} else {
						return swtImage;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
            }
        });

		(getViewer()).bindColumn(new ObjectDataBinding<Photo>(
		"Opis", SWT.NONE) {
			// A missing comment shows as an empty cell.
			public Object getValue(Photo item) { return item.getComment() != null ? item.getComment() : ""; }
		});
		
		(getViewer()).bindColumn(new ObjectDataBinding<Photo>(
		"Internet / wydruki / wysyłka", SWT.NONE) {
			// isThumb marks the first internet-enabled photo in photoCache as the listing
			// thumbnail, shown as yes with the thumbnail note.
			public Object getValue(Photo item) { 
				if (item.isSendToInternet()) {
					if (isThumb(item)) {
						return "tak (miniatura)";
					} else {
						return "tak";
					}
				} else {
					return "nie";
				}
			}
		});
		(getViewer()).bindColumn(new ObjectDataBinding<Photo>(
				"Rozmiar", SWT.RIGHT) {
			// The value is the raw size and the text appends kB, so a size of 245 shows as 245 kB.
			public Object getValue(Photo item) { return item.getSize(); }
			public String getText(Photo item) { 
				return item.getSize() + " kB"; 
			}
		});

		(getViewer()).bindColumn(new ObjectDataBinding<Photo>(
				"Dodał", "createBy", SWT.NONE) {
			// A missing creator shows as an empty string.
			public Object getValue(Photo item) { return item.getCreateBy() != null ? item.getCreateBy().toString() : ""; }
		});

        (getViewer()).bindColumn(new ObjectDataBinding<Photo>(
        		"Data dodania", "createDate", SWT.NONE) {
            public Object getValue(Photo item) { return item.getCreateDate(); }
            // The date text uses the user's date and time preference; a missing date shows empty.
            public String getText(Photo item) { return item.getCreateDate() != null ? 
            		DatePreference.getDefault().getDateAndTime(item.getCreateDate()) : ""; }
        });
        
        (getViewer()).bindColumn(new ObjectDataBinding<Photo>(
        		"Zmodyfikował", "modifiedBy", SWT.NONE) {
            // A missing modifier shows as an empty string.
            public Object getValue(Photo item) { return item.getModifiedBy() != null ? item.getModifiedBy().toString() : ""; }
        });

        (getViewer()).bindColumn(new ObjectDataBinding<Photo>(
        		"Data modyfikacji", "modificationDate", SWT.NONE) {
            public Object getValue(Photo item) { return item.getModificationDate(); }
            // Same formatting as the creation date: user date and time preference, empty when no
            // date.
            public String getText(Photo item) { return item.getModificationDate() != null ? 
            		DatePreference.getDefault().getDateAndTime(item.getModificationDate()) : ""; }
        });
		
		getViewer().addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event) {
			    // Double-click opens the photo viewer, then reloads the list through refresh,
			    // which keeps the selection, and returns focus to the table unless it has been
			    // disposed.
			    if (getSelectedPhoto() != null) {
			    	ShowPropertyPhoto.show(getSelectedPhoto());
					refresh();
					if (!getViewer().getTable().isDisposed()) {
						getViewer().getTable().forceFocus();
					}
			    }
			}});
        
		getViewer().getTable().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Releasing the m key in the table opens the edit dialog for the selected photo.
				if (e.character == 'm') editImage();
			}
		});
		
		// pogrubia czcionke dla zdjecia bedacego miniatura
		FontData data = getViewer().getControl().getFont().getFontData()[0];
		// A bold copy of the table's current font is made once here and returned by the row style
		// provider for the thumbnail photo's row.
		data.setStyle(SWT.BOLD);
		final Font bold = new Font(null, data);
		
		getViewer().setRowStyleProvider(new RowStyleAdapter() {
			@Override
			public Font getFont(Object o, int column) {
				if (o instanceof Photo) {
					Photo p = (Photo)o;
						
					// All columns of the thumbnail row use the bold font; other rows fall back to
					// the adapter's default.
					if (isThumb(p)) return bold;
				}
				
				return super.getFont(o, column);
			}
		});
    }
    
	/**
	 * Wires in-table drag and drop for reordering. The dragged row carries the text of column 1,
	 * and the drop inserts a new row holding that text before or after the target row. When the
	 * drag ends, a move removes the source row, changeOrder saves the table's row order and
	 * fillForm reloads from the server.
	 */
	private void bindDragAndDrop() {
		Transfer[] types = {TextTransfer.getInstance()};
		int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;

		DragSource source = new DragSource(getViewer().getTable(), operations);
		source.setTransfer(types);
		// A one-element array lets the anonymous drag and drop listeners share the dragged row and
		// reset it.
		final TableItem[] dragSourceItem = new TableItem[1];
		
		
		source.addDragListener(new DragSourceListener() {
			public void dragStart(DragSourceEvent event) {
				TableItem[] selection = getViewer().getTable().getSelection();
				// Only the first selected row is dragged; with no selection the drag is refused.
				if (selection.length > 0) {
					event.doit = true;
					dragSourceItem[0] = selection[0];
				} else {
					event.doit = false;
				}
			};
			
			public void dragSetData(DragSourceEvent event) {
				event.data = dragSourceItem[0].getText(1);
			}
			
			public void dragFinished(DragSourceEvent event) {
				// On a move the original row is disposed, leaving the copy the drop created at its
				// new index. Resetting to null makes a later drop that does not start in this
				// table be refused.
				if (event.detail == DND.DROP_MOVE) dragSourceItem[0].dispose();
				dragSourceItem[0] = null;
				
				changeOrder();
				
				fillForm();
			}
		});
				
		DropTarget target = new DropTarget(getViewer().getTable(), operations);
		target.setTransfer(types);
		target.addDropListener(new DropTargetAdapter() {
			public void dragOver(DropTargetEvent event) {
				event.feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
				// A pointer in the upper half of the row shows insert-before, in the lower half
				// insert-after. Example: for a row at y 40 with height 20, pointer y 48 gives
				// before and y 55 gives after.
				if (event.item != null) {
					TableItem item = (TableItem) event.item;
					Point pt = Display.getDefault().map(null, getViewer().getTable(), event.x, event.y);
					Rectangle bounds = item.getBounds();
					if (pt.y <= bounds.y + bounds.height / 2) {
						event.feedback |= DND.FEEDBACK_INSERT_BEFORE;
					} else {
						event.feedback |= DND.FEEDBACK_INSERT_AFTER;
					} 
				}
			}
		
			public void drop(DropTargetEvent event) {
				// Only a row dragged from this table is accepted, not text from another program.
				if (event.data == null || dragSourceItem[0] == null) {
					event.detail = DND.DROP_NONE;
					return;
				}
				String text = (String) event.data;
				// Dropping below the last row appends a new row at the end of the table.
				if (event.item == null) {
					TableItem item = new TableItem(getViewer().getTable(), SWT.NONE);
					item.setText(1, text);
				} else {
					TableItem item = (TableItem) event.item;
					int idx = getViewer().getTable().indexOf(item);
					Point pt = Display.getDefault().map(null, getViewer().getTable(), event.x, event.y);
					Rectangle bounds = item.getBounds();
					// Same half-row rule as dragOver: the lower half moves the insert index one
					// down, so a drop on the lower half of row 2 inserts at index 3.
					if (pt.y > bounds.y + bounds.height / 2) {
						idx++;
					}
					
					TableItem newItem =  new TableItem(getViewer().getTable(), SWT.NONE, idx);
					newItem.setText(1, text);
				}
			}
		});
	}

	/**
	 * Saves the row order now visible in the table. updateOrder runs on the UI thread and rewrites
	 * the order values in photoCache from the table rows; saveOrder then sends the whole cache to
	 * the photo manager, all under a busy cursor.
	 */
	private void changeOrder() {
    	
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {

				IProgressMonitor monitor = null;

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

					this.monitor = monitor;
					
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							updateOrder();
						}
					});
					
					saveOrder();					
				}

				private void updateOrder() {
					monitor.beginTask("Zapisywanie kolejności zdjęć", IProgressMonitor.UNKNOWN);
					List<Integer> checked = new ArrayList<Integer>();
					
					TableItem[] items = (getViewer()).getTable().getItems();
					// Orders are spaced by 10 in table row order. Example: rows with ids 5 and 3
					// and a cache of [3, 5, 7] give 5 -> 10 and 3 -> 20, and 7, missing from the
					// table, gets 30.
					int order = 10;
					for (int i = 0; i < items.length; i++) {
						// The text of column 1 in each row is parsed as a photo id; the drop
						// handler copied that text into the moved row.
						int id = Integer.parseInt( items[i].getText(1) );

						for (Photo photo : photoCache) {
							if (photo.getId() == id) {
								photo.setOrder(order);
								checked.add(id);
							}
						}
						
						// The step is added for every row, including a row whose id matches no
						// cached photo.
						order += 10;
					}

					// Cached photos not found in any row keep their cache order and go after the
					// table rows.
					for (Photo photo : photoCache) {
						if (!checked.contains(photo.getId())) {
							photo.setOrder(order);
							order += 10;
						}
					}

					// Rows are rebuilt from the reordered cache, so the rows created by the drop
					// are replaced.
					fPhotoList.getTable().removeAll();
					fPhotoList.setInput(photoCache);
				}
				
				private void saveOrder() {					
					// The property id for the batch comes from the first cached photo, and the
					// whole list with its new orders is stored in one put call.
					if (photoCache == null || photoCache.get(0) == null) return;
					
					try {
						getPhotoManager().put(photoCache.get(0).getPropertyID(), photoCache);
						// touch is called only for a stored property (id > 0), after the photo
						// order has been written.
						if (getProperty() != null && getProperty().getId() > 0) {
						    Platform5000UI.getDefault().getPropertyDAO().touch(getProperty().getId());
						}
					} catch (PlatformDataException e) {
						e.printStackTrace();
					}				
				}
				
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
     * Aktualizuje listę z danymi
     */
    private void refresh() {
    	// Reloads the list on the UI thread, fetching the photos synchronously there, and restores
    	// the previous selection once the rows are rebuilt. Unlike fillForm it does not replace
    	// photoCache.
    	Display.getDefault().asyncExec(new Runnable() {
    		public void run() {
    			if (fPhotoList == null 
    					|| fPhotoList.getTable() == null
    					|| fPhotoList.getTable().isDisposed()) return;
    			
    			ISelection selection = fPhotoList.getSelection();
    			fPhotoList.getTable().removeAll();
    			fPhotoList.setInput(getPropertyPhotos());
    			fPhotoList.setSelection(selection);
    		}
        });
    }
    
    /**
     *  Dodaje nowe zdjecie do oferty
     */
    private void uploadImage() {
    	// Nothing happens without a property; properties that cannot be edited only get a warning.
    	if (getProperty() == null) return;
    	
    	if (!getProperty().isEditable()) {
        	Display.getDefault().syncExec(new Runnable() {
        		public void run() {
			        MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
			        		"Oferta z importu", "Oferta nie może być edytowana.");
        		}
        	});
        	
        	return;
    	}
    	
    	// utwórz folder tymczasowy
    	new File(Platform.getLocation() + "/temp").mkdirs();
    	
    	// Multi-select dialog. The chosen names are relative to getFilterPath, which is stored as
    	// the last directory before the check for an empty choice.
    	final FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(), SWT.MULTI);
    	fd.setFilterNames(new String[]{"Wszystkie rodzaje zdjęć", "Obrazki GIF (*.gif)", "Zdjęcia JPEG (*.jpg, *.jpeg)", "Zdjęcia PNG (*.png)"});
    	fd.setFilterExtensions(new String[]{"*.gif;*.GIF;*.Gif;*.jpg;*.JPG;*.JPEG;*.Jpg;*.Jpeg;*.png;*.PNG;*.Png;","*.gif;*.GIF;*.Gif;", "*.jpg;*.JPG;*.JPEG;*.Jpg;*.Jpeg;", "*.png;*.PNG;*.Png;"});
    	fd.setText("Wybierz zdjęcie(a) do dodania do oferty");
        String path = getLastDir();
        if (path != null && !"".equals(path)) {
        	// The dialog starts in the last directory used for photos, if one is stored.
        	fd.setFilterPath(path + "/");
        }

        fd.open();
        setLastDir(fd.getFilterPath());
        
        if (fd.getFileNames() == null || fd.getFileNames().length == 0) return;
        
        // Uploads each chosen file in turn. The job checks the extension, the edition limit and
        // the resolution, can add a watermark, uploads the original or a downscaled copy and
        // verifies it by MD5. Errors are collected into the lists shown at the end, with a retry
        // loop.
        final Job uploadPhotoJob = new Job("Dodawanie zdjęć") {

        	public IStatus run(IProgressMonitor monitor) {
        		monitor.beginTask("Dodawanie zdjęć:", IProgressMonitor.UNKNOWN);
        		
        		// Per-job state lives in fields because the loop and its UI runnables share it. It
        		// is reset here so the counts and the resize answer of an earlier job do not carry
        		// over.
        		setErrorList(new ArrayList<String>());
        		setWarrningList(new ArrayList<String>());
              		
        		// zeruje licznik dodanych zdjec i decyzje o skalowaniu
        		setUploaded(0);
        		setConfirmImageResize(null);

        		int idx = 0;
        		int count = fd.getFileNames().length;
        		
        		// ladowanie zawsze najswiezszej instancji oferty
        		Property p = null;
        		try {
					p = Platform5000UI.getDefault().getPropertyDAO().getById(PropertyPhotosTab.this.getProperty().getId(), true);
				} catch (PlatformDataException e2) {
					e2.printStackTrace();
					monitor.setCanceled(true);
					return Status.CANCEL_STATUS;
				}
        		
        		// The whole file list is processed again while retry was chosen in the result
        		// dialog.
        		do {
            		// czy nie probujemy ponowic
            		tryAgain = false;
        		
	        		for (String filename : fd.getFileNames()) {
	            		if (monitor.isCanceled()) return Status.OK_STATUS;
	            		
		        		File file = new File(fd.getFilterPath() + "/" + filename);
		            	log.debug("Dodawanie pliku: " +file.getAbsolutePath());
		            	
		            	// Files whose extension is not in Photo.ALLOWED_FILE_EXTENSIONS go to the
		            	// error list without counting toward idx.
		            	if (FileUtils.hasExtension(file, Photo.ALLOWED_FILE_EXTENSIONS)) {
		            		idx ++;
		            		
		            		// The progress label shows the position only for multi-file uploads,
		            		// for example (2 z 5).
		            		monitor.setTaskName("Dodawanie zdjęcia \"" + filename + "\" " 
		            				+ (count > 1 ? "(" + idx + " z " + count + ")" : ""));
		            		
		            		Photo uploadedPhoto = new Photo(0, filename);
		            		// New photos take the agency default for sending to the internet.
		            		uploadedPhoto.setSendToInternet(Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("photo.default.to.internet"));
		            	
		            		// czy przekroczylem limit dla wersji Standard
		            		if (Platform5000UI.getDefault().isStandardInstalled() 
		            				&& p.getPhotoCount() + getUploaded() >= PHOTO_LIMIT_STANDARD) {

		            			// The Standard limit counts the photos already on the property
		            			// plus those uploaded in this job. With 18 existing and 2
		            			// uploaded, 18 + 2 = 20 reaches the limit of 20, so the warning is
		            			// shown and the loop stops.
		            			log.warn("Przekroczony limit zdjęć w ofercie dla wersji Standard!");
		                		Display.getDefault().syncExec(new Runnable() {
		                			public void run() {
		        				        MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
		        				        		"Przekroczyłeś limit zdjęć!", "Przekroczyłeś limit " + PHOTO_LIMIT_STANDARD + " zdjęć. Kolejne zdjęcia nie zostaną dodane");
		                			}
		                		});
		                		
		            			// Cancelling the monitor and breaking ends the file loop, so the
		            			// remaining files are not uploaded.
		            			monitor.setCanceled(true);
		            			break;
		            		}
		            		
		            		if (Platform5000UI.getDefault().isLightInstalled() 
		            				&& p.getPhotoCount() + getUploaded() >= PHOTO_LIMIT_LIGHT) {

		            			// Light uses the same rule with a limit of 10: 9 existing plus 1
		            			// uploaded stops the loop.
		            			log.warn("Przekroczony limit zdjęć w ofercie dla wersji Light!");
		                		Display.getDefault().syncExec(new Runnable() {
		                			public void run() {
		        				        MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
		        				        		"Przekroczyłeś limit zdjęć!", "Przekroczyłeś limit " + PHOTO_LIMIT_LIGHT + " zdjęć. Kolejne zdjęcia nie zostaną dodane");
		                			}
		                		});
		                		
		            			monitor.setCanceled(true);
		            			break;
		            		}
			        		
			        		// czy rozdzielczosc oryginalnego zdjecia nie jest za duza (max. 5000 x 5000 px)
			        		try {
								// getImageDim reads only the header, so the size is known before
								// the whole image is decoded.
								Dimension d = getImageDim(file);
							
								// The limit is 5000 px per side. A larger image, a file no image
								// reader recognises, or an IOException while reading its size, is
								// reported in a dialog and the file is skipped without going to the
								// error list.
								if (d == null) {
									throw new IOException("Plik " + file.getName() + " nie jest prawidłowym zdjęciem");
								}
								if (d.width > 5000 || d.height > 5000) {
									throw new IOException("Zdjęcie " + file.getName() + " jest za duże, maksymalny rozmiar to: 5000x5000");
								}								
								
			        		} catch (IOException e) {
								e.printStackTrace();
								
					    		Display.getDefault().syncExec(new Runnable() {
					    			public void run() {
								        MessageDialog.openError(Display.getDefault().getActiveShell(), 
								        		"Błąd dodawania zdjęcia", "Błąd dodawania zdjęcia: " + e.getMessage() + "!");
					    			}
					    		});
								// continue goes to the next file without calling monitor.worked
								// for this one.
								continue;
							}				
			        		
			        		// czy znak wodny i czy plik istnieje			        		
			        		if (Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("photo.watermark.add.to.new.photo")) {
			        			// The watermarked copy goes to the workspace temp folder under the
			        			// same file name, and any leftover file is removed first. Only
			        			// when watermarking succeeds does that copy replace the file to
			        			// upload.
			        			File tmp = new File(Platform.getLocation() + "/temp/" + filename);
			            		if (tmp.exists()) tmp.delete();
			            		
			            		if (addWatermarkForUploadedPhoto(file, tmp)) file = tmp;
			        		}
			        		
							// dodaj nowe zdjecie		            		
							final BufferedImage image = JAI.create("fileload", file.getPath()).getAsBufferedImage();

			        		// czy zdjecie ma za duze rozmiary, jesli tak, to dodaj zdjecie zmiejszone
							int x = image.getWidth();
							int y = image.getHeight();
							
			        		// czeka, az obrazek bedzie mial znane wymiary
			                while ( x == -1 || y == -1 ) {
			                    // Polls every 100 ms while either dimension is -1; an interrupt
			                    // only prints its trace and polling continues.
			                    try {		
			                        Thread.sleep(100L);
			                        x = image.getWidth();
			                        y = image.getHeight();
			                    } catch (InterruptedException e) {
			                            e.printStackTrace();
			                    }
			                }
			            	log.debug("Rozmiary dodawanego obrazka: " + image.getWidth(null) + "x" + image.getHeight(null));
							
							// Resizes when either side exceeds 1024 px or the file exceeds 150 *
							// 1024 = 153600 bytes. Example: 1200 x 800 at 100 kB resizes by width,
							// 800 x 600 at 200 kB resizes by size, and 800 x 600 at 100 kB is
							// uploaded unchanged.
							if (x > 1024 || y > 1024 || file.length() > 150 * 1024) {
								// skaluj zdjecie
								final File scaled = new File(Platform.getLocation() + "/temp/" + "scaled" + filename);
								
								// Runs on the UI thread so the confirm and error dialogs can open
								// directly; the upload itself also happens inside this runnable.
								Display.getDefault().syncExec(new Runnable() {
					    			public void run() {
					    				if (getConfirmImageResize() == null) {
					    					
						            		// The question is asked at most once per job: the
						            		// first oversized file sets the answer and later files
						            		// reuse it. The user preference can skip the question
						            		// and accept resizing.
						            		boolean confirm = true;
						            		
						            		if (!Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.image.scale.confirm.omit")) {
						            			confirm = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), 
						        		    			"Zbyt duży rozmiar", fd.getFileNames().length == 1 
						        		    			? "Wybrany plik ma zbyt duże rozmiary (szerokość i/lub wysokość), czy chcesz go zmniejszyć?" 
						        		    			: "Wybrany plik ma zbyt duże rozmiary (szerokość i/lub wysokość).\n\nCzy chcesz zmniejszyć rozmiary wszystkich dodawanych plików, które posiadają za duże rozmiary?");
					        				}
						            		setConfirmImageResize(confirm);
					    				}
			            		
					            		// When resizing is declined, the file is neither scaled
					            		// nor uploaded, and nothing is added to the error list.
					            		if (getConfirmImageResize() != null && getConfirmImageResize()) {
					            			try {
												// optimizeImage gets bounds of 1024 x 1024 px and
												// 150 kB and the temp file; that temp file is what
												// gets uploaded.
												PhotoUtils.optimizeImage(image, 1024, 1024, 150 * 1024, scaled);
												
												int photoID = getPhotoManager().put(PropertyPhotosTab.this.getProperty().getId(), scaled, uploadedPhoto);
												if (photoID > 0) {
													// sprawdza, czy nie bylo bledu (zniekształcenia / przerwanie)
													Photo storedPhoto = getPhotoManager().getById(photoID);
													
													// The upload counts only when the stored photo's
													// checksum matches the MD5 of the local scaled file.
													// On a mismatch the stored copy is deleted and the
													// file goes to the error list.
													if (getPhotoManager().compareMd5Sum(
															storedPhoto, PhotoUtils.getMD5Checksum(scaled.getAbsolutePath()))) {
														setUploaded(getUploaded() + 1);
													} else {
														getPhotoManager().delete(storedPhoto);
														
														getErrorList().add("Zdjęcie " + filename + " nie zostało poprawnie dodane! Spróbuj ponownie za chwilę.");
													}
												} else {
													// An id that is not positive means the manager
													// stored nothing; the message suggests that a file
													// of that name may already be on the server.
													getErrorList().add("Zdjęcie " + filename + " nie zostało dodane!\n" +
													"Możliwe, że plik o podanej nazwie znajduje się już na serwerze.");
												}
					            			} catch (Exception e) {
					            				e.printStackTrace();
					            				
					            				log.error("Błąd dodawania zdjęcia: " + e.getMessage());
					            				
					                			MessageDialog.openError(Display.getDefault().getActiveShell(), 
					                					"Błąd dodawania zdjęcia", "Błąd dodawania zdjęcia ze skalowaniem: " + e.getMessage() + "!");					            				
					            			}
					            			
					            			// The scaled temp file is removed whether the upload
					            			// succeeded or threw.
					            			if (scaled != null && scaled.exists()) scaled.delete();
					            		}
					    			}
					    		});
							} else {
								// A final copy of file, which may be the watermarked temp file, so
								// the runnable can use it.
								final File properFile = file;
								Display.getDefault().syncExec(new Runnable() {
					    			public void run() {
					            		try {
											// Same store-and-verify steps as the scaled branch,
											// applied to the file as chosen or as watermarked.
											int photoID = getPhotoManager().put(PropertyPhotosTab.this.getProperty().getId(), properFile, uploadedPhoto);
											if (photoID > 0) {
												Photo storedPhoto = getPhotoManager().getById(photoID);
												
												if (getPhotoManager().compareMd5Sum(
														storedPhoto, PhotoUtils.getMD5Checksum(properFile.getAbsolutePath()))) {

													setUploaded(getUploaded() + 1);
												} else {
													getPhotoManager().delete(storedPhoto);
													getErrorList().add("Zdjęcie " + filename + " nie zostało poprawnie dodane! Spróbuj ponownie za chwilę.");
												}
											} else {
												getErrorList().add("Zdjęcie " + filename + " nie zostało dodane!\n" +
												"Możliwe, że plik o podanej nazwie znajduje się już na serwerze.");
											}
					            		} catch (Exception e) {
					            			e.printStackTrace();
					            			
					            			log.error("Błąd dodawania zdjęcia: " + e.getMessage());
					            			
					            			MessageDialog.openError(Display.getDefault().getActiveShell(), 
						            				"Błąd dodawania zdjęcia", 
						            				"Błąd dodawania zdjęcia: " + e.getMessage() + "!");
					            		}
									}
								});
							}
						
							monitor.worked(1);
							
							// A cancel check after each file lets the user stop between files.
							if (monitor.isCanceled()) return Status.OK_STATUS;
		            	} else {
		            		// A file with a wrong extension is only listed; the loop goes on with
		            		// the next file.
		            		getErrorList().add("Plik " + filename + " ma niedozwolone rozszerzenie.");
		            	}
	        		}
	        		
	        		// jesli sa bledy, wyswietl je
	        		if ((getErrorList().size() + getWarrningList().size()) > 0) {
	        			Display.getDefault().syncExec(new Runnable() {
	        				public void run() {
	        					
	        					try {
		        					ErrorDisplayDialog d = new ErrorDisplayDialog(Display.getDefault().getActiveShell(), true);
		        					// The dialog title depends on which lists are non-empty: both,
		        					// errors only, or warnings only.
		        					if (getErrorList().size() > 0 && getWarrningList().size() > 0) {
		        						d.setDialogTitle("Błędy i ostrzeżenia podczas dodawania zdjęć");
		        					} else if (getErrorList().size() > 0 && getWarrningList().size() == 0) {
		        						d.setDialogTitle("Błędy podczas dodawania zdjęć");
		        					} else {
		        						d.setDialogTitle("Ostrzeżenia podczas dodawania zdjęć");
		        					}
		        					d.setWarnings(getWarrningList());
		        					d.setErrors(getErrorList());
		        					
		        					int res = d.open();
		        					// Retry clears both lists and sets tryAgain, so the do-while
		        					// runs again over all selected files.
		        					if (res == IDialogConstants.RETRY_ID) {
		        						
		        						getWarrningList().clear();
		        						getErrorList().clear();
		        						
		        						tryAgain = true;
		        					}
	        					} catch (Exception e) {
	        						e.printStackTrace();
	    						}
	        				}
	        			});	        			
	        		}
        		} while (tryAgain);
        		
        		// Only when something was uploaded does the tab reload, the cached property
        		// counter grow by uploaded, and the property list view refresh.
        		if (getUploaded() > 0) {
            		Display.getDefault().syncExec(new Runnable() {
            			public void run() {
            				fillForm();
            			}
            		});
        			
        			// aktualizuj licznik zdjęć
        			try {
						p = Platform5000UI.getDefault().getPropertyDAO().getById(PropertyPhotosTab.this.getProperty().getId(), false);
						// Example: a counter of 4 with 3 uploaded becomes 7.
						p.setPhotoCount(p.getPhotoCount() + getUploaded());
						
						Platform5000UI.getDefault().getPropertyDAO().updateCacheData(p, p.getId());
					} catch (PlatformDataException e1) {
						e1.printStackTrace();
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							RefreshListHandler.refresh("com.seldafen.agencja3000.property.list");
						}
					});
        		}

        		monitor.done();
        		
        		return Status.OK_STATUS;
        	}
        	
        };
        

        log.debug("Dodawanie nowych zdjęć");
        
		// A user job at interactive priority shows its progress to the user and runs ahead of
		// background jobs.
		uploadPhotoJob.setUser(true);
		uploadPhotoJob.setPriority(Job.INTERACTIVE);
		uploadPhotoJob.schedule();
    }
    
    /**
     * Pobiera wymiary zdjecia
     * @param image
     * @return wymiary zdjecia lub null, jesli brak czytnika dla pliku
     * @throws IOException
     */
    private Dimension getImageDim(File image) throws IOException {
        // Reads only the image header through the first matching ImageIO reader, so a large file's
        // size is known without decoding its pixels; returns null when no reader recognises the
        // file.
        ImageInputStream in = ImageIO.createImageInputStream(image);
        Dimension dimension;
        try {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                dimension = new Dimension(reader.getWidth(0), reader.getHeight(0));
            } finally {
                // The reader is disposed and the stream closed in finally blocks, also when
                // getWidth or getHeight throws.
                reader.dispose();
            }
        } finally {
            if (in != null) in.close();
        }
        return dimension;
    }
    
    /**
     * Zaklada znak wodny dla przekazanego zdjecia
     * 
     * @return false jesli nie powiodlo sie dodanie znaku wodnego
     */
    private boolean addWatermarkForUploadedPhoto(File inputPhoto, File outputPhoto) {
    	// Returns false without writing when the input file is missing or there is no output file;
    	// the caller then uploads the file it already had.
    	if (inputPhoto == null || !inputPhoto.exists()) return false;
    	
    	if (outputPhoto == null) return false;
    	
    	BufferedImage image = null;
    	try {
			image = ImageIO.read(inputPhoto);
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		
		BufferedImage watermark = null;
		try {
			// The watermark image is read from the document manager path myfiles/watermark.jpg;
			// any failure to load it returns false.
			InputStream watermarkStream = Platform5000UI.getDefault().getDocumentManager().get("myfiles/watermark.jpg");
			watermark = ImageIO.read(watermarkStream);
			watermarkStream.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
		
		// domyslnie prawy dolny rog
		int position = SWT.RIGHT | SWT.BOTTOM;

		// The position preference replaces the bottom-right default only when it is greater than
		// 0.
		if (Platform5000UI.getDefault().getAgencyPreferenceStore().getInt("photo.watermark.position") > 0) {
			position = Platform5000UI.getDefault().getAgencyPreferenceStore().getInt("photo.watermark.position");
		}
		
		float alfa = 0.9f;
		try {
			// The opacity preference goes through NormUtils.normalize with bounds 32..255 and
			// 0..1; if that throws, 0.9 is kept.
			alfa = (float) NormUtils.normalize(32f, 255f, 0f, 1f, Platform5000UI.getDefault().getAgencyPreferenceStore().getInt("photo.watermark.opacity"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// New uploads use scale 1.0; the watermark dialog for existing photos lets the user choose
		// a scale.
		float scale = 1.0f;
		
		try {
			// The watermarked image is written to outputPhoto; any exception from it makes the
			// method return false.
			PhotoUtils.addWatermark(image, watermark, position, alfa, scale, outputPhoto);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
    }
    
    /**
     * Edytuje zdjecie oferty
     */
    private void editImage() {
    	if (getProperty() == null) return;
    	if (getSelectedPhoto() == null) return;
        
    	// Properties that cannot be edited get a warning and no dialog.
    	if (!getProperty().isEditable()) {
        	Display.getDefault().syncExec(new Runnable() {
        		public void run() {
			        MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
			        		"Oferta z importu", "Oferta nie może być edytowana.");
        		}
        	});
    		
    		return;
    	}
    	
        final Photo photo = getSelectedPhoto();
        final PhotoDetailsDialog photoDetails = new PhotoDetailsDialog(Display.getDefault().getActiveShell());
        photoDetails.setTextValue(photo.getComment());
        photoDetails.setInternet(photo.isSendToInternet());
        
        if (photoDetails.open() == IDialogConstants.OK_ID) {
			// Saves only on a real change: the comments differ, with null and any text counted as
			// different, or the internet flag differs. Example: a null comment and empty dialog
			// text count as changed; the same text with the same flag does not.
			if ((photo.getComment() != null && photoDetails.getTextValue() == null) ||
					(photo.getComment() == null && photoDetails.getTextValue() != null) ||
					(photo.getComment() != null && photoDetails.getTextValue() != null && !photo.getComment().equals(photoDetails.getTextValue())) ||
					(photo.isSendToInternet() != photoDetails.isInternet())) {
				
    			final Job savePhotoJob = new Job("Zapisywanie danych zdjęcia") {
    				public IStatus run(IProgressMonitor monitor) {
    					monitor.beginTask("Zapisywanie danych zdjęcia", IProgressMonitor.UNKNOWN);
    					
    					photo.setComment(photoDetails.getTextValue());
    					photo.setSendToInternet(photoDetails.isInternet());
    					// The selected photo and the cache entry with the same id both get the new
    					// values, so isThumb and the columns see them before the reload.
    					for (Photo p : photoCache) {
    						if (p.getId() == photo.getId()) {
        						p.setComment(photoDetails.getTextValue());
        						p.setSendToInternet(photoDetails.isInternet());
        						break;
    						}
    					}

    					try {
							// A save failure only prints its trace; refresh still runs and shows
							// what the server returns.
							getPhotoManager().put(photo.getPropertyID(), photo);
						} catch (PlatformDataException e) {
							e.printStackTrace();
						}
    					
    					refresh();
    					
    					monitor.done();
    					return Status.OK_STATUS;
    				}
    			};

	    		savePhotoJob.setUser(true);
	    		savePhotoJob.setPriority(Job.INTERACTIVE);
	    		savePhotoJob.schedule();
			}
        }
    }

    /**
     * Zapisuje zdjecie na lokalnym dysku twardym
     * 
     */
    private void saveImage() {
    	if (getProperty() == null) return;
    	if (getSelectedPhoto() == null) return;
    	
    	// The dialogs run later on the UI thread, and the download runs in a Job.
    	Display.getDefault().asyncExec(new Runnable() {
			public void run() {
		    	final Photo photo = getSelectedPhoto();

		    	final FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.SAVE);
		    	
		    	dialog.setText("Zapisz zdjęcie");
		    	// The default file name is the last path element of the stored file name.
		    	dialog.setFileName(new File(photo.getFilename()).getName());
		    	dialog.setFilterNames(new String[]{"Plik obrazu (*.jpg)"});
		    	dialog.setFilterExtensions(new String[]{"*.jpg"});
		    	
		   		if (getLastDir() != null) {
		   			dialog.setFilterPath(getLastDir());
		   		}
		    		
		    	final String filename = dialog.open();
		    	
		    	if (filename == null || "".equals(filename)) return;
		    	
				// An existing target file needs the user's confirmation here before it is
				// overwritten.
				if (new File(filename).exists()) {
		        	if (!MessageDialog.openConfirm(
		        			Display.getDefault().getActiveShell(), 
		        			"Plik istnieje", 
		        			"Plik o podanej nazwie już istnieje, czy chcesz go nadpisać?")) return;
				}
		    	
		    	// The chosen folder becomes the start folder of later photo dialogs.
		    	setLastDir(new File(filename).getParent());
		 
		    	Job saveFileJob = new Job("Zapisywanie pliku") {
		    	
		    		public IStatus run(IProgressMonitor monitor) {
		    			monitor.beginTask("Zapisywanie pliku", IProgressMonitor.UNKNOWN);
		    			
		    			FileOutputStream out = null;
		    			InputStream in = null;
		    			try {
	                        out = new FileOutputStream(filename);
	                        
	                        in = getPhotoManager().getPhoto(photo.getId());
	                        
	                        // Copies the photo stream to the file. The success message appears
	                        // only when the copy finishes without an exception; failures only
	                        // print a trace.
	                        IOUtils.copy(in, out);
	                        
	                		Display.getDefault().syncExec(new Runnable() {
	                			public void run() {
			                        MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Zapisałem", "Plik został zapisany.");
	                			}
	                		});
	                        
		    			} catch (DocumentNotFoundException e) {
		    				e.printStackTrace();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// Both streams are closed quietly in finally, whether the copy
							// succeeded or not.
							IOUtils.closeQuietly(in);
							IOUtils.closeQuietly(out);
						}
						
		    			monitor.done();
		    			
		    			return Status.OK_STATUS;
		    		}
		    	};

	    		saveFileJob.setUser(true);
	    		saveFileJob.setPriority(Job.INTERACTIVE);
	    		saveFileJob.schedule();		    	
			}
		});
    }

    /**
     * Zapisuje wszystkie zdjecie oferty na lokalnym dysku twardym
     *
     */
    private void saveAllImages() {
    	if (getProperty() == null) return;
    	// Nothing happens when the property has no photos.
    	if (getPropertyPhotos() == null || getPropertyPhotos().size() == 0) return;
    	
    	Display.getDefault().asyncExec(new Runnable() {
			public void run() {

				final DirectoryDialog dialog = new DirectoryDialog(Display.getDefault().getActiveShell());
		    	
		    	dialog.setText("Wybierz katalog");
		    	dialog.setMessage("Wybierz katalog, w którym mają być zapisane zdjęcia.");
		    	
		   		if (getLastDir() != null) {
		   			dialog.setFilterPath(getLastDir());
		   		}
		    		
		    	final String dirname = dialog.open();
		    	
		    	// A cancelled dialog or a path that is not a directory ends the action.
		    	if (dirname == null || !new File(dirname).isDirectory()) return;
		    	
		    	setLastDir(dirname);
		    	
		    	final List<String> errorList = new ArrayList<String>();
		    	// The photo list is fetched again here for the job instead of reusing photoCache.
		    	final List<Photo> photos = getPropertyPhotos();
		    	
		    	Job saveFilesJob = new Job("Zapisywanie plików") {
		    	
		    		public IStatus run(IProgressMonitor monitor) {
		    			monitor.beginTask("Zapisywanie plików", IProgressMonitor.UNKNOWN);
		    			// index starts at the photo count and drops for each written file and each
		    			// overwrite the user declines. Example: 5 photos with 1 declined and 4
		    			// written end at 0, which allows the success message.
		    			int index = photos.size();
		    			for (Photo p : photos) {
		        			// Files are named by getDisplayName in the chosen directory.
		        			File newFileName = new File(dirname + "/" + p.getDisplayName());

		        			if (newFileName.exists()) {
		            			final Photo ph = p;
		                		
		        				// Reset before asking, so the stored answer comes from this file's
		        				// question.
		        				setOverwriteFile(true);
		                		Display.getDefault().syncExec(new Runnable() {
		                			public void run() {
			        					setOverwriteFile(MessageDialog.openConfirm(
			        		        			Display.getDefault().getActiveShell(), 
			        		        			"Plik istnieje", 
			        		        			"Plik " + ph.getDisplayName() + " już istnieje, chcesz go nadpisać?"));
		                			}
		                		});
		    	        		
		    	        		if (!isOverwriteFile()) {
		    	        			index--;
		    	        			continue;
		    	        		}
		        			} 
                		
		        			FileOutputStream out = null;
		        			InputStream in = null;
		        			try {
		                        out = new FileOutputStream(newFileName);
		                        in = getPhotoManager().getPhoto(p.getId());
		                		
		                        IOUtils.copy(in, out);
		                        index--;
		        			} catch (Exception e) {
		        				e.printStackTrace();
		        				// A failed copy is recorded and the loop continues with the next
		        				// photo.
		        				errorList.add("Błąd zapisywania pliku " + p.getDisplayName() + ": " + e.getLocalizedMessage());
		        			} finally {
		        				IOUtils.closeQuietly(in);
		        				IOUtils.closeQuietly(out);
		        			}
		    			}

	        			// Errors come first: with any error the list dialog is shown and the
	        			// success message is not.
	        			if (errorList != null && errorList.size() > 0) {
	        				Display.getDefault().syncExec(new Runnable() {
	        					public void run() {
	            					ErrorDisplayDialog d = new ErrorDisplayDialog(Display.getDefault().getActiveShell());
	            					d.setDialogTitle("Zapisywanie plików");
	            					d.setDescription(errorList.size() + " " 
	            							+ Plural.get(errorList.size(), "plik nie został zapisany", "pliki nie zostały zapisane", "plików nie zostało zapisanych") 
	            							+ ".");
	            					d.setErrors(errorList);
	            					d.open();
	        					}
	        				});
	        			} else if (index == 0) {
	            			Display.getDefault().syncExec(new Runnable() {
	        					public void run() {
	        						MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Pliki zapisane", "Pliki zostały zapisane.");
	        					}
	        				});
	        			}
		    			
		    			monitor.done();
		    			
		    			return Status.OK_STATUS;
		    		}
		    	};

	    		saveFilesJob.setUser(true);
	    		saveFilesJob.setPriority(Job.INTERACTIVE);
	    		saveFilesJob.schedule();		    	
			}
		});
    }

    /**
     * Usuwa zaznaczone zdjecia oferty
     */
    private void deleteImage() {
    	if (getProperty() == null) return;
    	if (getSelectedPhoto() == null) return;
    	
    	if (!getProperty().isEditable()) {
        	Display.getDefault().syncExec(new Runnable() {
        		public void run() {
			        MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
			        		"Oferta z importu", "Oferta nie może być edytowana.");
        		}
        	});
        	
        	return;
    	}
    	
    	// Deletes the checked photos when the current photo is among them, otherwise the selected
    	// ones.
    	List<Photo> photos = getSelectedPhotos();
    	int deletedCount = 0;
    	if (MessageDialog.openConfirm(
    			Display.getCurrent().getActiveShell(), 
    			"Potwierdź usunięcie pliku", 
    			"Jesteś pewien, że chcesz usunąć wybrane " + 
    				(photos.size() == 1 ? "zdjęcie" : photos.size() + " " + Plural.get(photos.size(), "zdjęcie", "zdjęcia", "zdjęć")) + 
    					"?")) {

        	for (Photo ph : photos) {
                try {
    				// Photos already missing on the server are skipped and not counted.
    				getPhotoManager().delete(ph);
    				deletedCount++;
    			} catch (DocumentNotFoundException e) {
    				e.printStackTrace();
    			}
    		}    	

    		Display.getDefault().syncExec(new Runnable() {
    			public void run() {
    				fillForm();
    			}
    		});
    		
    		// zmniejsz licznik zdjęć
    		try {
				Property p = Platform5000UI.getDefault().getPropertyDAO().getById(getProperty().getId(), false);
				// The counter is lowered by deletedCount and clamped at 0: 3 - 5 gives 0, while 6
				// - 2 gives 4.
				p.setPhotoCount((p.getPhotoCount() - deletedCount) < 0 ? 0 : p.getPhotoCount() - deletedCount);
				Platform5000UI.getDefault().getPropertyDAO().updateCacheData(p, p.getId());
			} catch (PlatformDataException e) {
				e.printStackTrace();
			}
			
			// The property list view is refreshed so it shows the new photo count.
			RefreshListHandler.refresh("com.seldafen.agencja3000.property.list");
    	}
    }

    /**
     * Uruchamia joba doklejającego logo do istniejących już zdjęć na serwerze {@link PhotoWatermarkJob}
     */
    private void applyWatermarkForExistingPhotos() {
    	List<Photo> photos = getSelectedPhotos();
    	
    	if (getProperty() == null || photos == null || photos.size() == 0) return;
    	
    	if (!getProperty().isEditable()) {
        	Display.getDefault().syncExec(new Runnable() {
        		public void run() {
			        MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
			        		"Oferta z importu", "Oferta nie może być edytowana.");
        		}
        	});
        	
        	return;
    	}
		
    	try {
			// The preview uses the full photo of the first selected item.
			InputStream input = Platform5000UI.getDefault().getPropertyPhotoManager().getPhoto(photos.get(0).getId());
	    	
	    	BufferedImage preview = ImageIO.read(input);
	    	input.close();
	    	
	    	PhotoWatermarkDialog dialog = new PhotoWatermarkDialog(Display.getDefault().getActiveShell());
	    	dialog.setPreview(preview);
	    	
	    	if (dialog.open() != IDialogConstants.OK_ID) return;
	    	
	    	// Opacity is mapped with bounds 32..255 to 0..1 as for new uploads, and scale with
	    	// bounds 0..100 to 0..1.
	    	float alfa = (float) NormUtils.normalize(32f, 255f, 0f, 1f, dialog.getOpacity());
			float scale = (float) NormUtils.normalize(0, 100, 0, 1, dialog.getScale());

	    	// The selection is read again for the job; the photo list is passed to
	    	// PhotoWatermarkJob together with the dialog's source and position.
	    	PhotoWatermarkJob job = new PhotoWatermarkJob(
	    			dialog.getSource(), dialog.getPosition(), 
	    			alfa, 
	    			scale, 
	    			getSelectedPhotos());
	    	
	    	job.schedule();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    public void dispose() {
        if (refreshThread != null && refreshThread.isAlive()) {
        	refreshThread.interrupt();
        }
        // Clearing the field makes a thread that is still fetching fail its refreshThread != this
        // check, so it does not publish into disposed widgets.
        refreshThread = null;
        
        // Frees every thumbnail image created by the Miniatura column.
        for (Image image : swtImages) {
			if (image != null && !image.isDisposed()) {
        		image.dispose();
        	}
		}
        
        if (parent != null && !parent.isDisposed()) {
        	parent.dispose();
        	parent = null;
        }
    }
	
    public String isValid() {
        return null;
    }
    
    /**
     * Nothing to save here: each action writes its own changes to the photo manager.
     */
    public void doSave() {
    }

    /**
     * Odwoluje sie do biezacego zdjecia
     */
    private Photo getSelectedPhoto() {
	    final IStructuredSelection selection =
	      (IStructuredSelection) fPhotoList.getSelection();

	    // Returns null when nothing is selected; with several rows selected, the first one is
	    // used.
	    if (selection.isEmpty()) return null;
	    
	    return (Photo)selection.getFirstElement();
    }
    
    /**
     * Zwraca zdjecia zaznaczone na liscie, jesli obejmuja biezace zdjecie, w przeciwnym razie biezace zaznaczenie
     */
    private List<Photo> getSelectedPhotos() {
    	
    	// With [A, B] checked and B current, the result is [A, B]; with C current, it is the
    	// selection [C].
    	if (fPhotoList == null) return null;
    	
	    final IStructuredSelection selection =
	      (IStructuredSelection) fPhotoList.getSelection();
	    
	    List<Photo> checked = new ArrayList<Photo>();
	    
	    Object[] objects = (getViewer()).getCheckedElements();
	    for (Object object : objects) {
	    	checked.add((Photo)object);
		}
	    
	    if (checked.contains(selection.getFirstElement())) {
	    	return checked;
	    } else {
		    return selection.toList();
	    }
    }

    /**
     * Lista zdjec oferty
     */
    private List<Photo> getPropertyPhotos() {
    	// Fetches from the remote photo manager by property id on the calling thread, which is the
    	// refresh thread in fillForm and the UI thread in refresh.
    	return Platform5000UI.getDefault().getPropertyPhotoManager().get(getProperty().getId());
    }

    /**
     * Sprawdza, czy zakladka ma byc wyswietlana
     */
    public boolean isShowTab(IEditorView editor) {
    	if (editor == null) return false;
    	
    	// The tab is hidden while the application is offline.
    	if (Platform5000UI.getDefault().isOffline()) return false;
    	
    	// Stores the editor and property as a side effect, so the photo fetch below has the
    	// property id.
    	this.editor = editor;
    	property = (Property)editor.getObject(Platform5000UI.getDefaultLocale());
    	
    	// tylko do odczytu i brak zdjec - nie pokazuj zakladki
    	if (property != null && editor.isReadOnly() && getPropertyPhotos().size() == 0) return false;
        
    	return true;
    }
    
	/** 
	 * {@inheritDoc}
	 */
	public void setFocus() {
	}

    /**
     * Sprawdza, czy zdjecie jest pierwszym wysylanym do Internetu (miniatura)
     * 
     * @param photo
     */
    private boolean isThumb(Photo photo) {
    	// The thumbnail is the first photo in photoCache order with internet sending on, compared
    	// by id. Example: with [A off, B on, C on] only B is the thumbnail.
    	if (photoCache == null || photoCache.size() == 0) return false;
    	
		Photo thumb = null;
		for(Photo p : photoCache) {
			if (p.isSendToInternet()) {
				thumb = p;
				break;
			}
		}
		
		if (thumb != null && thumb.getId() == photo.getId()) return true;
		
		return false;
    }
    
    /**
     * Folder, skad zaczac przegladanie w przypadku wybierania zdjec z dysku
     */
    private String getLastDir() {
    	return Platform5000UI.getDefault().getUserPreferenceStore().getString("photo.lastDir");
    }

    /**
     * Zapisuje ostatni katalog, skad wybrano lub zapisano zdjecie
     */
    private void setLastDir(String dir) {
    	// A path that is not an existing directory is ignored, so the stored last directory stays
    	// unchanged.
    	if (new File(dir).isDirectory()) {
    		Platform5000UI.getDefault().getUserPreferenceStore().setValue("photo.lastDir", dir);
    	}
    }
    
    /*############# GETTERS ######################*/

    private IRemotePropertyPhotoManager getPhotoManager() {
		return Platform5000UI.getDefault().getPropertyPhotoManager();
	}

	private IEditorView getEditor() {
		return editor;
	}

	private MTableViewer getViewer() {
		return fPhotoList;
	}

	private Property getProperty() {
		return property;
	}
    
    /**
     * Zapewnia usunięcie / wyświetlenie odpowiednich kolumn 
     */
    private void hideIdColumn() {
    	// Runs later on the UI thread. Column 0 is shown for editable properties and hidden in
    	// read-only mode; the loop then hides the column titled ID and shows Miniatura, so the
    	// title rules win over the index rule.
    	Display.getDefault().asyncExec(new Runnable() {
    		public void run() {
    	    	if (getViewer() == null 
    	    			|| columnSelector == null) {
    	    		return;
    	    	}

    	    	if (!editor.isReadOnly()) {
    	    		columnSelector.showColumn(0);
    	    	} else {
    	    		columnSelector.hiddeColumn(0);
    	    	}
    	    	
    			for (int i = 0; i < getViewer().getTable().getColumns().length; i++) {
    				if ("ID".equals(getViewer().getTable().getColumn(i).getText())) {
    					columnSelector.hiddeColumn(i);
    				}
    				if ("Miniatura".equals(getViewer().getTable().getColumn(i).getText())) {
    					columnSelector.showColumn(i);
    				}
    			}
    		}
    	});
    }

	private boolean isOverwriteFile() {
		return overwriteFile;
	}

	private void setOverwriteFile(boolean overwriteFile) {
		this.overwriteFile = overwriteFile;
	}

	private Boolean getConfirmImageResize() {
		return confirmImageResize;
	}

	private void setConfirmImageResize(Boolean confirmImageResize) {
		this.confirmImageResize = confirmImageResize;
	}

	private int getUploaded() {
		return uploaded;
	}

	private void setUploaded(int uploaded) {
		this.uploaded = uploaded;
	}

	private List<String> getErrorList() {
		return errorList;
	}

	private void setErrorList(List<String> errorList) {
		this.errorList = errorList;
	}

	private List<String> getWarrningList() {
		return warrningList;
	}

	private void setWarrningList(List<String> warrningList) {
		this.warrningList = warrningList;
	}
}
