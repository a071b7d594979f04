/*
 * Shows a balloon when another agent exceeds an activity limit or reaches an activity's alarm
 * level. onPlatformEvent sends AgentAlarmEvent to onAgentAlarm and AgentLimitEvent to
 * onAgentLimit. Both handlers check on the calling thread, before queuing anything, that the event
 * is about a different agent than the session's and that the user holds LIMIT_PREVIEW. Only then
 * do they post a Runnable with asyncExec that builds a wrapping label naming the agent and
 * activity, which closes on a mouse press.
 */
package com.seldafen.agencja3000.core.standard.events;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.events.AgentAlarmEvent;
import com.seldafen.platform3000.model.events.AgentLimitEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.BalloonInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class AgentAlarmEventListener implements IPlatformEventListener{

	public void onPlatformEvent(PlatformEvent event) {
		if(event instanceof AgentAlarmEvent){
			onAgentAlarm((AgentAlarmEvent)event);
		}else if(event instanceof AgentLimitEvent){
			onAgentLimit((AgentLimitEvent)event);
		}
	}
	
	public void onAgentLimit(final AgentLimitEvent event){
		// The session's own agent is compared with equals against the event's agent, so agents
		// never get alerts about themselves.
		if (Platform5000UI.getSession().getAgentData().equals(event.getAgent())) return ;
		
		// Limit events are shown only to users allowed to preview limits.
		if (!Platform5000UI.can(ActivityList.LIMIT_PREVIEW, null )) return;

		Runnable r = new Runnable() {
			public void run() {
				final BalloonInfo bInfo = new BalloonInfo(Display.getDefault().getActiveShell(),"Alarm");
				bInfo.setWidth(250);
				Composite c = bInfo.getParent();
				Label lb = new Label(c,SWT.WRAP);
				// The agent is added by string concatenation, so its text form is what appears
				// between the quotes.
				lb.setText("Agent \""+event.getAgent()+"\" przekroczył limit czynności "+event.getActivity().getName()+".");
				lb.setBackground(c.getBackground());
				lb.addMouseListener(new MouseListener(){
				public void mouseDoubleClick(MouseEvent e) {
				}
				public void mouseDown(MouseEvent e) {
					bInfo.close();
				}
				public void mouseUp(MouseEvent e) {
				}});
				bInfo.open();
			}
		};
		
		Display.getDefault().asyncExec(r);
		
	}
	
	public void onAgentAlarm(final AgentAlarmEvent event){
		// The alarm path uses the same self-check as the limit path.
		if (Platform5000UI.getSession().getAgentData().equals(event.getAgent())) return ;
		
		// Alarm events are gated by the same LIMIT_PREVIEW permission as limit events.
		if (!Platform5000UI.can(ActivityList.LIMIT_PREVIEW, null )) return;

		Runnable r = new Runnable() {
			public void run() {
				final BalloonInfo bInfo = new BalloonInfo(Display.getDefault().getActiveShell(),"Alarm");
				// This balloon is wider than the 250 px limit balloon.
				bInfo.setWidth(300);
				Composite c = bInfo.getParent();
				Label lb = new Label(c,SWT.WRAP);
				lb.setText("Agent \""+event.getAgent()+"\" przekroczył poziom alarmowy czynności "+event.getActivity().getName()+".");
				lb.setBackground(c.getBackground());
				lb.addMouseListener(new MouseListener(){
				public void mouseDoubleClick(MouseEvent e) {
				}
				public void mouseDown(MouseEvent e) {
					bInfo.close();
				}
				public void mouseUp(MouseEvent e) {
				}});
				bInfo.open();
			}
		};
		
		// Only the widget work is queued onto the UI thread; the checks above have already run.
		Display.getDefault().asyncExec(r);

	}
}
