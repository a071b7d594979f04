/*
 * Property tester that checks an Offer's archived state against the expected value; a receiver of
 * any other type tests false.
 */
package com.seldafen.agencja3000.core.standard.testers;

import com.seldafen.platform3000.model.Offer;

import org.eclipse.core.expressions.PropertyTester;

public class OfferArchiveTester extends PropertyTester
{

    public OfferArchiveTester()
    {
    }

    public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
    {
        // The expected value is compared by its text, so Boolean true and the string "true" both
        // match.
        if(receiver instanceof Offer)
            if(((Offer)receiver).isArchived())
                return "true".equals((new StringBuilder()).append(expectedValue).toString());
            else
                return "false".equals((new StringBuilder()).append(expectedValue).toString());
        return false;
    }
}
