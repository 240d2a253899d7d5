package kr.obnotix.goldmoon.data;

/**
 * An agent server to connect to (3881): "<1 screen, 0 sound>|<ip>|<port>".
 */
public class ChannelServer_Info
{
    public boolean m_bScreen;
    public String m_strServerIP;
    public int m_nServerPort;

    public ChannelServer_Info(String strData)
    {
        String[] arrField = strData.split("\\|", 3);
        m_bScreen = "1".equals(arrField[0]);
        m_strServerIP = arrField[1];
        m_nServerPort = Integer.parseInt(arrField[2]);
    }
}
