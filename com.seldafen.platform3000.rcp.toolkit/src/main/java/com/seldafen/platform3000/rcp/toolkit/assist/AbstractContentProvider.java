/*
 * Turns typed text into a sorted list of field-assist proposals. getProposals(String, int) asks
 * the one-argument getProposals(String) for candidate objects, which subclasses override. It wraps
 * each non-null candidate's string in a Proposal and sorts them by label. Input shorter than three
 * characters, and a single exact match, both yield no proposals.
 */
package com.seldafen.platform3000.rcp.toolkit.assist;

import com.seldafen.platform3000.rcp.toolkit.interfaces.IMAssistContentProvider;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class AbstractContentProvider implements IContentProposalProvider, IMAssistContentProvider {

	/**
	 * The position argument is not used; only the whole contents matter. For example, "Wa" gives
	 * an empty array, while "War" queries the subclass.
	 */
	public IContentProposal[] getProposals(String contents, int position) {
		if (contents != null && contents.length() >= 3) {
			List<IContentProposal> p = new ArrayList<IContentProposal>();
			// Null entries in the subclass list are skipped, so they never reach the popup.
			List proposals = getProposals(contents);
			for (Object o : proposals) {
				if (o != null) p.add(new Proposal(o.toString()));
			}
			// delete current
			if (p.size() == 1 && p.get(0).getContent().toLowerCase().equals(contents.toLowerCase())) return new IContentProposal[0];
			
			// The sort ignores case and uses a collator for the default locale, so accented
			// letters sort by language rules rather than by char code.
			Collections.sort(p, new Comparator<IContentProposal>() {
				public int compare(IContentProposal o1, IContentProposal o2) {
					return Collator.getInstance().
						compare(o1.getLabel().toLowerCase(), o2.getLabel().toLowerCase());
				}
			});
			return p.toArray(new IContentProposal[p.size()]);
		} else return new IContentProposal[0];
	}

	/**
	 * Subclasses override this to return candidates for the typed word.
	 */
	public List getProposals(String word) {
		return null;
	}

}
