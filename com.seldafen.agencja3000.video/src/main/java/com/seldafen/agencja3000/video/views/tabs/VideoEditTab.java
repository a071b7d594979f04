/*
 * Builds an editor tab where each available locale gets a text field for a video or 3D
 * presentation link, previews that link in an embedded browser, and writes the links back to the
 * per-locale PropertyDescription parts in doSave. createTabControl must run first, because it
 * fills urlFields and creates the browser that isValid, doSave, loadUrl and setMovieUrlText depend
 * on. Editing any field marks the editor dirty. In editable editors a toolbar button opens an
 * upload dialog and schedules a job that sends the chosen file to YouTube with the property's
 * title, keywords and description.
 */
package com.seldafen.agencja3000.video.views.tabs;

import com.seldafen.agencja3000.common.ui.views.tabs.PropertyEditPart;
import com.seldafen.agencja3000.video.YouTubeVideo;
import com.seldafen.agencja3000.video.actions.YouTubeUploadJob;
import com.seldafen.agencja3000.video.dialogs.YouTubeUploadVideoDialog;
import com.seldafen.agencja3000.video.sites.IMovieEmbedProvider;
import com.seldafen.agencja3000.video.sites.Tvm2EmbedProvider;
import com.seldafen.agencja3000.video.sites.VimeoEmbedProvider;
import com.seldafen.agencja3000.video.sites.WrzutaEmbedProvider;
import com.seldafen.agencja3000.video.sites.YoutubeEmbedProvider;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.Section;

public class VideoEditTab extends PropertyEditPart implements IEditorTab {

	/**
	 * loadUrl checks these in insertion order, so the first provider whose isFor accepts a URL
	 * wins; a URL that none accepts is opened directly.
	 */
	private List<IMovieEmbedProvider> htmlProviders = new ArrayList<IMovieEmbedProvider>();
	private Browser browser;
	/**
	 * Holds one field per locale from getAvailableLocale, keyed by that locale; it stays empty
	 * until createTabControl runs.
	 */
	private Map<Locale, Text> urlFields = new HashMap<Locale, Text>();

	public VideoEditTab() {
		htmlProviders.add(new YoutubeEmbedProvider());
		htmlProviders.add(new WrzutaEmbedProvider());
		htmlProviders.add(new VimeoEmbedProvider());
		htmlProviders.add(new Tvm2EmbedProvider());
	}

	@Override
	public void createTabControl(final IEditorView editor, Composite parent) {
		super.createTabControl(editor, parent);
		parent.setEnabled(true);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setLayout(new GridLayout(1, false));
		
		Section section = this.getToolkit().createFormSection(parent, "Video oferty", 1,
				false, false);
		Composite client = (Composite) section.getClient();
		GridDataFactory.fillDefaults().grab(true, true).applyTo(section);
		
		// The toolbar goes into the section header and is skipped for read-only editors.
		createToolbar(section);

		Label label = this.getToolkit().createLabel(client,
				"Podaj link do filmu video lub prezentacji 3D i kliknij \"otwórz\".\n"
				+ "Filmy z portali YouTube, Vimeo, Wrzuta zostaną zamieszczone przy prezentacji ofercie na portalach internetowych (np. Oferty.net).",
				SWT.WRAP);
		label.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// The locale prefix appears only when there is more than one locale, so a locale with
		// language pl gets the label PL: while a single locale shows the field alone.
		for (Locale locale : Platform5000UI.getDefault().getAvailableLocale()) {
			Text field = createUrlField(client, locale,
					(Platform5000UI.getDefault().getAvailableLocale().size() > 1));
			fillUrlField(locale, field);
			urlFields.put(locale, field);
		}

		// The browser is created after the fields so it sits below them, and before
		// loadDefaultUrl, which writes into it.
		createBrowser(client);
		// Listeners are attached only after fillUrlField has set the stored values, so opening the
		// tab does not mark the editor dirty.
		addFieldModifyListener();

		loadDefaultUrl();
	}
	
