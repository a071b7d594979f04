/*
 * Wraps a balloon-shaped popup window owned by a parent shell. The constructor builds the window
 * with a vertical fill layout. Callers add widgets to the composite from getParent, may set a
 * width and height hint, and then call open, which sizes the contents, places the balloon near the
 * screen's bottom-right corner and shows it. close dismisses it.
 */
package com.seldafen.platform3000.rcp.toolkit;

import com.novocode.naf.swt.custom.BalloonWindow;

import java.awt.Dimension;
import java.awt.Toolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class BalloonInfo {
	
	private BalloonWindow balloonWindow;

	private Shell parent;

	private String subtitle;
	
	/**
	 * The default -1 equals SWT.DEFAULT, so computeSize in open uses the preferred size for any
	 * dimension left unset; the same holds for height.
	 */
	private int width = -1;
	
	private int height = -1;
	
	public BalloonInfo(Shell parent){
		this.parent = parent;
		init();
	}
	
	public BalloonInfo(Shell parent, String subTitle){
		this.parent = parent;
		this.subtitle = subTitle;
		init();
	}
	
	private void init(){
		balloonWindow = new BalloonWindow(parent, SWT.ON_TOP | SWT.TOOL | SWT.CLOSE | SWT.TITLE);
		// The title is a fixed prefix, followed by ": " and the subtitle only when the
		// two-argument constructor received a non-null subtitle.
		balloonWindow.setText("Agencja3000" + (subtitle != null ? (": " + subtitle) : ""));
		balloonWindow.setAnchor(SWT.RIGHT | SWT.BOTTOM);
		Composite c = balloonWindow.getContents();
		FillLayout l = new FillLayout(SWT.VERTICAL);
		l.spacing = 2;
		c.setLayout(l);
	}
	
	public Composite getParent(){
		if (balloonWindow == null){
			return null;
		}
		return balloonWindow.getContents();
	}
	
	public void open(){
		if (balloonWindow == null){
			return;
		}
		Composite c = balloonWindow.getContents();
		// open is the only method that reads width and height, so the setters must be called
		// before it to take effect.
		c.setSize(c.computeSize(width, height));
		try {
			// position near the bottom-right corner of the screen
			Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
			int screenWidthInt = screenDim.width;
			int screenHeightInt = screenDim.height;
			// For example, on a 1920x1080 screen the balloon is placed at (1900, 1060).
			int posX = screenWidthInt - 20;
			int posY = screenHeightInt - 20;
			balloonWindow.setLocation(posX, posY);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		balloonWindow.open();
	}
	
	public void close(){
		if (balloonWindow == null){
			return;
		}
		balloonWindow.close();
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
