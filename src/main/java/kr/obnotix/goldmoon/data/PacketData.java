package kr.obnotix.goldmoon.data;

/**
 * One packet: the command and its body, the body's fields joined by '|'.
 */
public class PacketData
{
    public int m_nCommand;
    public String m_strData;

    public PacketData(int nCommand, String strData)
    {
        m_nCommand = nCommand;
        m_strData = strData;
    }
}
