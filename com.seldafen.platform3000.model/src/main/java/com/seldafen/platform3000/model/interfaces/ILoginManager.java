package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Activity;
import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;

import java.util.Date;
import java.util.List;

/**
 * Sesja zalogowanego agenta i jego uprawnienia (loginManagerService).
 */
public interface ILoginManager {

	/**
	 * Otwiera sesję dla danych logowania przekazanych w żądaniu.
	 */
	public boolean sessionStart();

	public void sessionEnd();

	/**
	 * Agencja, do której należy sesja.
	 */
	public Agency getAgencyData();

	/**
	 * Zalogowany agent.
	 */
	public Agent getAgentData();

	public Date getServerDate();

	/**
	 * Wszyscy agenci agencji.
	 */
	public List<Agent> getAgentList();

	/**
	 * Czy zalogowany agent może wykonać czynność na obiekcie (może być null).
	 */
	public boolean canActivity(Activity activity, Object object) throws AuthorizationException;

	/**
	 * Rejestruje wykonanie czynności; po przekroczeniu limitu zgłasza LimitExceedException.
	 */
	public void doActivity(Activity activity, Object object) throws AuthorizationException;

	/**
	 * Tabela HTML z uprawnieniami zalogowanego agenta.
	 */
	public String getAgentActivities();

	public void setLastUsedApplicationVersion(String version);

	public void setLastUsedJRE(String jre);

	public void setLastUsedOS(String os);
}
