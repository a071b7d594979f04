/*
 * Keeps an in-memory list of agents and resolves a name to an agent by comparing it with each
 * agent's toString() value.
 */
package com.seldafen.platform3000.offerbank.importer;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.xml.IAgentResolver;

import java.util.ArrayList;
import java.util.List;

public class ImportAgentManager implements IAgentResolver {
	
	private List<Agent> agentList;
	
	public ImportAgentManager(){
		agentList = new ArrayList<Agent>();
	}
	
	/**
	 * Null or empty names return null without scanning; otherwise the first agent in list order
	 * whose toString() equals the name wins.
	 */
	public Agent get(String agentName){
		if(agentName == null || "".equals(agentName)){
			return null;
		}
		for(Agent a:agentList){
			if(agentName.equals(a.toString())){
				return a;
			}
		}
		return null;
	}

	public List<Agent> getAgentList() {
		return agentList;
	}

	public void setAgentList(List<Agent> agentList) {
		this.agentList = agentList;
	}

}
