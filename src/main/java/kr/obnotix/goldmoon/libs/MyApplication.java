package kr.obnotix.goldmoon.libs;

import android.app.Application;
import android.net.wifi.WifiManager;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Date;

import kr.obnotix.goldmoon.R;
import kr.obnotix.goldmoon.data.Chatting_data;

/**
 * Holds the settings and the state that the service and the activities share.
 */
public class MyApplication extends Application
{
    private static MyApplication m_Instance = null;

    public String m_strServerIP;
    public int m_nServerPort;
    public String m_strMemName;
    public String m_strConnectCode;
    public String m_strMacAddress;

    public Date m_dtCreate;
    public boolean m_bConnected = false;
    public boolean m_bScreenOff = false;
    public int m_nMainNotification_IDX = 1004;

    public ArrayList<Chatting_data> m_arrChatData = new ArrayList<>();
    // Made here, over the same list, so that chat arriving while no activity is open still goes in.
    public ArrayAdapter<Chatting_data> g_ChatAdapter;

    public static MyApplication getInstance()
    {
        return m_Instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        m_Instance = this;

        m_strServerIP = getString(R.string.server_ip);
        m_nServerPort = getResources().getInteger(R.integer.server_port);
        m_strMemName = getString(R.string.mem_name);
        m_strConnectCode = getString(R.string.connect_code);
        m_strMacAddress = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo().getMacAddress();

        g_ChatAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, m_arrChatData);
    }
}
