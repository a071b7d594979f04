/*
 * A text field with auto-completion. It serves as its own proposal provider for a JFace
 * ContentProposalAdapter. Each proposal request asks the IMAssistContentProvider for candidates
 * for the typed text and returns them sorted alphabetically, ignoring case.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.rcp.toolkit.interfaces.IMAssistContentProvider;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class MCompletionText extends Text implements IContentProposalProvider {

	private IMAssistContentProvider contentProvider;

	/**
	 * Left empty so that Text can be subclassed, which SWT otherwise refuses with an exception.
	 */
	@Override
	protected void checkSubclass() {
	}

	public MCompletionText(Composite parent, IMAssistContentProvider contentProvider, int style) {
		super(parent, style);

		this.contentProvider = contentProvider;

		// Both trigger arguments are null, so no key stroke is bound to open the popup; an
		// accepted proposal replaces the whole text.
		ContentProposalAdapter adapter = new ContentProposalAdapter(
				this,
				new TextContentAdapter(),
				this,
				null,
				null);

		adapter.setAutoActivationDelay(IMAssistContentProvider.ACTIVATION_DELAY);
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		adapter.setFilterStyle(ContentProposalAdapter.FILTER_CUMULATIVE);

	}

	/**
	 * position is not used; null candidates are skipped, and every other candidate becomes a
	 * proposal labelled with its toString.
	 */
	public IContentProposal[] getProposals(String contents, int position) {

		if (contentProvider == null)
			return new IContentProposal[0];

		List<IContentProposal> p = new ArrayList<IContentProposal>();

		for (Object o : contentProvider.getProposals(contents)) {

			if (o != null)
				p.add(new Proposal(o.toString()));
		}

		Collections.sort(p, new Comparator<IContentProposal>() {

			@Override
			public int compare(IContentProposal o1, IContentProposal o2) {

				// Collator orders the labels by the default locale's rules rather than by
				// character code.
				return Collator
						.getInstance()
						.compare(
								o1.getLabel().toLowerCase(),
								o2.getLabel().toLowerCase());
			}
		});

		return p.toArray(new IContentProposal[p.size()]);
	}

}
