package kr.obnotix.goldmoon.service;

import android.os.AsyncTask;
import android.util.Log;

import kr.obnotix.goldmoon.data.PacketData;
import kr.obnotix.goldmoon.libs.tcpClient.MainSocketClient;

/**
 * Runs the main client's blocking loop in doInBackground. Client events are forwarded through
 * publishProgress, so listener callbacks run on the UI thread.
 */
public class MainSocketTask extends AsyncTask<String, Object, MainSocketClient>
{
    public MainSocketClient m_MainSocketClient;
    private String strMemName = "xxx";
    private String strConnectCode = "0";
    private String strMacAddress = "0";
    private String strServerIP = "0.0.0.0";
    private String strServerPort = "0";

    private MainSocketClient.OnSocketEventListener onSocketEventListener;

    public MainSocketTask(String strServerIP_, String strServerPort_, String strMemName_, String strConnectCode_, String strMacAddress_, MainSocketClient.OnSocketEventListener socketEventListener)
    {
        strServerIP = strServerIP_;
        strServerPort = strServerPort_;
        strMemName = strMemName_;
        strConnectCode = strConnectCode_;
        strMacAddress = strMacAddress_;
        onSocketEventListener = socketEventListener;
    }

    @Override
    protected MainSocketClient doInBackground(String... strings)
    {
        Log.e("MainSocketTask", "insert");
        // An agent task hands in its own client before it runs.
        if(m_MainSocketClient == null)
            m_MainSocketClient = new MainSocketClient(strServerIP, Integer.parseInt(strServerPort), "", strMemName, strConnectCode, strMacAddress, (type, obj) -> {   publishProgress(type, obj);});

        // 송신 큐에 쌓인 패킷을 주기적으로 전송한다.
        Thread sendThread = new Thread(new Runnable() {
                public void run()
                {
                    // Sends at most one packet every 50 ms, or 20 per second. It stops once mRun
                    // is cleared or the client reference is dropped.
                    while(m_MainSocketClient != null && m_MainSocketClient.mRun)
                    {
                        if(m_MainSocketClient != null && !m_MainSocketClient.m_SendData_Queue.isEmpty())
                        {
                            PacketData SendPacketData = m_MainSocketClient.m_SendData_Queue.poll();
                            m_MainSocketClient.Send_Message(SendPacketData);
                        }

                        try{Thread.sleep(50);}catch (InterruptedException e){e.printStackTrace();}
                    }
                }
            });

        sendThread.start();

        // Blocks this worker thread for as long as the connection runs.
        m_MainSocketClient.run();

        return m_MainSocketClient;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object... values)
    {
        super.onProgressUpdate(values);
        System.out.println("MainsSocketTask onProgressUpdate start");
        // values[0] carries the command. 100 means connected, 200 means disconnected, and any
        // other value is a message whose payload is in values[1].
        int nCommand = Integer.parseInt(values[0].toString());
        if (nCommand == 100)
        {
            Log.d("MainSocketTask", "Packets.Packet_Msg_Socket_Connect");
            onSocketEventListener.onSocketConnected();
        }
        else if(nCommand == 200)
        {
            Log.d("MainSocketTask", "Packets.Packet_Msg_Socket_DisConnect");
            onSocketEventListener.onDisconnected();
        }
        else
        {
            onSocketEventListener.onMessageReceived(nCommand, values[1]);

        }
    }

    @Override
    protected void onPostExecute(MainSocketClient mainSocketClient)
    {
        super.onPostExecute(mainSocketClient);
        if(mainSocketClient != null)
            mainSocketClient.stopClient();
    }
}
