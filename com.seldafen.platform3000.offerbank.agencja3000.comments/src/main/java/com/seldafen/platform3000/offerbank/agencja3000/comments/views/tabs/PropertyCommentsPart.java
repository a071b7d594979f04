/*
 * Shows the comments on one property in an editor tab: a toolbar, a label with the comment count,
 * and a checkable table of comments. isShowTab decides whether the tab appears and also stores the
 * editor and property, which createTabControl and fillToolbar then read; fillToolbar reads the
 * property without a null check, so isShowTab has to run first. Comments load on a background
 * thread through the comment DAO and reach the table on the UI thread. Adding, editing and
 * deleting go through the same DAO and then reload. For offers from the MLS source that carry a
 * login and an original id, the toolbar also offers agent contact data and a background check for
 * a newer version of the offer.
 */
package com.seldafen.platform3000.offerbank.agencja3000.comments.views.tabs;

import com.seldafen.platform3000.model.OfferBankComment;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.offerbank.agencja3000.comments.dialogs.CommentDialog;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.importer.actions.PropertyCheckForModificationsAction;
import com.seldafen.platform3000.offerbank.ui.actions.ShowContactAgentAction;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ErrorDisplayDialog;
import com.seldafen.platform3000.rcp.toolkit.forms.MColumnSelector;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.part.ViewPart;

public class PropertyCommentsPart implements IEditorTab {
	protected final Log log = LogFactory.getLog(getClass());

	private IEditorView editor;
	private Composite parent;
	private Property property;
	private ToolBar toolbar;
	private Label fSummary;
	private MTableViewer fCommentList;
	/**
	 * Replaced with a new list by every refresh that is still current; it is filled on the worker
	 * thread and handed to the viewer inside the asyncExec runnable.
	 */
	protected ArrayList<OfferBankComment> commentList;
	private MColumnSelector columnSelector;
	/**
	 * Key given to MColumnSelector, which manages the column choice for this table.
	 */
	private String tableID = "com.seldafen.offerbank.property.comment.list";
	/**
	 * Volatile because refresh and dispose write it on the UI thread, while the worker thread
	 * reads it to check whether it is still the current refresh.
	 */
	private volatile Thread refreshThread;

