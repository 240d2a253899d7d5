package kr.obnotix.goldmoon.libs.tcpClient;

import android.content.Context;

/**
 * The screen agent connection: the main connection's packets, with no login.
 */
public class AgentSocketClient_Screen extends MainSocketClient
{
    public interface OnSocketEventListener_Screen extends OnSocketEventListener
    {
    }

    public Context m_Context;

    public AgentSocketClient_Screen(String strServerIP, int nServerPort, OnPacketListener listener)
    {
        super(strServerIP, nServerPort, null, listener);
    }
}
