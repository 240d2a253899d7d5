package kr.obnotix.goldmoon.service;

import kr.obnotix.goldmoon.libs.tcpClient.AgentSocketClient_Screen;

/**
 * Runs the screen agent connection as MainSocketTask runs the main one.
 */
public class AgentSocketTask_Screen extends MainSocketTask
{
    public AgentSocketClient_Screen m_AgentSocketClient;

    public AgentSocketTask_Screen(String strServerIP, int nServerPort, AgentSocketClient_Screen.OnSocketEventListener_Screen socketEventListener)
    {
        super(strServerIP, String.valueOf(nServerPort), "", "", "", socketEventListener);
        m_AgentSocketClient = new AgentSocketClient_Screen(strServerIP, nServerPort, (type, obj) -> publishProgress(type, obj));
        m_MainSocketClient = m_AgentSocketClient;
    }
}
