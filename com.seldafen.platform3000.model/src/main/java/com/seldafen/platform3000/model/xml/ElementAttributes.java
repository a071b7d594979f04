/*
 * Builds a SAX attribute list holding one entry per SimpleAttribute argument, in argument order.
 */
package com.seldafen.platform3000.model.xml;

import org.xml.sax.helpers.AttributesImpl;

public class ElementAttributes extends AttributesImpl
{
    public ElementAttributes(SimpleAttribute... atrybuty)
    {
        SimpleAttribute attributeArray[] = atrybuty;
        int length = attributeArray.length;
        for(int i = 0; i < length; i++)
        {
            SimpleAttribute attribute = attributeArray[i];
            // Namespace URI and local name stay empty; addAttribute does not check for duplicates,
            // so a repeated name is appended twice.
            addAttribute("", "", attribute.getName(), "string", attribute.getValue());
        }

    }
}
