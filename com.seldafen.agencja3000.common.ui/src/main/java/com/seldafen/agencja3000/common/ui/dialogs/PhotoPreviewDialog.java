/*
 * Shows a modal, resizable preview of one property's photos, one photo at a time, using the
 * platform's property photo manager. The current Photo's property ID selects the photo list, and
 * its position in that list drives navigation. Buttons, keys and mouse clicks can each move to
 * another photo: the cached image is dropped, the zoom combo is reset to fit, the image is fetched
 * again and the shell is resized and centred. The toolbar edits photo details, rotates and uploads
 * the image, and zooms. The dialog owns the current image and the toolbar images, and disposes of
 * them itself.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyPhotoManager;
import com.seldafen.platform3000.model.utils.PhotoUtils;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MSWTImageCanvas;
import com.seldafen.platform3000.rcp.toolkit.images.ImageManipulation;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

public class PhotoPreviewDialog extends Dialog {

	/**
	 * This is the first combo entry and the reset value. It is not numeric, so updateImageZoom's
	 * parse fails and the canvas is fitted instead.
	 */
	private static final String FIT_TO_WINDOW = "Dopasuj";

	/**
	 * This is changed only through setPhoto. If it is never set, getPropertyPhotos yields null and
	 * nothing is loaded or navigated.
	 */
	private Photo photo;
		
	/**
	 * The dialog owns this image: setImage disposes the previous one and close disposes the last
	 * one. Null means the photo still has to be fetched, and loadCurrentPhoto fetches only in that
	 * case.
	 */
	private Image image;

	private MSWTImageCanvas imageViewer;

	private ToolBar toolbar;

	private Composite body;

	private ToolItem editButton;

	private ToolItem rotateButton;

	private ToolItem zoomButton;

	private Combo zoomCombo;
	
	/**
	 * This is false only inside updateComboWithoutListener, so text set by code does not run
	 * updateImageZoom, which would reset and reapply the zoom.
	 */
	private boolean zoomListenerActive = true;

	private Label descriptionField;

	/**
	 * Attached to the canvas and to the Back/Next buttons, so arrow keys keep working whichever of
	 * them has focus. At either end of the list, navigation does nothing.
	 */
	private KeyListener keyListener = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			switch (e.keyCode) {
			case SWT.ESC:
				cancelPressed();
				break;
			case SWT.ARROW_RIGHT:
			case SWT.ARROW_UP:
			case SWT.SPACE:
				loadNextPhoto();
				break;
			case SWT.ARROW_LEFT:
			case SWT.ARROW_DOWN:
			case SWT.BS:
				loadPreviousPhoto();
				break;
			}
		};
	};

	/**
	 * Only the sign of event.count is used, so each wheel event zooms by one canvas step; a zero
	 * count is ignored.
	 */
	private Listener mouseWheelListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			if (event.count > 0) {
				zoomIn();				
			} else if (event.count < 0) {
				zoomOut();
			}
		}
	};

	/**
	 * Button 1 moves forward and button 3 moves back; other buttons are ignored.
	 */
	private Listener mouseClickListener = new Listener() {

		@Override
		public void handleEvent(Event event) {
			if (event.button == 1) {
				loadNextPhoto();
			} else if (event.button == 3) {
				loadPreviousPhoto();
			}
		}
	};

	public PhotoPreviewDialog(Shell shell) {
		super(shell);
		// With blocking set, open() returns only after the dialog closes.
		setBlockOnOpen(true);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Podgl\u0105d zdj\u0119cia");
	}

	/**
	 * super.create builds the dialog area and the button bar first. loadCurrentPhoto needs
	 * descriptionField and the navigation buttons to exist, and redrawDialog needs the image.
	 */
	@Override
	public void create() {
		super.create();
		loadCurrentPhoto();
		redrawDialog();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		body = (Composite) super.createDialogArea(parent);
		body.setLayout(new GridLayout());
		body.setLayoutData(new GridData(GridData.FILL_BOTH));

		toolbar = new ToolBar(body, SWT.FLAT);
		toolbar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fillToolbar();

		imageViewer = new MSWTImageCanvas(body);
		imageViewer.setLayoutData(new GridData(GridData.FILL_BOTH));
		imageViewer.addListener(SWT.MouseWheel, mouseWheelListener);
		imageViewer.addListener(SWT.MouseDown, mouseClickListener);
		imageViewer.addKeyListener(keyListener);
		// Each resize reapplies the zoom chosen in the combo.
		imageViewer.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				updateImageZoom();
			}
		});
		// An image set before the dialog area existed is shown at once.
		if (image != null) {
			imageViewer.loadImage(image);
		}
		
		descriptionField = new Label(body, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.FLAT);
		descriptionField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return body;
	}

	protected void createButtonsForButtonBar(Composite parent) {		
		// Back and Next are created only when the property has more than one photo. Closing uses
		// OK_ID, so the default handling in buttonPressed closes the dialog.
		if (getPropertyPhotos() != null && getPropertyPhotos().size() > 1) {
			Button button = createButton(parent, IDialogConstants.BACK_ID, IDialogConstants.BACK_LABEL, false);
			button.addKeyListener(keyListener);
			button = createButton(parent, IDialogConstants.NEXT_ID, IDialogConstants.NEXT_LABEL, false);	
			button.addKeyListener(keyListener);
		}
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int id) {
		switch (id) {
		case IDialogConstants.NEXT_ID:
			loadNextPhoto();
			break;
		case IDialogConstants.BACK_ID:
			loadPreviousPhoto();
			break;
		default:
			super.buttonPressed(id);
			break;
		}
	}

	/**
	 * Runs only after the dialog area exists and a photo is set. It fetches the image only when
	 * none is cached, so an image already placed by rotateImage is not fetched again.
	 */
	private void loadCurrentPhoto() {
		List<Photo> photos = getPropertyPhotos();
		if (photos == null || photos.size() == 0) {
			return;
		}
		if (descriptionField != null && photo != null) {
			if (image == null) {
				try {
					setImage(new Image(null,
							Platform5000UI.getDefault().getPropertyPhotoManager().getPhoto(photo.getId())));
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the image stays null, so the following redrawDialog throws and
					// only prints the error.
					MessageDialog.openError(getShell(), "B\u0142\u0105d", "Nie uda\u0142o si\u0119 pobra\u0107 zdj\u0119cia.");
				}
			}
			descriptionField.setText(photo.getComment());			
			// The title shows a 1-based position. For example, idx 2 in a list of 5 gives 3 and 5;
			// Next is disabled at idx 4, because 4 < 4 is false, and Back is disabled at idx 0.
			int idx  = photos.indexOf(photo);
			getShell().setText("Zdj\u0119cie " + (idx + 1) + " z " + photos.size());
			// Back and Next are created together, so checking Next is enough.
			if (getButton(IDialogConstants.NEXT_ID) != null) {
				getButton(IDialogConstants.NEXT_ID).setEnabled(idx < photos.size() - 1);
				getButton(IDialogConstants.BACK_ID).setEnabled(idx > 0); 
			}
		}

	}

	/**
	 * The order matters: the new photo is set first. setImage(null) then disposes the old image so
	 * loadCurrentPhoto fetches the new one. The combo is reset without re-zooming, and
	 * redrawDialog resizes the shell to the new image.
	 */
	private void loadNextPhoto() {
		List<Photo> photos = getPropertyPhotos();
		if (photos == null || photos.size() == 0) {
			return;
		}
		if (photo == null) {
			return;
		}
		int idx  = photos.indexOf(photo);
		if (idx < photos.size() - 1) {
			idx++;
			try {
				setPhoto(photos.get(idx));				
				setImage(null);
				updateComboWithoutListener(FIT_TO_WINDOW);				
				loadCurrentPhoto();	
				redrawDialog();							
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This mirrors loadNextPhoto but steps back; at index 0 it does nothing.
	 */
	private void loadPreviousPhoto() {
		List<Photo> photos = getPropertyPhotos();
		if (photos == null || photos.size() == 0) {
			return;
		}
		if (photo == null) {
			return;
		}
		int idx  = photos.indexOf(photo);
		if (idx > 0) {
			idx--;
			try {
				setPhoto(photos.get(idx));
				setImage(null);
				updateComboWithoutListener(FIT_TO_WINDOW);
				loadCurrentPhoto();
				redrawDialog();								
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passing null disposes and clears the cached image but leaves the canvas showing its last
	 * image.
	 */
	public void setImage(Image image) {
		if (this.image != null && !this.image.isDisposed()) {
			this.image.dispose();
			this.image = null;
		}
		this.image = image;
		if (imageViewer != null && !imageViewer.isDisposed() && image != null) {
			imageViewer.loadImage(image);
		}
	}

	/**
	 * A null photo, or one whose property ID is not positive, is ignored, and the previous photo
	 * stays current.
	 */
	public void setPhoto(Photo photo) {
		if (photo == null || photo.getPropertyID() <= 0) {
			return;
		}
		this.photo = photo;
	}
	
	private void fillToolbar() {
		ToolItem item = null;
		editButton = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		editButton.setToolTipText("Edytuj szczeg\u00f3\u0142y zdj\u0119cia (m.in. opis, opcja wysy\u0142ania do Internetu)");
		editButton.setImage(Platform5000UI.getSharedImageDescriptor("images/edit.png").createImage());
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog is filled from the current photo. Nothing changes unless it closes
				// with OK.
				PhotoDetailsDialog photoDetails = new PhotoDetailsDialog(getShell());
				photoDetails.setTextValue(photo.getComment());
				photoDetails.setInternet(photo.isSendToInternet());
				if (photoDetails.open() == Window.OK) {
					final String oldComment = photo.getComment();
					final boolean oldInternet = photo.isSendToInternet();
					// The photo object is changed before the save starts, and the previous
					// values are restored below if the put fails.
					photo.setComment(photoDetails.getTextValue());
					photo.setSendToInternet(photoDetails.isInternet());
					descriptionField.setText(photoDetails.getTextValue());
					try {
						// busyCursorWhile runs the save off the UI thread, so the label refresh is
						// queued with asyncExec. A PlatformDataException is wrapped so that it
						// reaches the rollback below.
						PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								try {
									getPhotoManager().put(photo.getPropertyID(), photo);
									Display.getDefault().asyncExec(new Runnable() {						
										@Override
										public void run() {
											updateDescriptionField();																											
										}
									});								
								} catch (PlatformDataException e) {
									throw new InvocationTargetException(e);
								}
							}
						});						
					} catch (Exception ex) {
						ex.printStackTrace();
						photo.setComment(oldComment);
						photo.setSendToInternet(oldInternet);
						descriptionField.setText(oldComment);
						MessageDialog.openError(getShell(), "B\u0142\u0105d", "Nie uda\u0142o si\u0119 zapisa\u0107 szczeg\u00f3\u0142\u00f3w zdj\u0119cia.");
					}
				}
			}
		});
		new ToolItem(toolbar, SWT.SEPARATOR);
		rotateButton = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		rotateButton.setToolTipText("Obr\u00f3c w lewo");
		rotateButton.setImage(Platform5000UI.getSharedImageDescriptor("images/rotate_ccw.png").createImage());
		rotateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				rotateImageCCW();
			}
		});
		
		// The field is reassigned here, so it ends up holding the clockwise button; both buttons
		// stay on the toolbar.
		rotateButton = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		rotateButton.setToolTipText("Obr\u00f3c w prawo");
		rotateButton.setImage(Platform5000UI.getSharedImageDescriptor("images/rotate_cw.png").createImage());
		rotateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				rotateImageCW();
			}
		});
		
		new ToolItem(toolbar, SWT.SEPARATOR);
		zoomButton = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		zoomButton.setToolTipText("Powi\u0119ksz");
		zoomButton.setImage(Platform5000UI.getSharedImageDescriptor("images/zoom_in.png").createImage());
		zoomButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				zoomIn();
			}
		});
		// As with rotateButton, this field ends up holding the zoom-out button.
		zoomButton = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		zoomButton.setToolTipText("Pomniejsz");
		zoomButton.setImage(Platform5000UI.getSharedImageDescriptor("images/zoom_out.png").createImage());
		zoomButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				zoomOut();
			}
		});
		// This separator item hosts the combo through setControl. Its width is taken from the
		// packed combo so the whole combo is visible.
		item = new ToolItem(toolbar, SWT.SEPARATOR);
		zoomCombo = MFormUtils.getToolkit().createCombo(toolbar, SWT.FLAT | SWT.BORDER);
		zoomCombo.setText(FIT_TO_WINDOW);
		zoomCombo.add(FIT_TO_WINDOW); 
		zoomCombo.add("25%");
		zoomCombo.add("50%");
		zoomCombo.add("75%");
		zoomCombo.add("100%");
		zoomCombo.add("150%");
		zoomCombo.add("200%");
		zoomCombo.add("300%");
		zoomCombo.add("400%");
		zoomCombo.add("500%");
		zoomCombo.pack();
		// Runs both on typing and on list selection, except while zoomListenerActive is false.
		zoomCombo.addModifyListener(new ModifyListener() {			
			@Override
			public void modifyText(ModifyEvent e) {
				if (zoomListenerActive) {
					updateImageZoom();
				}
			}
		});
		item.setWidth(zoomCombo.getSize().x);
		item.setControl(zoomCombo);
		toolbar.redraw();
		// These images were created in this method with createImage, so they must be disposed
		// here.
		toolbar.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The toolbar images were created for this dialog, so they are released with it.
				for (ToolItem toolItem : toolbar.getItems()) {
					if (toolItem.getImage() != null && !toolItem.getImage().isDisposed()) {
						toolItem.getImage().dispose();
					}
				}
			}
		});
	}

	/**
	 * Each scroll bar is shown only when the scaled image exceeds the client area. For example, an
	 * image 800 wide at 150% is 1200, which is more than a client width of 1000, so the horizontal
	 * bar is shown.
	 */
	private void updateScrollbars() {
		if (imageViewer == null || imageViewer.isDisposed() || image == null) {
			return;
		}
		if (image.getBounds().width *  ((double) imageViewer.getActualZoom() / 100.0) > imageViewer.getClientArea().width) {
			imageViewer.getHorizontalBar().setVisible(true);
		} else {
			imageViewer.getHorizontalBar().setVisible(false);			
		}
		if (image.getBounds().height *  ((double) imageViewer.getActualZoom() / 100.0) > imageViewer.getClientArea().height) {
			imageViewer.getVerticalBar().setVisible(true);
		} else {
			imageViewer.getVerticalBar().setVisible(false);			
		}
		imageViewer.syncScrollBars();
	}

	/**
	 * After the canvas step, the combo shows the canvas's actual zoom percentage. The text is set
	 * without the listener, so it does not zoom again.
	 */
	private void zoomIn() {
		imageViewer.zoomIn();
		updateScrollbars();
		updateComboWithoutListener();
	}	

	private void zoomOut() {
		imageViewer.zoomOut();
		updateScrollbars();
		updateComboWithoutListener();
	}

	private void updateComboWithoutListener() {
		if (imageViewer == null || imageViewer.isDisposed()) {
			return;
		}
		updateComboWithoutListener(imageViewer.getActualZoom() + "%");
	}

	private void updateComboWithoutListener(String value) {
		if (zoomCombo == null || zoomCombo.isDisposed()) {
			return;
		}
		zoomListenerActive = false;
		zoomCombo.setText(value);
		zoomListenerActive = true;		
	}

	/**
	 * The zoom always starts again from the original. For example, 150% parses as 150 and gives
	 * zoom(1.5). Values of 2000 or more, values of 0 or less, and unparsable text fit the canvas.
	 * The parse uses the default locale and stops at the first unparsable character.
	 */
	private void updateImageZoom() {
		if (imageViewer == null) {
			return;
		}
		imageViewer.showOriginal();
		if(zoomCombo != null && !zoomCombo.isDisposed()) {
			try {
				Number zoom = NumberFormat.getInstance().parse(zoomCombo.getText().replace("%",""));
				if (zoom.intValue() < 2000 && zoom.doubleValue() > 0) {
					imageViewer.zoom(zoom.floatValue() / 100);
				} else {
					imageViewer.fitCanvas();
				}
			} catch (ParseException e) {				
				imageViewer.fitCanvas();
			}
			updateScrollbars();
		}
	}

	private IRemotePropertyPhotoManager getPhotoManager() {
		return Platform5000UI.getDefault().getPropertyPhotoManager();
	}	

	private void rotateImageCCW() {
		rotateImage(photo, image, SWT.LEFT);
	}

	private void rotateImageCW() {
		rotateImage(photo, image, SWT.RIGHT);
	}

	/**
	 * Runs under the busy cursor off the UI thread. It rotates the current image data, saves it as
	 * a JPEG under the workspace location, uploads that file for the photo, and always deletes the
	 * file. On success, the new image replaces the cached one on the UI thread. Any failure,
	 * including a null image, is wrapped and ends in the error dialog.
	 */
	private void rotateImage(final Photo originalPhoto, final Image originalImage, final int direction) {			
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {	
					try {
						Image tempImage = new Image(null, ImageManipulation.rotate(originalImage.getImageData(), direction));
						// The result of mkdir is ignored, so an existing folder is fine.
						new File(Platform.getLocation() + "/temp").mkdir();
						ImageLoader loader = new ImageLoader();
						loader.data = new ImageData[] {tempImage.getImageData()};
						loader.save(Platform.getLocation() + "/temp/rotate.jpg", SWT.IMAGE_JPEG);
						loader = null;
						File tempFile = new File(Platform.getLocation() + "/temp/rotate.jpg");
						try {
							getPhotoManager().put(originalPhoto.getPropertyID(), tempFile, originalPhoto);
						} catch (Exception ex) {
							// The rotated image is never handed to setImage on this path, so it is
							// disposed here.
							tempImage.dispose();
							throw ex;
						} finally {
							tempFile.delete();
						}
						Display.getDefault().asyncExec(new Runnable() {						
							@Override
							public void run() {
								setImage(tempImage);	
								loadCurrentPhoto();
								redrawDialog();
							}
						});
					} catch (Exception e) {
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), "B\u0142\u0105d", "Nie uda\u0142o si\u0119 obr\u00f3ci\u0107 zdj\u0119cia.");
		}
	}

	/**
	 * A non-empty description is shown with a width hint equal to the canvas width, so the
	 * wrapping label does not widen the shell. An empty one is excluded from the layout, so it
	 * leaves no blank strip.
	 */
	private void updateDescriptionField() {
		if (descriptionField == null || descriptionField.isDisposed() ||
			body == null || body.isDisposed()) {
			return;
		}
		if (!"".equals(descriptionField.getText())) {
			descriptionField.setVisible(true);
			descriptionField.setLayoutData(
					GridDataFactory.fillDefaults().hint(imageViewer.getBounds().width, SWT.DEFAULT).create());
		} else {
			descriptionField.setVisible(false);
			descriptionField.setLayoutData(
					GridDataFactory.fillDefaults().exclude(true).create());
		}
		// Both flags make every descendant lay out again with fresh sizes.
		body.layout(true, true);
	}

	/**
	 * Sizes the canvas to the image, scaled to fit the available screen area: the screen minus
	 * borders and the scroll bar width, and for height also 100 pixels, the toolbar and the
	 * default button. Any exception, such as a null image after a failed fetch, is printed and the
	 * rest of the resize is skipped.
	 */
	private void redrawDialog() {
		try {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			int viewerWidth = image.getBounds().width;
			int viewerHeight = image.getBounds().height;
			
			int availableWidth = screenSize.width;  
			availableWidth -= getShell().getBorderWidth() * 2;
			availableWidth -= imageViewer.getScrollBarWidth();
			int availableHeight = screenSize.height;
			availableHeight -= 100;
			availableHeight -= getShell().getBorderWidth() * 2;
			availableHeight -= imageViewer.getScrollBarWidth();
			availableHeight -= toolbar.getSize().y;
			availableHeight -= toolbar.getBorderWidth() * 2;
			availableHeight -= getShell().getDefaultButton().getSize().y;
			availableHeight -= getShell().getDefaultButton().getBorderWidth() * 2;
			double scale = PhotoUtils.determineImageScale(viewerWidth, viewerHeight, availableWidth, availableHeight);
	
			GridData dataViewer = new GridData(GridData.FILL_BOTH);
			dataViewer.widthHint = (int) (viewerWidth * scale);
			dataViewer.heightHint = (int) (viewerHeight * scale);
			imageViewer.setLayoutData(dataViewer);
			imageViewer.fitCanvas();
			updateScrollbars();
			updateDescriptionField();		
			// Packing applies the width and height hints set above.
			getShell().pack(true);
			// Centres the shell. For example, a 1920-wide screen and a 1000-wide shell give left =
			// 460. A shell wider than the screen gives a negative offset, which is clamped to 0.
			int left = (screenSize.width - getShell().getBounds().width) / 2;
			int top = (screenSize.height - getShell().getBounds().height) / 2;
			if (left < 0 || left > screenSize.width) {
				left = 0;
			}
			if (top < 0 || top > screenSize.height) {
				top = 0;
			}
			getShell().setLocation(left, top);
			getShell().setMinimumSize(400, 300);
			imageViewer.setFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * The manager is queried again on every call; the result is null while no photo is set.
	 */
	private List<Photo> getPropertyPhotos() {
		if (photo == null) {
			return null;
		}
		return Platform5000UI.getDefault().getPropertyPhotoManager().get(photo.getPropertyID());
	}

	/**
	 * The canvas and the cached image are released before super.close disposes the shell. The
	 * toolbar's dispose listener then frees the button images.
	 */
	@Override
	public boolean close() {
		if (imageViewer != null) {
			imageViewer.dispose();
		}
		if (image != null && !image.isDisposed()) {
			image.dispose();
			image = null;
		}
		return super.close();
	}
}
