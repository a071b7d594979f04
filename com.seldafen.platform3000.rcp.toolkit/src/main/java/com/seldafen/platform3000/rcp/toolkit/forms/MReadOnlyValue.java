package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.rcp.toolkit.ConvertColor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * Multi-line, bazujący na klasie StyledText, klasa przeznaczona do wyświetlania
 * wartości atrybutów. Marginesy górny, lewy i dolny są ustawiane na 1px
 * 
 */
public class MReadOnlyValue extends Composite {
	private StyledText fLabel;
	/**
	 * One bold font is shared by every instance, derived from the StyledText default font.
	 */
	private static Font font;

	/**
	 * Number of live instances using the shared font.
	 */
	private static int fontUsers;

	/**
	 * Konstruktor tworzący kontrolkę
	 * 
	 * @param parent
	 */
	public MReadOnlyValue(Composite parent) {
		super(parent, SWT.NONE);
		createControls(SWT.WRAP);
	}

	/**
	 * Konstruktor umożliwiający od razu ustawienie wyświetlonego tekstu
	 * 
	 * @param parent
	 * @param text
	 */
	public MReadOnlyValue(Composite parent, String text) {
		super(parent, SWT.NONE);
		createControls(SWT.WRAP);
		setText(text);
	}

	/**
	 * Tworzenie kontrolki StyledText
	 * 
	 * @param style
	 */
	private void createControls(int style) {
		GridLayout gl = new GridLayout(1, false);
		gl.marginRight = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.marginTop = 1;
		gl.marginLeft = 1;
		gl.marginBottom = 1;
		setLayout(gl);

		fLabel = new StyledText(this, SWT.READ_ONLY | style);

		// The widget background color makes the read-only text look like a label.
		fLabel.setBackground(Display.getDefault().getSystemColor(
			SWT.COLOR_WIDGET_BACKGROUND));

		// Recreated when null or disposed, so a later instance still gets a usable font after a
		// dispose.
		if (font == null || font.isDisposed()) {
			FontData defaultFont = fLabel.getFont().getFontData()[0];
			FontData fontData = new FontData(defaultFont.getName(), defaultFont
				.getHeight(), SWT.BOLD);
			font = new Font(Display.getDefault(), fontData);
		}
		fLabel.setFont(font);
		fontUsers++;
		fLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true,
			false).create());

		fLabel.setForeground(ConvertColor.parse("10,36,106"));
	}

	/**
	 * Metoda ustawiająca tekst w kontrolce
	 * 
	 * @param text
	 */
	public void setText(String text) {
		if (fLabel != null) fLabel.setText(text);

	}

	/**
	 * Zwolnienie współdzielonej czcionki
	 */
	@Override
	public void dispose() {
		// Disposing the last instance using it disposes the shared font. The next createControls
		// builds a new one.
		if (!isDisposed()) {
			fontUsers--;
			if (fontUsers <= 0 && font != null && !font.isDisposed()) {
				font.dispose();
			}
		}
		super.dispose();
	}
}
