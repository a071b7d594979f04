package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Activity;
import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.AgentActivity;
import com.seldafen.platform3000.model.Export;
import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.Group;
import com.seldafen.platform3000.model.GroupActivity;
import com.seldafen.platform3000.model.LockInfo;
import com.seldafen.platform3000.model.LoginAccount;
import com.seldafen.platform3000.model.exceptions.PlatformException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Administracja agencją: agenci, grupy i uprawnienia, konta logowania, oddziały, blokady,
 * dzienniki czynności i konta eksportu (agencyAdminManagerService).
 */
public interface IAgencyAdminManager {

	/**
	 * Wszyscy agenci agencji, także nieaktywni.
	 */
	public List<Agent> getAgentList() throws PlatformException;

	/**
	 * Agenci zalogowani w tej chwili.
	 */
	public List<Agent> getActiveAgentList() throws PlatformException;

	/**
	 * Kończy sesje podanych agentów.
	 */
	public void logoutAgents(List<Agent> agents) throws PlatformException;

	/**
	 * Zapisuje agenta; zwraca jego identyfikator.
	 */
	public int putAgent(Agent agent) throws PlatformException;

	public boolean removeAgent(Agent agent) throws PlatformException;

	public List<Group> getAgentGroups(Agent agent) throws PlatformException;

	public void setAgentGroups(Agent agent, Group[] groups) throws PlatformException;

	/**
	 * Tabela HTML z uprawnieniami agenta.
	 */
	public String getAgentActivities(Agent agent) throws PlatformException;

	/**
	 * Czas ostatniej czynności agenta.
	 */
	public Date getLastActivity(Agent agent) throws PlatformException;

	public List<Group> getGroups() throws PlatformException;

	/**
	 * Identyfikatory grup według identyfikatora agenta.
	 */
	public HashMap<Integer, ArrayList<Integer>> getGroupsIdForAgents() throws PlatformException;

	/**
	 * Zapisuje grupę; zwraca jej identyfikator.
	 */
	public int putGroup(Group group) throws PlatformException;

	public boolean removeGroup(Group group) throws PlatformException;

	/**
	 * Uprawnienia grupy.
	 */
	public List<GroupActivity> getGroupActivityList(Group group) throws PlatformException;

	public int putGroupActivity(GroupActivity groupActivity) throws PlatformException;

	/**
	 * Konto logowania o podanym adresie e-mail albo null.
	 */
	public LoginAccount getLoginAccount(String email) throws PlatformException;

	/**
	 * Czy konto nie jest używane przez innego agenta.
	 */
	public boolean isLoginAccountFree(LoginAccount account) throws PlatformException;

	/**
	 * Zapisuje konto z podanym hasłem; zwraca identyfikator konta.
	 */
	public int putLoginAccount(LoginAccount account, String password) throws PlatformException;

	public void removeLoginAccount(LoginAccount account) throws PlatformException;

	/**
	 * Czy hasło konta jest równe podanemu.
	 */
	public boolean equalsPasswordLoginAccount(LoginAccount account, String password) throws PlatformException;

	public List<AgencyDepartment> getDepartments() throws PlatformException;

	/**
	 * Zapisuje dane agencji wraz z oddziałami; wynik > 0 oznacza powodzenie.
	 */
	public int putAgency(Agency agency) throws PlatformException;

	public List<LockInfo> getLocks() throws PlatformException;

	public void endLock(LockInfo lock) throws PlatformException;

	public void endAllLocks() throws PlatformException;

	/**
	 * Aktywność agentów w okresie (null - bez ograniczenia).
	 */
	public List<AgentActivity> getActivityAgents(Date from, Date to) throws PlatformException;

	/**
	 * Wiersze dziennika czynności; argumenty null nie ograniczają wyniku.
	 */
	public List<Map<String, String>> getLogActivityItems(Date from, Date to, Agent agent, Activity activity,
			String search) throws PlatformException;

	/**
	 * Klucze trybu awaryjnego według daty wydania.
	 */
	public Map<Date, String> getOfflineKeyList(Date from, Date to) throws PlatformException;

	public ExportAccount[] getExportAccounts() throws PlatformException;

	/**
	 * Liczba kont eksportu; zera i null nie ograniczają wyniku, active - tylko aktywne konta.
	 */
	public int getExportAccountCount(int destinationType, int agentId, boolean active, String login,
			String name) throws PlatformException;

	/**
	 * Zapisuje konto eksportu; zwraca jego identyfikator.
	 */
	public int putExportAccount(ExportAccount account) throws PlatformException;

	/**
	 * Sprawdza dane logowania konta w serwisie docelowym; zgłasza wyjątek, gdy są błędne.
	 */
	public void verifyExportAccount(ExportAccount account) throws PlatformException;

	/**
	 * Liczba eksportowanych ofert według identyfikatora konta.
	 */
	public Map<Integer, Integer> getExportPropertiesCount(ExportAccount[] accounts) throws PlatformException;

	/**
	 * Wykonane eksporty w okresie.
	 */
	public List<Export> getExports(Date from, Date to) throws PlatformException;
}
