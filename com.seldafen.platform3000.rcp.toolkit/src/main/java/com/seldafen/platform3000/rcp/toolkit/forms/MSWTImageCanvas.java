/*
 * Shows an SWT image on a canvas at an adjustable scale, with scroll bars when the scaled image is
 * larger than the visible area. The shared state is the scale and the image's top-left offset.
 * zoom, fitCanvas, showOriginal and loadImage change these and then call syncScrollBars, which
 * centres or clamps the offsets, sets both bars to match and requests a redraw; paint then draws
 * the image with those values. Moving a bar sets the offset to the negated selection, and
 * syncScrollBars sets the selection back from the negated offset.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Płótno do oglądania obrazu z powiększaniem i przewijaniem. Obraz przekazany w loadImage
 * należy do wywołującego (płótno go nie zwalnia). Obraz mniejszy od płótna jest wyśrodkowany.
 */
public class MSWTImageCanvas extends Canvas {

	/**
	 * Each zoomIn multiplies the scale by 1.25 and each zoomOut by 0.8, so two steps in from 100%
	 * give 1.5625, shown as 156%.
	 */
	private static final double ZOOM_RATE = 1.25d;
	private static final double MIN_SCALE = 0.01d;
	private static final double MAX_SCALE = 20.0d;

	private Image sourceImage;

	/** Skala wyświetlania (1.0 = 100%). */
	private double scale = 1.0d;

	/** Położenie lewego górnego rogu obrazu na płótnie. */
	private double offsetX = 0;
	private double offsetY = 0;

	public MSWTImageCanvas(Composite parent) {
		this(parent, SWT.NONE);
	}

