/*
 * Shows one image in a scrolling area and draws it on an inner Canvas, either at a chosen scale or
 * fitted to the visible client area. When the drawn image is smaller than that area, it is
 * centred. init creates the Canvas, whose preferred size comes from getImageBounds. paintControl
 * recalculates imageSize, displaySize and, in fit mode, scale on every paint, and the next repaint
 * uses these to size the Canvas. A setter changes state and then calls repaint, which resizes the
 * Canvas before redrawing it, so the scrollbars follow the new size.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.rcp.toolkit.images.ImageManipulation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * <code>MImageViewer</code> przechowuje <code>Image</code> i
 * udostępnia go w komponencie <code>ScrolledComposite</code>,
 * adekwatnie do skali - jesli jest mniejszy od okna,
 * wysrodkowuje go w oknie.
 * 
 * Do wyrenderowania <code>Image</code> za pomoca <code>gc</code> uzywany jest <code>Canvas</code>.
 */
public class MImageViewer extends ScrolledComposite implements
		PaintListener {

	protected Image image;
	protected double scale = 1.0d;
	private boolean fillImage;
	private Point imageSize;
	private Point displaySize;
	private Point clientSize;

	private Canvas clientCanvas;

	public MImageViewer(Image image, Composite parent, int style) {
		super(parent, style | SWT.H_SCROLL | SWT.V_SCROLL);
		this.image = image;
		// Fit mode is turned on by the SWT.FILL bit of the style passed in.
		this.fillImage = (style & SWT.FILL) > 0;
		init();
	}

	public MImageViewer(Composite parent, int style) {
		super(parent, style | SWT.H_SCROLL | SWT.V_SCROLL);
		this.image = null;
		this.fillImage = false;
		init();
	}

	protected void init() {
		setLayout(new FillLayout());

		clientCanvas = new Canvas(this, SWT.NONE) {
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				Point size = super.computeSize(wHint, hHint, changed);
				if (wHint == SWT.DEFAULT)
					size.x = MImageViewer.this.getImageBounds().width;
				if (hHint == SWT.DEFAULT)
					size.y = MImageViewer.this.getImageBounds().height;
				return size;
			}
		};
		
		clientCanvas.addPaintListener(this);

		setContent(clientCanvas);
		
	}

	/**
	 * Uses the size from the last paint first, then the raw image bounds, and 640x480 when there
	 * is no image yet.
	 */
	protected Rectangle getImageBounds() {
		if (displaySize != null)
			return new Rectangle(0, 0, displaySize.x, displaySize.y);
		else if (image != null)
			return image.getBounds();
		else
			return new Rectangle(0, 0, 640, 480);
	}

	public void setImage(Image image) {
		this.image = image;
		repaint();
	}

	public Image getImage() {
		return image;
	}

	public boolean isFillImage() {
		return fillImage;
	}

	public void setFillImage(boolean fillImage) {
		this.fillImage = fillImage;
		repaint();
	}
	
	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		// A scale of zero selects fit mode, where paintControl works out the scale itself. Any
		// other value is stored and fit mode is turned off.
		if (scale == 0.0d) {
			scale = 1.0d;
			setFillImage(true);
		} else {
			this.scale = scale;
			setFillImage(false);
		}
		
		repaint();
	}

	public void repaint() {
		clientCanvas.setSize(clientCanvas.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		clientCanvas.redraw(0, 0, 
				clientCanvas.getSize().x, clientCanvas.getSize().y, true);
	}
	
	public void paintControl(PaintEvent e) {
		clientSize = new Point(getClientArea().width, getClientArea().height);
		
		clientCanvas.setBackground(getBackground());
		clientCanvas.setBackgroundImage(getBackgroundImage());
		clientCanvas.setBackgroundMode(getBackgroundMode());

		if (image != null) {		

			imageSize = new Point(image.getBounds().width, image.getBounds().height);
			displaySize = new Point(image.getBounds().width, image.getBounds().height);

	        // In fit mode the scale field is overwritten on each paint, so getScale then returns
	        // the fitted value.
	        if( fillImage )
		        scale = ImageManipulation.getFitImageScale(imageSize, clientSize);
	        
	        // An 800x600 image at scale 0.5 is drawn at 400x300.
	        displaySize.x = (int)(scale*imageSize.x);
	        displaySize.y = (int)(scale*imageSize.y);
			
	        // A fitted image stays within the client area, so no scrollbars appear.
	        if (fillImage)
	        	clientCanvas.setSize(clientSize);
	        else
	        	clientCanvas.setSize(Math.max(clientSize.x, displaySize.x + 2),
	        			Math.max(clientSize.y, displaySize.y + 2));

	        // paint
			Point start = new Point( 1, 1 );
			
			// With a client area 1000 wide and a drawn width of 400, start.x = 1 + 500 - 200 =
			// 301. Otherwise the image keeps a 1-pixel margin.
			if (clientSize.x > displaySize.x) {
				start.x = 1 + clientSize.x /2 - displaySize.x/2;
			}
	
			if (clientSize.y > displaySize.y) {
				start.y = 1 + clientSize.y /2 - displaySize.y/2;
			}
	 
			e.gc.drawImage(image, 0, 0, imageSize.x, imageSize.y,
				start.x, start.y,
				displaySize.x, displaySize.y);
			
			// The frame is drawn over the edge of the scaled image. The +2 added to the sizes
			// leaves room for it at the (1,1) offset.
			e.gc.drawRectangle(start.x, start.y,
					displaySize.x - 1, displaySize.y - 1);
			
		} else {
			
			// With no image, only a frame around the visible area is drawn.
			e.gc.drawRectangle(0, 0, clientSize.x - 1, clientSize.y - 1);
			
		}
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
	        Point size = super.computeSize(wHint, hHint, changed);
	        if (image != null) {
	        	// The viewer's preferred size is the unscaled image plus 2 pixels for the frame,
	        	// whatever the current scale.
	        	if (wHint == SWT.DEFAULT)
	        		size.x = (image.getBounds().width + 2);
	        	if (hHint == SWT.DEFAULT)
	        		size.y = (image.getBounds().height + 2);
	        }

	        return size;
	}
}
