package kr.obnotix.goldmoon.libs.tcpClient;

import android.content.Context;

/**
 * The sound agent connection: the main connection's packets, with no login.
 */
public class AgentSocketClient_Sound extends MainSocketClient
{
    public interface OnSocketEventListener_Sound extends OnSocketEventListener
    {
    }

    public Context m_Context;

    public AgentSocketClient_Sound(String strServerIP, int nServerPort, OnPacketListener listener)
    {
        super(strServerIP, nServerPort, null, listener);
    }
}
