package kr.obnotix.goldmoon.data;

/**
 * The server's answer (2880) to the login: 1 means accepted.
 */
public class AuthData_Ack
{
    public int m_nResult;

    public AuthData_Ack(String strData)
    {
        m_nResult = Integer.parseInt(strData);
    }
}
