package kr.obnotix.goldmoon.service;

import kr.obnotix.goldmoon.libs.tcpClient.AgentSocketClient_Sound;

/**
 * Runs the sound agent connection as MainSocketTask runs the main one.
 */
public class AgentSocketTask_Sound extends MainSocketTask
{
    public AgentSocketClient_Sound m_AgentSocketClient;

    public AgentSocketTask_Sound(String strServerIP, int nServerPort, AgentSocketClient_Sound.OnSocketEventListener_Sound socketEventListener)
    {
        super(strServerIP, String.valueOf(nServerPort), "", "", "", socketEventListener);
        m_AgentSocketClient = new AgentSocketClient_Sound(strServerIP, nServerPort, (type, obj) -> publishProgress(type, obj));
        m_MainSocketClient = m_AgentSocketClient;
    }
}
