/*
 * Shows a JFace title-area dialog where the user picks a watermark image, its position on a 3x3
 * grid, its opacity and its size, and previews the result over an image supplied through
 * setPreview. The watermark comes from one of three radio-selected sources: two fixed files
 * fetched through the remote document manager, or a local image file. updatePreviewComposite loads
 * the chosen image into the shared watermark field and asks the canvas to repaint. The canvas
 * paint listener composites preview and watermark with PhotoUtils on every paint, reading the
 * position field and both sliders directly. Initial values come from user preferences, agency
 * preferences can lock the source, position, opacity or size, and on OK the choices are checked,
 * copied into fields exposed by getters and written back to user preferences.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.model.interfaces.IRemoteDocumentManager;
import com.seldafen.platform3000.model.utils.NormUtils;
import com.seldafen.platform3000.model.utils.PhotoUtils;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.SWTUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

public class PhotoWatermarkDialog extends TitleAreaDialog{

	/**
	 * Base image drawn on the canvas; while it is null nothing is painted.
	 */
	private BufferedImage preview = null;
	/**
	 * Currently loaded watermark, replaced by every updatePreviewComposite call and set to null
	 * when loading fails; okPressed keeps the dialog open while it is null.
	 */
	private BufferedImage watermark = null;
	private Canvas imagePreviewComposite;

	/**
	 * Holds the stored preference when the dialog opens and the chosen source after OK: "logo",
	 * "watermark" or a file path; it is null after an OK that was rejected.
	 */
	private String source;

	private Button sourceAgencyLogoButton;
	private Button sourceAgencyWatermarkButton;
	private Button sourceFileButton;
	private Text filenameText;
	/**
	 * One of the nine SWT flag combinations from availablePositions, passed unchanged to
	 * PhotoUtils.addWatermark.
	 */
	private int position;
	
	/**
	 * Raw opacity slider value, filled in only by okPressed, so it stays 0 until then.
	 */
	private int opacity;
	private Label opacityLabel;
	private Slider opacitySlider;
	
	/**
	 * Raw scale slider value (10..100), filled in only by okPressed.
	 */
	private int scale;
	private Label scaleLabel;
	private Slider scaleSlider;
	
	public PhotoWatermarkDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea (parent);

		// Two columns: a settings column hinted at 280 pixels wide and a preview column that takes
		// the remaining space.
		Composite client = new Composite(dialogArea, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout(2,false));


		//-------------------------------------------------------------
		// Settings composite
		Composite settingsClient = new Composite(client, SWT.NONE);
		settingsClient.setLayoutData(GridDataFactory.fillDefaults().hint(280,SWT.DEFAULT).create());
		settingsClient.setLayout(new GridLayout(1,false));

		//-------------------------------------------------------------
		// Image preview composite
		Composite previewClient = new Composite(client, SWT.NONE);
		previewClient.setLayoutData(new GridData(GridData.FILL_BOTH));
		previewClient.setLayout(new GridLayout(1,false));

		imagePreviewComposite = new Canvas(previewClient, SWT.BORDER | SWT.NO_REDRAW_RESIZE );
		imagePreviewComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		imagePreviewComposite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				
				// Runs on every repaint, so the watermark is recomposited each time a slider,
				// position or source changes; exceptions are only printed, so a bad image does not
				// stop painting.
				try{
					BufferedImage awtImage = preview;
					if(preview != null && watermark != null){
						// map slider values to alpha and scale factor
						float alfa = (float) NormUtils.normalize(32f, 255f, 0f, 1f, opacitySlider.getSelection());
						float factor = (float) NormUtils.normalize(0f, 100f, 0f, 1f, scaleSlider.getSelection());

						// Position and both sliders are read at paint time, so calling redraw()
						// after changing them is enough to refresh the preview.
						awtImage = PhotoUtils.addWatermark(preview, watermark, position, alfa, factor);
					}
					// With no watermark loaded the plain preview is drawn; with no preview nothing
					// is drawn.
					if(awtImage != null){
						// Paint listeners run on the UI thread, so Display.getCurrent() is
						// non-null here.
						Image swtImage = new Image(Display.getCurrent(), SWTUtils.convertToSWTImageData(awtImage));
						Rectangle bounds = swtImage.getBounds();
						
						// This local scale shadows the field; it fits the image to the area
						// reported by the paint event, and both dimensions use the same factor, so
						// the aspect ratio is kept.
						float scale = (float) PhotoUtils.determineImageScale(bounds.width, bounds.height, e.width, e.height);
						e.gc.drawImage(swtImage, 0, 0, bounds.width, bounds.height, 0, 0, (int) (bounds.width* scale), (int) (bounds.height*scale));

						// SWT images hold native resources and one is created per paint, so it is
						// released right after drawing.
						swtImage.dispose();

					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});

		//--------------------------------------------------------
		//
		// Set default values
		//
		source = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.photo.watermark.source");

		new Label(settingsClient, SWT.WRAP).setText("Pobierz znak wodny z:");

		// One listener is shared by all three radio buttons and reloads the watermark whenever the
		// selected source changes.
		SelectionListener sourceButtonAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updatePreviewComposite();
			}
		};

		sourceAgencyLogoButton = new Button(settingsClient, SWT.RADIO);
		sourceAgencyLogoButton.setText("Loga agencji");
		sourceAgencyLogoButton.addSelectionListener(sourceButtonAdapter);
		
		sourceAgencyWatermarkButton = new Button(settingsClient, SWT.RADIO);
		sourceAgencyWatermarkButton.setText("Zdefiniowanego znaku wodnego");
		sourceAgencyWatermarkButton.addSelectionListener(sourceButtonAdapter);
		
		sourceFileButton = new Button(settingsClient, SWT.RADIO);
		sourceFileButton.setText("Z pliku");
		sourceFileButton.addSelectionListener(sourceButtonAdapter);
		
		//-------------------------------------------------------------
		// Choose file
		Composite selectFileComp = new Composite(settingsClient, SWT.NONE);
		selectFileComp.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		selectFileComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
	
		filenameText = new Text(selectFileComp, SWT.BORDER);
		filenameText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Only a stored file path prefills the text field; the two keyword values select a radio
		// button further down instead.
		if(source != null && source.length() >0 && !"logo".equals(source) && !"watermark".equals(source)){
			filenameText.setText(source);
		}
		// Typing a path reloads on every keystroke, but loading succeeds only once the text names
		// an existing file.
		filenameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updatePreviewComposite();
			}
		});
		
		Button fileNameBtn = new Button(selectFileComp, SWT.PUSH);
		fileNameBtn.setLayoutData(GridDataFactory.fillDefaults().hint(21,21).create());
		fileNameBtn.setText("..");
		fileNameBtn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog d = new FileDialog(getShell(), SWT.OPEN);
				d.setFilterNames(new String[] { "Wszystkie rodzaje zdjęć", "Obrazki GIF (*.gif)", "Zdjęcia JPEG (*.jpg, *.jpeg)", "Zdjęcia PNG (*.png)" });
				d.setFilterExtensions(new String[] { "*.gif;*.GIF;*.Gif;*.jpg;*.JPG;*.JPEG;*.Jpg;*.Jpeg;*.png;*.PNG;*.Png;","*.gif;*.GIF;*.Gif;", "*.jpg;*.JPG;*.JPEG;*.Jpg;*.Jpeg;", "*.png;*.PNG;*.Png;"});
				d.setText("Wybierz logo do dodania do zdjęć");
				
				// open() returns null when the dialog is cancelled, which leaves the current path
				// untouched.
				String filename = d.open();
				if(filename != null){
					filenameText.setText(filename);
					updatePreviewComposite();
				}
			}
		});


		// When the agency forces its default watermark, the other sources and the file controls
		// are disabled and the agency watermark radio is selected, whatever source the user had
		// stored.
		if(Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("photo.watermark.use.default")){
			sourceAgencyLogoButton.setEnabled(false);
			sourceFileButton.setEnabled(false);
			filenameText.setText("");
			filenameText.setEnabled(false);
			fileNameBtn.setEnabled(false);
			sourceAgencyWatermarkButton.setSelection(true);
		}else{
			// Otherwise the stored source picks the radio: each keyword maps to one remote file,
			// any other non-empty text is taken as a file path, and an empty value falls back to
			// the agency logo.
			if(source != null && source.length() >0){
				if("logo".equals(source)){
					sourceAgencyLogoButton.setSelection(true);
					
				}else if("watermark".equals(source)){
					sourceAgencyWatermarkButton.setSelection(true);
				}else{
					sourceFileButton.setSelection(true);
				}
			}else{
				sourceAgencyLogoButton.setSelection(true);
			}
		}


		new Label(settingsClient, SWT.NONE).setText("Pozycja znaku wodnego: ");
		Composite positionComposite = new Composite(settingsClient,SWT.NONE);
		GridDataFactory.fillDefaults().hint(120, 120).align(SWT.CENTER, SWT.CENTER).applyTo(positionComposite);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(positionComposite);
		Button positionButton = null;

		// Nine positions in row-major order, matching the 3-column grid: top row, middle row
		// (HORIZONTAL), then bottom row.
		int[] availablePositions = new int[] {SWT.LEFT | SWT.TOP, SWT.CENTER | SWT.TOP, SWT.RIGHT | SWT.TOP, SWT.LEFT | SWT.HORIZONTAL, SWT.CENTER | SWT.HORIZONTAL, SWT.RIGHT | SWT.HORIZONTAL, SWT.LEFT | SWT.BOTTOM, SWT.CENTER | SWT.BOTTOM, SWT.RIGHT | SWT.BOTTOM};
		// A blocked position comes from agency preferences and a free one from user preferences;
		// if reading throws, bottom-right is used.
		try{
			if(Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("photo.watermark.blocked")){
				position = Platform5000UI.getDefault().getAgencyPreferenceStore().getInt("photo.watermark.position");
			}else{
				position = Platform5000UI.getDefault().getUserPreferenceStore().getInt("com.seldafen.rcp.photo.watermark.position");
			}
		}catch(Exception ex){
			position = SWT.RIGHT | SWT.BOTTOM;
		}

		for(final int positionValue : availablePositions){
			// Every position button is a toggle; selecting one releases the others, so only the
			// current position shows a selected state.
			positionButton = new Button(positionComposite, SWT.TOGGLE);
			GridDataFactory.fillDefaults().hint(30, 30).applyTo(positionButton);
			// When the position is blocked the buttons are still created but disabled and get no
			// listeners, so position keeps the agency value.
			if(!Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("photo.watermark.blocked")){
				positionButton.setSelection(position == positionValue);
				positionButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Each listener captures its own final loop value, so a press sets exactly
						// that button's position.
						position = positionValue;
						// positionComposite holds only the nine position buttons, so casting every
						// child to Button holds.
						for(Control c : ((Button) e.widget).getParent().getChildren()){
							((Button) c).setSelection(c == e.widget);
						}
						imagePreviewComposite.redraw();
					}
				});
			}else{
				positionButton.setEnabled(false);
			}
		}

		//-------------------------------------------------------------
		// Opacity slider

		opacityLabel = new Label(settingsClient, SWT.NONE);
		
		// An SWT slider's selection can reach only maximum minus thumb, so with thumb 1 the
		// opacity runs from 55 to 255; 255 is the default until a preference is read.
		opacitySlider = new Slider(settingsClient, SWT.NONE);
		opacitySlider.setMinimum(55);
		opacitySlider.setMaximum(256);
		opacitySlider.setIncrement(1);
		opacitySlider.setThumb(1);
		opacitySlider.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		opacitySlider.setSelection(255);
		
		if(Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("photo.watermark.blocked")){
			opacitySlider.setEnabled(false);
			try{
				// If reading throws, the slider keeps the default of 255.
				opacitySlider.setSelection(Platform5000UI.getDefault().getAgencyPreferenceStore().getInt("photo.watermark.opacity"));
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else{
			opacitySlider.setEnabled(true);
			try{
				opacitySlider.setSelection(Platform5000UI.getDefault().getUserPreferenceStore().getInt("com.seldafen.rcp.photo.watermark.opacity"));
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// The listener is added only when the slider is editable; each move updates the
			// percentage label and repaints the preview.
			opacitySlider.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateOpacityLabel();
					imagePreviewComposite.redraw();
				}
			});
		}
		// Called in both branches, so the label shows the initial value even when the slider is
		// locked.
		updateOpacityLabel();
		
		
		//-------------------------------------------------------------
		// Scale slider

		scaleLabel = new Label(settingsClient, SWT.NONE);
		
		// By the same thumb rule the selection runs from 10 to 100 and is shown directly as a
		// percentage; the default is 50.
		scaleSlider = new Slider(settingsClient, SWT.NONE);
		scaleSlider.setMinimum(10);
		scaleSlider.setMaximum(101);
		scaleSlider.setIncrement(1);
		scaleSlider.setThumb(1);
		scaleSlider.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		scaleSlider.setSelection(50);
		
		// The size lock has its own agency key; when it is set the slider stays at 50 and no user
		// value is read.
		if(Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("photo.watermark.blocked.change.size")){
			scaleSlider.setEnabled(false);
		}else{
			scaleSlider.setEnabled(true);
			try{
				scaleSlider.setSelection(Platform5000UI.getDefault().getUserPreferenceStore().getInt("com.seldafen.rcp.photo.watermark.size"));
			}catch(Exception ex){
				ex.printStackTrace();
			}
			scaleSlider.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateScaleLabel();
					imagePreviewComposite.redraw();
				}
			});
		}
		updateScaleLabel();
		
		
		// Lays the parent out again after the labels received their text, so they are sized to fit
		// it.
		parent.layout(true, true);
		
		// first preview update
		updatePreviewComposite();
	
		return client;
	}
	
	private void updateOpacityLabel(){
		// Returns early if either widget does not exist yet, so it can be called at any point
		// during setup.
		if(opacitySlider == null || opacityLabel == null) return;
		
		// The label passes the slider value to NormUtils.normalize with the same source bounds
		// (32..255) that the paint code uses for alpha, but with a 0..100 target, so the label and
		// the preview follow one mapping.
		int opacity = (int) NormUtils.normalize(32f, 255f, 0f, 100f, opacitySlider.getSelection());
		opacityLabel.setText("Krycie znaku wodnego: "+ opacity+"%   ");
	}
	
	private void updateScaleLabel(){
		if(scaleSlider == null || scaleLabel == null) return;
	
		scaleLabel.setText("Wielkość znaku wodnego: "+ scaleSlider.getSelection()+"%   ");
	}

	/**
	 * Tries the sources in radio order and returns true at the first one that loads; an exception
	 * in one branch falls through to the later checks, which then fail and reach the message at
	 * the end.
	 */
	private boolean updatePreviewComposite(){
		if(sourceAgencyLogoButton.getSelection()){
			IRemoteDocumentManager dm = Platform5000UI.getDefault().getDocumentManager();
			try {
				// Both agency images are fetched from the remote document manager by fixed path,
				// and the stream is closed in finally even when decoding fails.
				InputStream inputStream = dm.get("myfiles/logo.jpg");
				try {
					// ImageIO.read returns null when no registered reader accepts the data, so
					// watermark can be null even though this branch returns true; okPressed checks
					// for that.
					watermark = ImageIO.read(inputStream);
				} finally {
					inputStream.close();
				}
				
				// Clears any earlier error message from the title area.
				setMessage(null);
				imagePreviewComposite.redraw();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(sourceAgencyWatermarkButton.getSelection()){
			IRemoteDocumentManager dm = Platform5000UI.getDefault().getDocumentManager();
			try {
				InputStream inputStream = dm.get("myfiles/watermark.jpg");
				try {
					watermark = ImageIO.read(inputStream);
				} finally {
					inputStream.close();
				}
				
				setMessage(null);
				imagePreviewComposite.redraw();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The file branch needs a non-empty path naming an existing file, so a partly typed path
		// falls through to the message below.
		if(sourceFileButton.getSelection() && filenameText.getText().length() > 0 && new File(filenameText.getText()).exists()){
			try{
		         InputStream inputStream = new FileInputStream(filenameText.getText());
		         try {
		             watermark = ImageIO.read(inputStream);
		         } finally {
		             inputStream.close();
		         }
		         
		         setMessage(null);
				imagePreviewComposite.redraw();
				return true;
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		// Clearing watermark makes the canvas draw the plain preview and makes okPressed refuse to
		// close.
		watermark = null;
		setMessage("Nieprawidłowy plik ze znakiem wodnym!", IMessageProvider.INFORMATION);
		return false;
	}
	
	//----------------------------------------------------
	// Getters / setters
	//----------------------------------------------------
	public void setPreview(BufferedImage preview) {
		// The canvas reads this field on each paint, so a new image appears at the next repaint.
		this.preview = preview;
	}
	/**
	 * Returns the stored preference before OK and the newly chosen source after a successful OK.
	 */
	public String getSource() {
		return source;
	}
	public int getPosition() {
		return position;
	}
	/**
	 * Raw slider value (55..255), not the percentage shown in the label.
	 */
	public int getOpacity() {
		return opacity;
	}
	public int getScale() {
		return scale;
	}
	
	
	@Override
	protected void okPressed() {
		// Source is recomputed from the selected radio and also needs a loaded watermark; the file
		// checks run again because the file may have changed since it was loaded.
		source = null;
		
		if(sourceAgencyLogoButton.getSelection() && watermark != null){
			source = "logo";
		}else if(sourceAgencyWatermarkButton.getSelection() && watermark != null){
			source = "watermark";
		}else if(sourceFileButton.getSelection() && filenameText.getText().length() > 0 && new File(filenameText.getText()).exists() && watermark != null){
			source = filenameText.getText();
		}
		
		// Returning without calling super.okPressed keeps the dialog open so the user can pick a
		// valid source.
		if(source == null){
			setMessage("Nieprawidłowy plik ze znakiem wodnym!", IMessageProvider.INFORMATION);
			return;
		}
		
		opacity = opacitySlider.getSelection();
		scale = scaleSlider.getSelection();

		// The stored values become the defaults the next time the dialog opens; position is
		// written to the user store even when it came from the agency lock.
		Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.photo.watermark.source", source);
		// The text field is saved apart from source, so a typed path is kept even when a keyword
		// source was chosen.
		Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.photo.watermark.image", filenameText.getText());
		Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.photo.watermark.position", position);
		Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.photo.watermark.opacity", opacitySlider.getSelection());
		Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.photo.watermark.size", scaleSlider.getSelection());
		super.okPressed();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText ("Dodaj znak wodny do zdjeć");
		// Fixed initial size; with the settings column hinted at 280 pixels, the rest of the width
		// goes to the preview.
		newShell.setSize(640,600);
	}

	@Override
	public void create() {
		// The title and title image can be set only after super.create() has built the title area.
		super.create();
		setTitle ("Dodaj znak wodny do zdjęć");
		setTitleImage (Platform5000UI.createImage(getShell(), "images/edit_title.png"));
	}
	
	
	
}
