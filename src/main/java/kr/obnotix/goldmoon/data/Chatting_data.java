package kr.obnotix.goldmoon.data;

/**
 * A chat line (1968) or notice (1948): "<sender name>|<message>".
 */
public class Chatting_data
{
    public String m_strMemName;
    public String m_strMessage;

    public Chatting_data(String strData)
    {
        String[] arrField = strData.split("\\|", 2);
        m_strMemName = arrField[0];
        m_strMessage = arrField.length > 1 ? arrField[1] : "";
    }

    // The chat list shows each row as this text.
    @Override
    public String toString()
    {
        return m_strMemName + " : " + m_strMessage;
    }
}
