/*
 * Declares one method through which an implementer is handed a Source.
 */
package com.seldafen.platform3000.model.xml;

import com.seldafen.platform3000.model.Source;

public interface IOfferSourceAware
{

    public abstract void setOfferSource(Source source);
}
