/*
 * Declares a lookup that returns the Agent for a given name string.
 */
package com.seldafen.platform3000.model.xml;

import com.seldafen.platform3000.model.Agent;

public interface IAgentResolver
{
    public abstract Agent get(String name);
}