	private void createToolbar(Section section) {
		if (getEditor().isReadOnly()) {
			return;
		}
		
		ToolBar toolbar = new ToolBar(section, SWT.FLAT | SWT.RIGHT);
		
		Label label = new Label(toolbar, SWT.NONE);
		label.setText("Dodaj plik video do:");
		label.pack();
		
		// A SEPARATOR item can carry a control, and its width comes from the packed label so the
		// text is not clipped.
		ToolItem item = new ToolItem(toolbar, SWT.SEPARATOR);
		item.setWidth(label.getBounds().width);
		item.setControl(label);
		
		item = new ToolItem(toolbar, SWT.NONE);
		item.setImage(Platform5000UI.createImage(item, "images/youtube.png"));
		item.setToolTipText("Dodaj film do YouTube");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				YouTubeUploadVideoDialog d = new YouTubeUploadVideoDialog(VideoEditTab.this.getSite().getShell());
				// Only on OK are the keywords and title taken from the property and the
				// description from the default locale, with the agency's additional text applied
				// by getExportedDescription; the upload is then handed to a scheduled job.
				if (d.open() == Window.OK) {
					YouTubeVideo video = d.getVideo();

					video.setKeywords(getProperty());
					video.setDescription(getExportedDescription(getPropertyDescription(
							Platform5000UI.getDefaultLocale())));
					video.setTitle(getProperty().getTitle());

					YouTubeUploadJob job = new YouTubeUploadJob(video, VideoEditTab.this);
					job.schedule();
				}
			}
		});
		
		section.setTextClient(toolbar);
	}

	private PropertyDescription getPropertyDescription(Locale locale) {
		// Returns null when the editor holds no description part for the locale.
		Object object = getEditor().getObjectPart(PropertyDescription.class, locale);
		return object != null ? (PropertyDescription) object : null;
	}
	
	/**
	 * Adds the agency's additional export text when the description's flag asks for it: position
	 * "0" appends it after a blank line and "1" puts it before. For the description "Flat" and the
	 * text "Call us", "0" gives "Flat\n\nCall us". An empty text or position, any other position
	 * value, or an unflagged description yields the plain description, and a null description
	 * yields null.
	 */
	private String getExportedDescription(PropertyDescription description) {
		if (description == null) {
			return null;
		}

		String text = Platform5000UI.getDefault().getAgencyPreferenceStore().getString(
				"export.additionaltext");
		String pos = Platform5000UI.getDefault().getAgencyPreferenceStore().getString(
				"export.additionaltext.position");

		if (description.isAdditionalDescription() && text != null &&
				!"".equals(text) && pos != null && !"".equals(pos)) {

			if (pos.equals("0")) {
				return new StringBuilder(String.valueOf(description.getDescription())).append("\n\n").append(text).toString();
			}

			if (pos.equals("1")) {
				return new StringBuilder(text).append("\n\n").append(description.getDescription()).toString();
			}
		}

		return description.getDescription();
	}

	private void createBrowser(Composite client) {
		browser = new Browser(client, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true,true).span(2, 1).applyTo(browser);
		
		// Each resize or move of the browser triggers a relayout of this part's parent.
		browser.addControlListener(new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				getParent().layout();
			}
			
			@Override
			public void controlMoved(ControlEvent e) {
				getParent().layout();
			}
		});
	}

	private void addFieldModifyListener() {
		// An edit in any locale field marks the whole editor dirty; the values are written only by
		// doSave.
		Iterator it = urlFields.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			((Text) pairs.getValue()).addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					getEditor().setDirty(true);
				}
			});
		}
	}

	private void loadDefaultUrl() {
		// Only the default locale's link is previewed on open. An empty field makes new URL throw,
		// so nothing loads and the exception is only printed.
		final Text field = urlFields.get(Platform5000UI.getDefaultLocale());
		if (field != null && field.getText() != null) {
			try {
				loadUrl(field.getText());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	private void fillUrlField(Locale locale, Text field) {
		PropertyDescription description = getPropertyDescription(locale);
		// A blank or missing stored URL leaves the field empty.
		if (description != null && description.getVideoUrl() != null &&
				!"".equals(description.getVideoUrl())) {
			field.setText(description.getVideoUrl());
		}
	}

	private Text createUrlField(Composite client, final Locale locale,
			boolean labelWithLocale) {
		Composite body = this.getToolkit().createComposite(client, SWT.NONE);
		// Three columns are used when a locale label is shown; otherwise there are two, for the
		// text field and the Otwórz button.
		body.setLayout(GridLayoutFactory.fillDefaults()
				.numColumns(labelWithLocale ? 3 : 2)
				.margins(2, 2)
				.spacing(2, 2)
				.create());
		body.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false)
				.create());

		if (labelWithLocale) {
			Label label = new Label(body, SWT.NONE);
			label.setText(new StringBuilder(locale.getLanguage().toUpperCase()).append(": ").toString());
		}

		final Text field = this.getToolkit().createText(body, "", SWT.NONE);
		field.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false)
				.create());
		// Read-only editors still show the link but cannot change it, while the button keeps
		// previewing it.
		field.setEditable(!this.getEditor().isReadOnly());

		Button button = new Button(body, SWT.PUSH);
		button.setText("Otwórz");
		button.setData(field);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					loadUrl(field.getText());
				} catch (MalformedURLException e1) {
					MessageDialog.openWarning(getSite().getShell(), "Błąd", "Nieprawidłowy adres URL!");
				}
			}
		});

		return field;
	}
	
	@Override
	public String isValid() {
		// Blank fields pass. The first non-blank field that PlatformValidator rejects returns the
		// error message, and only when all fields pass does the parent's check decide.
		Iterator it = urlFields.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			Text field = (Text) pairs.getValue();
			if (field.getText() != null && field.getText().trim().length() > 0 &&
					!PlatformValidator.isValidUrl(field.getText())) {
				return "Niepoprawny adres do filmu!";
			}
		}

		return super.isValid();
	}
	
	public void doSave() {
		// Nothing is written unless every field is valid; otherwise the error is shown and the
		// descriptions stay unchanged.
		String validerror = isValid();
		if (validerror == null) {
			PropertyDescription description = null;
			Text field = null;
			for (Locale locale : Platform5000UI.getDefault().getAvailableLocale()) {
				description = (PropertyDescription) this.getEditor().getObjectPart(PropertyDescription.class, locale);
				field = urlFields.get(locale);
				// Locales that lack a description part or a field are skipped, and an empty field
				// stores an empty string, which clears the link.
				if (description != null && field != null) {
					description.setVideoUrl(field.getText());
				}
			}
		} else {
			MessageDialog.openError(getSite().getShell(), "Błąd", validerror);
		}
	}

	private void loadUrl(String urlText) throws MalformedURLException {
		// Throws before touching the browser if the text is not a well-formed URL.
		URL url = new URL(urlText);
		boolean isFound = false;
		for (IMovieEmbedProvider provider : htmlProviders) {
			if (provider.isFor(url)) {
				isFound = true;
				browser.setText(provider.getHtmlCode(url));
				break;
			}
		}

		// When no provider matched, the browser navigates to the address itself instead of
		// rendering embed HTML.
		if (!isFound) {
			browser.setUrl(urlText);
		}
	}

	public boolean isShowTab(IEditorView editor) {
		// The tab is shown only for Property objects. Editable editors always get it, and
		// read-only ones only when at least one locale holds a link that passes PlatformValidator.
		if (editor.getObject(Platform5000UI.getDefaultLocale()) instanceof Property) {
			if (editor != null && editor.isReadOnly()) {
				for (Locale locale : Platform5000UI.getDefault().getAvailableLocale()) {
					PropertyDescription description = (PropertyDescription) editor.getObjectPart(
							PropertyDescription.class, locale);
					if (description != null && PlatformValidator.isValidUrl(description.getVideoUrl())) {
						return true;
					}
				}
				return false;
			}
			return true;
		}
		return false;
	}

	public void setFocus() {
	}
	
	@Override
	public void dispose() {
		// The browser is disposed and cleared before the parent's cleanup.
		if (browser != null && !browser.isDisposed()) {
			browser.dispose();
			browser = null;
		}
		super.dispose();
	}
	
	/**
	 * Puts the same URL into every locale field. Each update is queued with asyncExec, so this may
	 * be called from a non-UI thread and takes effect later on the UI thread; each change also
	 * fires the modify listener and marks the editor dirty.
	 */
	public void setMovieUrlText(final String videoUrl) {
		for (Map.Entry pairs : urlFields.entrySet()) {
			final Text field = (Text) pairs.getValue();
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					field.setText(videoUrl);
				}
			});
		}
	}
}
