package com.seldafen.platform3000.rcp.client;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Informacje o zainstalowanej wersji programu
 */
public class ProgramVersion {
	/*
	 *  sprawdzenie jaka wersja programu jest zainstalowana
	 *  na podstawie obecnych pakietów pro, standard lub light
	 */
	public static String getInstaledVersion()
	{
		Bundle fullprog = Platform.getBundle("com.seldafen.agencja3000.pro");
		Bundle stdprog = Platform.getBundle("com.seldafen.agencja3000.standard");
		Bundle lightprog = Platform.getBundle("com.seldafen.agencja3000.light");
		// Pro is checked before standard and light, so the fullest installed bundle wins; empty
		// string when none.
		if( fullprog != null )
			return "AgencjaProfessional";
		if( stdprog != null )
			return "AgencjaStandard";
		if( lightprog != null )
			return "AgencjaLight";
		return "";
	}
	public static String getInstaledTitle()
	{
		// For example "AgencjaStandard" gives "Agencja3000 Standard"; with none, "Agencja3000 ".
		return "Agencja3000 " + ProgramVersion.getInstaledVersion().replace("Agencja", "") ;
	}
	

}
