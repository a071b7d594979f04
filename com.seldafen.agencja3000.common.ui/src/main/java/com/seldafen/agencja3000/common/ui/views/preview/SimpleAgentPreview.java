/*
 * Shows an Agent in a three-column grid: a photo column filled by a background thread, then two
 * form sections of field values looked up through FieldManager. The constructor registers for
 * platform events. An AgentUpdate carrying the same id replaces the stored agent and, on the UI
 * thread, runs cleanUp and then createPreview to rebuild everything. The listener is removed once
 * the parent composite is disposed. cleanUp also disposes the loaded photo, which this preview
 * owns.
 */
package com.seldafen.agencja3000.common.ui.views.preview;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.events.AgentUpdate;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IPreview;

import java.io.InputStream;
import java.util.Date;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Section;

public class SimpleAgentPreview 
	extends AbstractPreview 
	implements IPreview<Agent>, 
				IPlatformEventListener 
{

	/**
	 * Field metadata for Agent, looked up by property name in createLabel.
	 */
	private FieldManager manager = FieldManager.getInstance(Agent.class);
	
	private Agent agent;
	
	private Label imageLabel;
	
	private Composite photoComposite;


	private Composite client;
	private Section section;
	
	private Image image;
		
	/**
	 * Holds the latest photo loader; its UI callback compares itself against this field to discard
	 * results from an older build.
	 */
	private Thread photoThread;
	
	
	/**
	 * Constructor
	 */
	public SimpleAgentPreview() {
		super();
		Platform5000UI.getDefault().addPlatformEventListener(this);
	}
	
	
	
	public String getTitle(Agent a) {
		return "Użytkownik "+a.toString();
	}
	
	
	/**
	 * 
	 * @param agent
	 */
	public void preloadData(Agent agent) {
		// Only stores the agent; no widgets are created until createPreview.
		this.agent=agent;
	}
	
	@Override
	public void cleanUp() {
		super.cleanUp();
		if (photoThread!=null && photoThread.isAlive()) {
			photoThread.interrupt();
		}
		// The image is nulled after disposal so later code never touches a disposed Image.
		if (image!=null && !image.isDisposed()) {
			image.dispose();
			image = null;
		}
	}

	public void createPreview(Agent item, Composite parent) {
		if (item==null) return;		
		if (parent==null || parent.isDisposed()) return;
		
		// The dispose listener is added only when the parent changes, so a rebuild into the same
		// composite from fireEvent does not stack duplicate listeners.
		if (parent!=getParent()) {
			parent.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					Platform5000UI.getDefault().removePlatformEventListener(SimpleAgentPreview.this);
				}
			});
		}
		setParent(parent);
		getToolkit().adapt(parent);
		parent.setLayout(new GridLayout(3, false));
	
		agent = item;
		
		//Photo
		photoComposite = getToolkit().createComposite(parent);
		photoComposite.setLayout(new GridLayout());
		photoComposite.setLayoutData(GridDataFactory.fillDefaults().align(GridData.CENTER, SWT.BEGINNING).create());
		 		
		//Photo label
		imageLabel = getToolkit().createLabel(photoComposite, "", SWT.CENTER | SWT.BORDER);
		GridDataFactory.fillDefaults().align(GridData.CENTER, GridData.CENTER).grab(false, false).applyTo(imageLabel);
		// The label stays hidden until a photo arrives, so an agent without a photo shows no empty
		// bordered box.
		imageLabel.setVisible(false);
		
		photoThread = new Thread("agentPhotoLoading") {
			public void run() {
				// The photo path comes from the id, for example id 42 gives "agent/42.jpg".
				String filename = "agent/"+agent.getId()+".jpg";
				// With no file the thread ends without scheduling any UI work.
				if(!Platform5000.getInstance().getDocumentManager().fileExists(filename)) return;
				
				InputStream input = null;
				try {
					input = Platform5000.getInstance().getDocumentManager().get(filename);
				}
				catch (Exception e) { e.printStackTrace(); }
			
				if (input!=null) {
					try {
						ImageData imageData = new ImageData(input);

						//Scale to a fixed width, keeping the aspect ratio
						int finalWidth = 80;
						// Worked example: a 400x300 photo gives scale 400/80 = 5.0 and height
						// 300/5 = 60, so it becomes 80x60 with the aspect ratio kept.
						float scale = ((float) imageData.width / finalWidth);
						int finalHeight =  (int) (imageData.height / scale);
						// The Image is created off the UI thread; the UI callback below takes
						// ownership of it or disposes it.
						final Image loaded = new Image(null, imageData.scaledTo(finalWidth,  finalHeight));
						// Captures this thread so the callback can tell whether it is still the
						// current loader.
						final Thread self = this;
						
						imageData = null;
						input.close();
						input = null;

						// Widgets may only be touched on the UI thread, so the image is handed
						// over through asyncExec.
						Display.getDefault().asyncExec(new Runnable() {

							public void run() {
								// A newer preview replaced this thread: its photo is dropped.
								if (photoThread != self) {
									loaded.dispose();
									return;
								}
								// The previous photo is disposed before being replaced because SWT
								// images hold native resources.
								if (image!=null && !image.isDisposed()) image.dispose();
								image = loaded;
								// Parent or label may have been disposed while loading; the image
								// is still kept in the field so cleanUp can dispose it.
								if (getParent() != null && !getParent().isDisposed() &&
										imageLabel != null && !imageLabel.isDisposed()) {
									imageLabel.setVisible(true);
									imageLabel.setImage(image);
									
									imageLabel.addMouseListener(new MouseAdapter() {
										public void mouseUp(MouseEvent e) {
										}
									});
								
									// Re-layout makes room for the label that has just become
									// visible.
									getParent().layout(true);
								}
							}
						});
					}
					catch (Exception e) { e.printStackTrace(); }
					finally {
						if (input!=null) {
							try { input.close(); } catch (Exception e) { e.printStackTrace(); }
						}
					}
					
				}
				else {
					// When the stream could not be opened, the parent is still laid out again on
					// the UI thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (getParent()!=null && !getParent().isDisposed())															
							 getParent().layout(true);
						}
					});
					
				}
			}
		};
		photoThread.start();
		
		
		//Client section
		section = getToolkit().createFormSection(parent, getTitle(agent), 2, false, false);
		// client is reassigned per section, and createLabel writes into whichever section is
		// current.
		client = (Composite)section.getClient(); 

		createLabel(client, "email");
		createLabel(client, "phone");
		createLabel(client, "extensionLine");
		createLabel(client, "mobile");
				
		createLabel(client, "agencyDepartment");
		
		section = getToolkit().createFormSection(parent, "Dodatkowe informacje", 2, false, false);
		client = (Composite)section.getClient(); 
		
		createLabel(client, "personPosition");
		createLabel(client, "room");
		createLabel(client, "license");
		createLabel(client, "broker");
		
		reflow();
	}
	
	private void createLabel(Composite client, String fieldName) {
		if (manager==null || agent==null || client==null || fieldName==null) return;
		try {
			Field f = manager.getField(fieldName);
			// A field with empty display text is skipped entirely.
			if (f.getText(agent)==null || "".equals(f.getText(agent))) return;
			
			String t = null;

			
			// A field with no value but with a boolean companion is shown as "tak" or "nie".
			if (f.getValue(agent)==null && f.hasBoolField()  && f.getBoolValue(agent)!=null) {
				t = f.getBoolValue(agent)?"tak":"nie";
			}
			
			// When a value exists, its type decides the text and replaces any boolean result set
			// above.
			if (f.getValue(agent)!=null) {
				switch (f.getType()) {
					//Boolean field
					case Field.BOOLEAN:
						t = ((Boolean)f.getValue(agent))?"tak":"nie";
						break;
					
					//Date field
					case Field.DATE:
						t = DatePreference.getDefault().getDate((Date)f.getValue(agent));
						break;
						
					default:
						// A unit symbol is appended after a space, for example text "12" with unit
						// "m" gives "12 m".
						if (f.getUnitSymbol()!=null && !"".equals(f.getUnitSymbol()))
							t = f.getText(agent)+" "+f.getUnitSymbol();
						else t = f.getText(agent);
					break;
				}
			}
			
			if (t!=null && !"".equals(t))
				basicLabel(client, f.getLabel(), t, SWT.WRAP);
			
		}
		catch (FieldException e) { e.printStackTrace(); return; }
	}


	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof AgentUpdate) {
			fireEvent(((AgentUpdate)event).getAgent());
		}
		
	}

	/**
	 * Synchronized so that concurrent events check and replace agent one at a time.
	 */
	private synchronized void fireEvent(Agent a) {	
		if (a==null || agent==null) return;
		
		// Only updates for the agent being shown trigger a rebuild.
		if (agent.getId() == a.getId()) {
			agent = a;
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// The rebuild reads agent when it runs, so it shows the latest update stored
					// by then.
					cleanUp();
					createPreview(agent, getParent());
					
				}
			});
		}
	}	

}
