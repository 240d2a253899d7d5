package kr.obnotix.goldmoon.libs.tcpClient;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.obnotix.goldmoon.data.AuthData_Ack;
import kr.obnotix.goldmoon.data.ChannelServer_Info;
import kr.obnotix.goldmoon.data.Chatting_data;
import kr.obnotix.goldmoon.data.PacketData;

/**
 * The main server connection. A packet is the command as a 4-byte big-endian int, then the body
 * as DataOutputStream.writeUTF writes it. run() blocks for as long as the connection lasts and
 * hands each event on: 100 connected, 200 disconnected, else a received command and its object.
 */
public class MainSocketClient
{
    public interface OnSocketEventListener
    {
        void onSocketConnected();
        void onDisconnected();
        void onMessageReceived(int nCommand, Object obj);
    }

    public interface OnPacketListener
    {
        void onPacket(int nType, Object obj);
    }

    public Socket m_Socket = new Socket();
    // Cleared to stop: the read loop sees it within READ_TIMEOUT_MS and closes the socket.
    public volatile boolean mRun = true;
    public Queue<PacketData> m_SendData_Queue = new ConcurrentLinkedQueue<>();

    private static final int READ_TIMEOUT_MS = 50;
    private String m_strServerIP;
    private int m_nServerPort;
    private PacketData m_LoginPacket;
    private OnPacketListener m_Listener;

    public MainSocketClient(String strServerIP, int nServerPort, String strLoginHead, String strMemName, String strConnectCode, String strMacAddress, OnPacketListener listener)
    {
        this(strServerIP, nServerPort, new PacketData(2880, strLoginHead + "|" + strMemName + "|" + strConnectCode + "|" + strMacAddress), listener);
    }

    // An agent connection sends no login: its login packet is null.
    protected MainSocketClient(String strServerIP, int nServerPort, PacketData loginPacket, OnPacketListener listener)
    {
        m_strServerIP = strServerIP;
        m_nServerPort = nServerPort;
        m_LoginPacket = loginPacket;
        m_Listener = listener;
    }

    public void run()
    {
        try
        {
            m_Socket.connect(new InetSocketAddress(m_strServerIP, m_nServerPort));
            m_Socket.setSoTimeout(READ_TIMEOUT_MS);
            m_Listener.onPacket(100, null);
            if(m_LoginPacket != null)
                Send_Message(m_LoginPacket);

            InputStream inputStream = m_Socket.getInputStream();
            byte[] packet = new byte[6];
            while(mRun && Read_Fully(inputStream, packet, 0))
            {
                // After the command, two bytes give the length of the body.
                packet = Arrays.copyOf(packet, 6 + (((packet[4] & 0xff) << 8) | (packet[5] & 0xff)));
                if(!Read_Fully(inputStream, packet, 6))
                    break;
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(packet));
                int nCommand = dataInputStream.readInt();
                m_Listener.onPacket(nCommand, To_Object(nCommand, dataInputStream.readUTF()));
                packet = new byte[6];
            }
        }
        catch (IOException e)
        {
            Log.e("MainSocketClient", "run", e);
        }
        stopClient();
        m_Listener.onPacket(200, null);
    }

    // Fills buffer from nOffset on. A read timeout keeps what has arrived and waits on, unless mRun
    // was cleared. False when the server closed the connection or mRun was cleared.
    private boolean Read_Fully(InputStream inputStream, byte[] buffer, int nOffset) throws IOException
    {
        while(nOffset < buffer.length)
        {
            try
            {
                int nRead = inputStream.read(buffer, nOffset, buffer.length - nOffset);
                if(nRead < 0)
                    return false;
                nOffset += nRead;
            }
            catch (SocketTimeoutException e)
            {
                if(!mRun)
                    return false;
            }
        }
        return true;
    }

    private static Object To_Object(int nCommand, String strData)
    {
        if(2880 == nCommand)
            return new AuthData_Ack(strData);
        if(1968 == nCommand || 1948 == nCommand)
            return new Chatting_data(strData);
        if(3881 == nCommand)
            return new ChannelServer_Info(strData);
        return strData;
    }

    public synchronized void Send_Message(PacketData packetData)
    {
        try
        {
            DataOutputStream dataOutputStream = new DataOutputStream(m_Socket.getOutputStream());
            dataOutputStream.writeInt(packetData.m_nCommand);
            dataOutputStream.writeUTF(packetData.m_strData);
            dataOutputStream.flush();
        }
        catch (IOException e)
        {
            Log.e("MainSocketClient", "Send_Message", e);
        }
    }

    public void stopClient()
    {
        mRun = false;
        try
        {
            m_Socket.close();
        }
        catch (IOException e)
        {
            Log.e("MainSocketClient", "stopClient", e);
        }
    }
}