	@Override
	public void createTabControl(final IEditorView editor, Composite parent) {
		this.editor = editor;
		this.parent = parent;

		// FormLayout stacks three widgets. The toolbar sits at the top, 22 px high and full width.
		// The summary label sits 5 px below it. The table sits 5 px below the label and stretches
		// to the bottom, with 10 px margins on the sides and bottom.
		FormLayout fl = new FormLayout();
		parent.setLayout(fl);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.height = 22;
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		toolbar = new ToolBar(parent, SWT.FLAT);
		toolbar.setLayoutData(data);
		editor.getToolkit().adapt(toolbar);
		// Each image that fillToolbar creates with createImage belongs to this toolbar, so the
		// images are disposed here together with the widget.
		toolbar.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				for (ToolItem ti : ((ToolBar) event.widget).getItems())
					if (ti.getImage() != null)
						ti.getImage().dispose();
			}
		});
		fillToolbar();
		
		fSummary = new Label(parent, SWT.LEFT | SWT.BOTTOM);
		data = new FormData();
		data.top = new FormAttachment(toolbar, 5);
		data.height = 22;
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		fSummary.setLayoutData(data);

		// SWT.CHECK gives each row a checkbox, and getSelectedComments reads the checked rows.
		fCommentList = new MTableViewer(parent,
				SWT.FLAT | SWT.CHECK);
		data = new FormData();
		data.top = new FormAttachment(fSummary, 5);
		data.height = 200;
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -10);

		fCommentList.getTable().setLayoutData(data);

		// The table becomes the site's selection provider only when the tab is hosted in a
		// ViewPart.
		if (getEditor() instanceof ViewPart) {
			ViewPart e = (ViewPart) getEditor();
			e.getSite().setSelectionProvider(fCommentList);
		}

		bindColumns();
		columnSelector = new MColumnSelector(tableID);
		columnSelector.setTable(getViewer().getTable());

		// Gives the viewer an empty input, so the table has an input before the first background
		// load finishes.
		fCommentList.setInput(new ArrayList<OfferBankComment>());

		parent.layout();
		getEditor().getToolkit().adapt(parent);

		// Starts the first background load; the table stays empty until it completes.
		refresh();
	}

	/**
	 * Builds the add, edit and delete buttons, then the MLS-only pair, then the refresh and column
	 * buttons, all on the toolbar created in createTabControl.
	 */
	private void fillToolbar() {
		ToolItem addComment = new ToolItem(toolbar, SWT.FLAT);
		addComment.setToolTipText("Dodaj komentarz");
		addComment.setImage(Platform5000UI.getSharedImageDescriptor(
			"images/add.png").createImage());
		addComment.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addComment();
			}
		});

		ToolItem editComment = new ToolItem(toolbar, SWT.FLAT);
		editComment.setToolTipText("Edytuj komentarz");
		editComment.setImage(Platform5000UI.getSharedImageDescriptor(
				"images/edit.png").createImage());
		editComment.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editComment();
			}
		});

		ToolItem deleteComment = new ToolItem(toolbar, SWT.FLAT);
		deleteComment.setToolTipText("Usuń komentarz");
		deleteComment.setImage(Platform5000UI.getSharedImageDescriptor(
				"images/delete.png").createImage());
		deleteComment.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteComment();
			}
		});
		// Same test as the first branch of isShowTab: the source must be the MLS, and both the
		// agency login and the original id must be non-empty.
		if ((property.getOfferSource() != null)
				&& "mls.agencja3000.com".equals(property.getOfferSource())
				&& (property.getSourceAgencyLogin() != null)
				&& !"".equals(property.getSourceAgencyLogin())
				&& (property.getOryginalId() != null)
				&& !"".equals(property.getOryginalId())) {
			new ToolItem(toolbar, SWT.SEPARATOR);
			ToolItem getContactDataItem = new ToolItem(toolbar, SWT.FLAT
					| SWT.BORDER);
			getContactDataItem
					.setToolTipText("Wyświetl dane kontaktowe agenta prowadzącego oryginalną ofertę");
			getContactDataItem.setImage(Platform5000UI
					.getSharedImageDescriptor("images/customer.png")
					.createImage());
			getContactDataItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The source is looked up by name on each click, not cached.
					IOfferBankSource src = OfferBank.getInstance()
							.getOfferBankSource("mls.agencja3000.com");
					new ShowContactAgentAction(src, getProperty()).run();
				}
			});

			ToolItem checkForModificationsItem = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
			checkForModificationsItem.setToolTipText("Sprawdź, czy istnieje nowa wersja oferty w Banku Ofert");
			checkForModificationsItem.setImage(Platform5000UI.getSharedImageDescriptor(
					"images/update.png").createImage());
			checkForModificationsItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					checkForModifications();
				}
			});
		}

		new ToolItem(toolbar, SWT.SEPARATOR);
		ToolItem refreshList = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		refreshList.setToolTipText("Odśwież listę komentarzy");
		refreshList.setImage(Platform5000UI.getSharedImageDescriptor(
				"images/refresh.png").createImage());
		refreshList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});

		ToolItem columnSelectorItem = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		columnSelectorItem.setToolTipText("Wybierz kolumny");
		columnSelectorItem.setImage(Platform5000UI.getSharedImageDescriptor(
				"images/select_columns.png").createImage());
		columnSelectorItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				columnSelector.select();
			}
		});
	}

	protected void bindColumns() {
		getViewer().bindColumn(
				new ObjectDataBinding<OfferBankComment>("Data dodania", SWT.NONE) {
					@Override
					public String getText(OfferBankComment item) {
						return (item.getCreatedDate()!=null) ? DatePreference.getDefault()
								.getDateAndTime(item.getCreatedDate()) 
								: "";
					}

					@Override
					public Object getValue(OfferBankComment item) {
						return item.getCreatedDate();
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<OfferBankComment>("Prywatny", SWT.NONE) {
					@Override
					public Object getValue(OfferBankComment item) {
						// Shows "tak" or "nie" for the private flag.
						return (item.isPrivateComment()) ? "tak" : "nie"; 
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<OfferBankComment>("Komentarz",SWT.NONE) {
					@Override
					public Object getValue(OfferBankComment item) {
						return item.getText();
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<OfferBankComment>("Agencja",SWT.NONE) {
					@Override
					public Object getValue(OfferBankComment item) {
						return item.getAgencyName();
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<OfferBankComment>("Dodał",SWT.NONE) {
					@Override
					public Object getValue(OfferBankComment item) {
						// The author is shown as surname then name: surname S and name N give "S
						// N". A null surname gives just N, and no author gives an empty string.
						return (item.getCreatedBy()!= null)?
									((item.getCreatedBy().getSurname()!= null)
											?item.getCreatedBy().getSurname()+" "
											:"")
											+ item.getCreatedBy().getName()
									:"";
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<OfferBankComment>("Data modyfikacji", SWT.NONE) {
					@Override
					public String getText(OfferBankComment item) {
						return (item.getModifyDate()!=null) ? DatePreference.getDefault()
								.getDateAndTime(item.getModifyDate()) 
								: "";
					}

					@Override
					public Object getValue(OfferBankComment item) {
						return item.getModifyDate();
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<OfferBankComment>("Zmodyfikował",SWT.NONE) {
					@Override
					public Object getValue(OfferBankComment item) {
						return (item.getModifyBy()!= null)?
									((item.getModifyBy().getSurname()!= null)
											?item.getModifyBy().getSurname()+" "
											:"")
											+ item.getModifyBy().getName()
									:"";
					}
				});
		
		
		// Double-clicking a row runs the same edit as the toolbar button.
		getViewer().addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				editComment();
			}
		});
	}

	private void refresh() {
		// Only one refresh thread is kept. One still running is interrupted before a new one
		// starts, and only the latest fills the table.
		if ((refreshThread != null) && (refreshThread.isAlive())) {
			refreshThread.interrupt();
		}

		// The worker first clears the table and shows the loading text, then fetches from the DAO
		// off the UI thread, and then, if it is still current, copies the result and posts it to
		// the table.
		refreshThread = new Thread("commentTabListRefresh") {
			@Override
			public void run() {
				// syncExec blocks the worker until the table is cleared, so the loading text is
				// shown before the fetch starts.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// The tab can be disposed while the thread is starting, so widgets are
						// touched only while the label still exists.
						if (fSummary.isDisposed()) return;
						setInput(new ArrayList<OfferBankComment>());
						fSummary.setText("pobieranie danych");
					}
				});

				List<OfferBankComment> comments = null;

				// On a PlatformDataException, comments stays null, so the table ends up empty and
				// the summary shows a count of zero. An error message is shown.
				try {
					comments = Platform5000UI.getDefault()
							.getOfferBankCommentDAO().getAll(
									getProperty());

				} catch (PlatformDataException e) {
					new ErrorMessage("Błąd pobierania komentarzy", e).showAssync();
					e.printStackTrace();
				}

				// A newer refresh, or dispose, has replaced this thread. run never checks the
				// interrupt flag, so this identity check is what drops a stale result.
				if (refreshThread != this) {
					return;
				}

				commentList = new ArrayList<OfferBankComment>();

				if (comments != null) {
					for (OfferBankComment comment : comments) {
						commentList.add(comment);
					}

				}

				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (fSummary.isDisposed()) return;
						setInput(commentList);
						// The count is read from the table after setInput, so it matches the rows
						// shown.
						fSummary.setText(getListTitle());
					}
				});
			}
		};

		refreshThread.start();
	}

	/**
	 * syncExec runs the update on the UI thread. When the caller is already on the UI thread, SWT
	 * runs it right away.
	 */
	protected void setInput(final Object input) {
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				getViewer().setInput(input);
			}
		});
	}
	
	/**
	 * Returns the first highlighted element, or null when nothing is highlighted or it is not a
	 * comment.
	 */
	public OfferBankComment getSelectedComment() {
		IStructuredSelection selection = (IStructuredSelection) getViewer()
				.getSelection();
		if (selection.getFirstElement() instanceof OfferBankComment) {
			return (OfferBankComment) selection.getFirstElement();
		}
		return null;
	}
	
	/**
	 * Returns the checked comments with the highlighted one moved to the front;
	 * if the highlighted comment is not checked, returns only that comment.
	 */
	public List<OfferBankComment> getSelectedComments() {
		List<OfferBankComment> comments = new ArrayList<OfferBankComment>();
		OfferBankComment highlightedComment = null;
		boolean takeSelected = false;

		IStructuredSelection selection = (IStructuredSelection) getViewer()
				.getSelection();
		if (selection.getFirstElement() instanceof OfferBankComment) {
			highlightedComment = (OfferBankComment) selection.getFirstElement();
		}
		for (Object o : getViewer().getCheckedElements()) {
			comments.add((OfferBankComment) o);
			// A checked comment matches the highlighted one by id, not by object identity.
			if ((highlightedComment != null)
					&& (((OfferBankComment) o).getId() == highlightedComment.getId())) {
				takeSelected = true;
			}
		}

		if (takeSelected && (highlightedComment != null)) {
			// The highlighted comment is swapped to the front. With checked [A, B, C] and C
			// highlighted, the index is 2 and the result is [C, B, A]. An index of 0 means it is
			// already first.
			int index = comments.indexOf(highlightedComment);
			if (index > 0) {
				OfferBankComment first = comments.get(0);
				comments.set(0, highlightedComment);
				comments.set(index, first);
			}
		}

		// With checked [A, B] and highlighted C, the result is just [C]. With nothing highlighted,
		// the checked list is returned unchanged, and it is empty if nothing is checked.
		if (!takeSelected && (highlightedComment != null)) {
			comments = new ArrayList<OfferBankComment>();
			comments.add(highlightedComment);
		}
		return comments;
	}

	/**
	 * On OK, builds a new comment from the dialog text and private flag and stores it for the
	 * current property.
	 */
	private void addComment() {
		CommentDialog d = new CommentDialog(Display.getDefault()
				.getActiveShell(), "Nowy komentarz");
		if (d.open() == IDialogConstants.OK_ID) {
			OfferBankComment comment = new OfferBankComment();
			comment.setText(d.getComment());
			comment.setPrivateComment(d.isPrivateComment());

			try {
				Platform5000UI.getDefault().getOfferBankCommentDAO().put(
						comment, getProperty());
			} catch (PlatformDataException e) {
				new ErrorMessage("Błąd edycji zaznaczenia", e).showAssync();
				e.printStackTrace();
			}
			// The reload runs even when put failed, so the table shows what the DAO holds.
			refresh();
		}
	}

	private void editComment() {

		final OfferBankComment comment = getSelectedComment();
		if (comment == null) {
			return;
		}

		// Only the author may edit. A comment with no author counts as someone else's.
		if (comment.getCreatedBy() == null || comment.getCreatedBy().getId() != Platform5000UI.getSession()
				.getAgentData().getId()) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(Display.getDefault()
							.getActiveShell(), "Edycja komentarza",
							"Komentarz może edytować wyłącznie autor!");
				}
			});
			return;
		}

		CommentDialog d = new CommentDialog(Display.getDefault()
				.getActiveShell(), "Edycja komentarza");
		// The dialog opens prefilled with the current text and private flag.
		d.setComment(comment.getText());
		d.setPrivateComment(comment.isPrivateComment());

		if (d.open() == IDialogConstants.OK_ID) {
			// If both the text and the flag are unchanged, nothing is saved and no reload happens.
			if (comment.getText().equals(d.getComment())
					&& (comment.isPrivateComment() == d.isPrivateComment())) {
				return;
			}
			// The selected object itself is changed before put, and the following refresh replaces
			// the list with the stored data.
			comment.setPrivateComment(d.isPrivateComment());
			comment.setText(d.getComment());
			try {
				Platform5000UI.getDefault().getOfferBankCommentDAO().put(
						comment,getProperty());
			} catch (PlatformDataException e) {
				new ErrorMessage("Błąd edycji zaznaczenia", e).showAssync();
				e.printStackTrace();
			}
			refresh();
		}
	}

	private void deleteComment() {
		final List<OfferBankComment> comments = getSelectedComments();
		final List<String> errorList = new ArrayList<String>();
		if ((comments == null) || (comments.size() == 0)) {
			return;
		}
		// The three texts given to Plural.get are a singular form that quotes the first comment's
		// text and two forms that carry the count, such as "3 zaznaczone komentarze". The question
		// mark is appended after them.
		boolean remove = MessageDialog.openConfirm(Display.getDefault()
				.getActiveShell(), "Usuń", "Jesteś pewien, że chcesz usunąć "
				+ Plural.get(comments.size(), "wybrany komentarz"
						+ ((comments.get(0) != null) ? " ("
								+ comments.get(0).getText() + ")" : ""), comments
						.size()
						+ " zaznaczone komentarze", comments.size()
						+ " zaznaczonych komentarzy") + " ?");
		if (!remove) {
			return;
		}
		// Comments are removed one at a time, and only those whose author id equals the current
		// agent's id. A comment by someone else, or a removal that throws, adds "text - reason" to
		// errorList, and the loop continues.
		for (OfferBankComment comment : comments) {
			if (comment.getCreatedBy() != null && comment.getCreatedBy().getId() == Platform5000UI.getSession()
					.getAgentData().getId()) {
				try {
					Platform5000UI.getDefault().getOfferBankCommentDAO()
							.remove(comment.getId());
				} catch (Exception e) {
					errorList.add(comment.getText() + " - " +  e.getMessage());
					e.printStackTrace();
				}
			} else {
				errorList.add(comment.getText() + " - " +  "Nie jesteś autorem");
			}
		}

		// Reloads the table, then opens one dialog listing every comment that was not removed,
		// with their count in the description.
		Display.getDefault().syncExec(new Runnable() {
            public void run() {
            	refresh();
            	
            	if (errorList != null && errorList.size() > 0) {
    				try {
    					ErrorDisplayDialog d = new ErrorDisplayDialog(
    							Display.getDefault().getActiveShell());
    					d.setDialogTitle("Usuwanie zakończone");
    					d.setDescription(errorList.size() + " "
    							+ Plural.get(errorList.size(),
    									"komentarz nie został usunięty",
    									"komentarze nie zostały usunięte",
    									"komentarzy nie zostało usuniętych") + ".");
    					d.setErrors(errorList);
    					d.open();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
            }
        });		
	}
	
	/**
	 * The lookup runs in an Eclipse Job so the UI is not blocked, and every dialog it opens goes
	 * back to the UI thread through syncExec.
	 */
	protected void checkForModifications(){
		if(getProperty()==null) return;
		
		Job modificationsJob = new Job("Sprawdzanie nowej wersji oferty") {
			@Override
			public IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Sprawdzanie nowej wersji oferty", IProgressMonitor.UNKNOWN);
				monitor.setTaskName("Sprawdzanie nowej wersji oferty");
				
				IOfferBankSource src = OfferBank.getInstance().getOfferBankSource("mls.agencja3000.com");
				final Property old = PropertyCommentsPart.this.getProperty();
				Property n = null;
				// A missing source or property ends the job with OK and shows no message.
				if (src==null || old == null) return Status.OK_STATUS;
				log.debug("Sprawdzanie, czy istnieje nowa wersja oferty ("
						+ old.getOfferSource() + "; " + old.getSourceAgencyLogin() + "; "
						+ old.getOryginalId() + ") w Banku Ofert.");
				monitor.worked(1);
					
				try {
					// A lookup failure is reported as an error and ends the job, so it is not taken
					// for a missing offer.
					n = src.getByOryginalId(old.getOfferSource(), old.getSourceAgencyLogin(), old.getOryginalId());
				} catch (PlatformDataException e) {
					new ErrorMessage("Błąd sprawdzania oferty w Banku Ofert", e).showAssync();
					e.printStackTrace();
					monitor.done();
					return Status.OK_STATUS;
				}

				monitor.worked(1);
				// Cancellation is checked only after the lookup has returned.
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				if(n == null) {
					log.debug("Nie ma oferty w Banku Ofert: oferta wyłączona z wymiany albo agencja wyłączona z obiegu.");
					Display.getDefault().syncExec(new Runnable() {
			            public void run() {
			            	MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak oferty w Banku Ofert", "Oferta nie jest już dostępna w Banku Ofert!");
			            }
					});
				} else {
					// The bank's copy counts as newer only when its modification date is after the
					// local creation date. For example, a local copy created on day 1 and a bank
					// copy modified on day 3 leads to the update prompt. If either date is null,
					// the "no newer version" message is shown.
					if((n.getModificationDate()!= null && old.getCreateDate()!= null) 
							&& n.getModificationDate().after(old.getCreateDate())){
						log.debug("Oferta w Banku Ofert jest nowsza od wyświetlanej (zmodyfikowana od czasu utworzenia-zaimportowania obecnej).");

						final Property newProperty = n;
						Display.getDefault().syncExec(new Runnable() {
				            public void run() {
				            	if(MessageDialog.openConfirm(Display.getDefault().getActiveShell(), 
								        "Nowa wersja oferty", 
								"Istnieje w Banku Ofert nowa wersja wyświetlanej oferty.\n\n" +
								"Czy chcesz auaktualnić dane oferty?")){
				            		// After confirmation, the update action gets the source, the
				            		// local offer's current agent and the newer offer from the
				            		// bank.
				            		new PropertyCheckForModificationsAction(src, old.getActualAgent(), newProperty).run();
				            	};
				            }
				        });
					} else {
						log.debug("Oferta w Banku Ofert jest taka sama jak aktualnie wyświetlana.");
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Nie istnieje nowsza wersja oferty", "Nie istnieje w Banku Ofert nowsza wersja aktualnej oferty.");
							}
						});
					}
				}
				monitor.done();

				return Status.OK_STATUS;
			}
		};

		// setUser(true) makes the job visible to the user, and INTERACTIVE gives it high
		// scheduling priority.
		modificationsJob.setUser(true);
		modificationsJob.setPriority(Job.INTERACTIVE);
		modificationsJob.schedule();
	}

	/**
	 * Comments are written straight through the DAO when they change, so saving has nothing to do.
	 */
	@Override
	public void doSave() {
	}

	/**
	 * Returns false when there is no editor, when the client is offline or when there is no
	 * property. Otherwise the tab shows in three cases: the offer came from the MLS with a login
	 * and an original id; the property is any other offer-bank offer; or the DAO reports that the
	 * property already has comments.
	 */
	@Override
	public boolean isShowTab(IEditorView editor) {
		if(editor == null) return false;
		if(Platform5000UI.getDefault().isOffline()) return false;

		this.editor = editor;
		// The editor and property are stored here as a side effect, and createTabControl and the
		// toolbar later rely on them.
		property =  (Property) editor.getObject(Platform5000UI.getDefaultLocale());
		if(property == null) return false; 
		if ((property.getOfferSource() != null)
				&& "mls.agencja3000.com".equals(property.getOfferSource())
				&& (property.getSourceAgencyLogin() != null)
				&& !"".equals(property.getSourceAgencyLogin())
				&& (property.getOryginalId() != null)
				&& !"".equals(property.getOryginalId())) {
			return true;
		};				
		if(property.isOfferBank()
				&& !"mls.agencja3000.com".equals(property.getOfferSource())){
			return true;
		}
		if(Platform5000UI.getDefault()
				.getOfferBankCommentDAO()
				.hasComments(
						property)){
			return true;
		}
		return false;
	}

	@Override
	public String isValid() {
		return null;
	}

	@Override
	public void setFocus() {
	}

	public IEditorView getEditor() {
		return editor;
	}

	public Composite getParent() {
		return parent;
	}

	public MTableViewer getViewer() {
		return fCommentList;
	}

	private Property getProperty() {
		return property;
	}

	/**
	 * The number of table rows followed by the noun form that Plural.get picks for that count.
	 */
	private String getListTitle() {
		int size = getViewer().getTable().getItemCount();

		return size + " " + Plural.get(size, "komentarz", "komentarze", "komentarzy");
	}

	@Override
	public void dispose() {
		// Interrupts a refresh that is still loading when the tab is disposed; its result is dropped.
		if ((refreshThread != null) && (refreshThread.isAlive())) {
			refreshThread.interrupt();
		}
		refreshThread = null;
	}
}