	public MSWTImageCanvas(Composite parent, int style) {
		// NO_BACKGROUND leaves clearing to paint, which fills the client area itself before
		// drawing.
		super(parent, style | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				syncScrollBars();
			}
		});
		getHorizontalBar().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				offsetX = -getHorizontalBar().getSelection();
				redraw();
			}
		});
		getVerticalBar().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				offsetY = -getVerticalBar().getSelection();
				redraw();
			}
		});
	}

	private boolean hasImage() {
		return sourceImage != null && !sourceImage.isDisposed();
	}

	private void paint(GC gc) {
		Rectangle client = getClientArea();
		gc.setBackground(getBackground());
		gc.fillRectangle(client);
		if (!hasImage())
			return;
		Rectangle bounds = sourceImage.getBounds();
		// At very small scales the drawn size can round to 0, and then only the background is
		// drawn.
		int destWidth = (int) Math.round(bounds.width * scale);
		int destHeight = (int) Math.round(bounds.height * scale);
		if (destWidth <= 0 || destHeight <= 0)
			return;
		gc.drawImage(sourceImage, 0, 0, bounds.width, bounds.height,
				(int) Math.round(offsetX), (int) Math.round(offsetY), destWidth, destHeight);
	}

	/**
	 * Pokazuje obraz w skali 100%.
	 */
	public void loadImage(Image image) {
		this.sourceImage = image;
		scale = 1.0d;
		offsetX = 0;
		offsetY = 0;
		syncScrollBars();
	}

	/**
	 * Bieżące powiększenie w procentach, np. 150.
	 */
	public int getActualZoom() {
		return (int) Math.round(scale * 100.0d);
	}

	public int getScrollBarWidth() {
		ScrollBar bar = getVerticalBar();
		return bar != null ? bar.getSize().x : 0;
	}

	public void zoomIn() {
		zoom(ZOOM_RATE);
	}

	public void zoomOut() {
		zoom(1.0d / ZOOM_RATE);
	}

	/**
	 * Mnoży bieżącą skalę przez factor, zachowując punkt obrazu w środku płótna.
	 */
	public void zoom(float factor) {
		zoom((double) factor);
	}

	private void zoom(double factor) {
		if (!hasImage() || factor <= 0)
			return;
		double newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
		Rectangle client = getClientArea();
		double centerX = client.width / 2.0d;
		double centerY = client.height / 2.0d;
		// The image point under the canvas centre stays there: with a 400-wide canvas, offset 0
		// and scale 1 it is x=200, and after zooming to 1.25 the offset becomes 200-250=-50.
		double imageX = (centerX - offsetX) / scale;
		double imageY = (centerY - offsetY) / scale;
		scale = newScale;
		offsetX = centerX - imageX * scale;
		offsetY = centerY - imageY * scale;
		syncScrollBars();
	}

	/**
	 * Skala 100%, obraz od lewego górnego rogu (lub wyśrodkowany, gdy mniejszy od płótna).
	 */
	public void showOriginal() {
		scale = 1.0d;
		offsetX = 0;
		offsetY = 0;
		syncScrollBars();
	}

	/**
	 * Dopasowuje skalę tak, by cały obraz mieścił się na płótnie.
	 */
	public void fitCanvas() {
		if (!hasImage())
			return;
		Rectangle bounds = sourceImage.getBounds();
		Rectangle client = getClientArea();
		if (bounds.width <= 0 || bounds.height <= 0 || client.width <= 0 || client.height <= 0)
			return;
		// The smaller ratio wins, e.g. an 800x600 image in a 400x400 area gives 0.5 and 0.67, so
		// the scale is 0.5.
		double sx = (double) client.width / bounds.width;
		double sy = (double) client.height / bounds.height;
		scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, Math.min(sx, sy)));
		offsetX = 0;
		offsetY = 0;
		syncScrollBars();
	}

	/**
	 * Uzgadnia położenie obrazu i paski przewijania z bieżącą skalą i rozmiarem płótna,
	 * po czym odrysowuje płótno.
	 */
	public void syncScrollBars() {
		// Returns at once on a disposed canvas, whose client area and bars can no longer be used.
		if (isDisposed())
			return;
		Rectangle client = getClientArea();
		ScrollBar hBar = getHorizontalBar();
		ScrollBar vBar = getVerticalBar();
		if (!hasImage()) {
			resetBar(hBar);
			resetBar(vBar);
			redraw();
			return;
		}
		Rectangle bounds = sourceImage.getBounds();
		int width = (int) Math.round(bounds.width * scale);
		int height = (int) Math.round(bounds.height * scale);

		offsetX = placeOffset(offsetX, width, client.width);
		offsetY = placeOffset(offsetY, height, client.height);
		updateBar(hBar, width, client.width, offsetX);
		updateBar(vBar, height, client.height, offsetY);
		redraw();
	}

	/**
	 * Obraz mniejszy od okna - wyśrodkowany; większy - przesunięcie ograniczone tak, by nie
	 * odsłaniać tła po bokach.
	 */
	private double placeOffset(double offset, int imageSize, int clientSize) {
		if (imageSize <= clientSize)
			return (clientSize - imageSize) / 2;
		if (offset > 0)
			return 0;
		// For a 1000-pixel image in a 400-pixel area, the offset is held within -600..0.
		if (offset < clientSize - imageSize)
			return clientSize - imageSize;
		return offset;
	}

	private void updateBar(ScrollBar bar, int imageSize, int clientSize, double offset) {
		if (bar == null)
			return;
		if (imageSize <= clientSize || clientSize <= 0) {
			resetBar(bar);
			return;
		}
		bar.setEnabled(true);
		bar.setMinimum(0);
		// With maximum imageSize and thumb clientSize, the selection runs 0..imageSize-clientSize,
		// which is the allowed offset range negated.
		bar.setMaximum(imageSize);
		bar.setThumb(clientSize);
		// A scroll step is a twentieth of the visible size, e.g. 20 pixels for 400, but at least
		// 1.
		bar.setIncrement(Math.max(1, clientSize / 20));
		bar.setPageIncrement(clientSize);
		bar.setSelection((int) Math.round(-offset));
	}

	private void resetBar(ScrollBar bar) {
		if (bar == null)
			return;
		bar.setMinimum(0);
		// A 0..1 range with a full-size thumb leaves nothing to scroll, and the bar is then
		// disabled.
		bar.setMaximum(1);
		bar.setThumb(1);
		bar.setSelection(0);
		bar.setEnabled(false);
	}
}
