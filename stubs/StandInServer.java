/*
 * StandInServer: a plain stand-in for the app's server, which can't be had here. It is not that
 * server; it speaks just the app's wire format (see MainSocketClient) so that the app can run
 * against it.
 *
 *   java stubs/StandInServer.java [port]        (port 9000 by default)
 *
 * The main port answers a login (2880) with 2880 "1", sends every main client a 1948 join notice,
 * then sends that client a 3881 for a screen agent and one for a sound agent, each a listening
 * socket of its own on a free port, advertised with the address the client reached. Each 1968
 * from a client goes to every main client as "<member name>|<message>". Agent sockets only take
 * what arrives. Every connection, packet (command, body) and close is printed as a line, and kept
 * in m_Received for tests that run it in their own JVM.
 */
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer
{
    public final List<String> m_Received = Collections.synchronizedList(new ArrayList<>());
    public final ServerSocket m_MainServer;
    public final ServerSocket m_ScreenServer = new ServerSocket(0);
    public final ServerSocket m_SoundServer = new ServerSocket(0);
    private final List<DataOutputStream> m_MainClients = new CopyOnWriteArrayList<>();
    private final Map<Socket, String> m_Sockets = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException
    {
        new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 9000);
    }

    public StandInServer(int nPort) throws IOException
    {
        m_MainServer = new ServerSocket(nPort);
        Accept(m_MainServer, "main");
        Accept(m_ScreenServer, "screen");
        Accept(m_SoundServer, "sound");
        Print("listening: main " + m_MainServer.getLocalPort() + ", screen " + m_ScreenServer.getLocalPort() + ", sound " + m_SoundServer.getLocalPort());
    }

    private void Accept(ServerSocket serverSocket, String strKind)
    {
        new Thread(() -> {
            try
            {
                while(true)
                {
                    Socket socket = serverSocket.accept();
                    m_Sockets.put(socket, strKind);
                    new Thread(() -> Serve(socket, strKind)).start();
                }
            }
            catch (IOException e)
            {
                // closed
            }
        }).start();
    }

    private void Serve(Socket socket, String strKind)
    {
        Print(strKind + " open");
        String strMemName = "";
        DataOutputStream out = null;
        try
        {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            if(strKind.equals("main"))
                m_MainClients.add(out);
            while(true)
            {
                int nCommand = in.readInt();
                String strData = in.readUTF();
                Print(strKind + " " + nCommand + " " + strData);
                if(!strKind.equals("main"))
                    continue;
                if(nCommand == 2880)
                {
                    strMemName = strData.split("\\|", -1)[1];
                    String strAddress = socket.getLocalAddress().getHostAddress();
                    Send(out, 2880, "1");
                    Send_Main(1948, "server|" + strMemName + " joined");
                    Send(out, 3881, "1|" + strAddress + "|" + m_ScreenServer.getLocalPort());
                    Send(out, 3881, "0|" + strAddress + "|" + m_SoundServer.getLocalPort());
                }
                else if(nCommand == 1968)
                    Send_Main(1968, strMemName + "|" + strData);
            }
        }
        catch (IOException e)
        {
            // the client went, or Drop closed it
        }
        m_MainClients.remove(out);
        m_Sockets.remove(socket);
        Print(strKind + " closed");
    }

    /** Sends the packet to every main client. */
    public void Send_Main(int nCommand, String strData)
    {
        for(DataOutputStream out : m_MainClients)
            Send(out, nCommand, strData);
    }

    private static void Send(DataOutputStream out, int nCommand, String strData)
    {
        synchronized (out)
        {
            try
            {
                out.writeInt(nCommand);
                out.writeUTF(strData);
                out.flush();
            }
            catch (IOException e)
            {
                // the reader sees the close
            }
        }
    }

    /** Closes every connection of this kind ("main", "screen", "sound"), or of all kinds for null. */
    public void Drop(String strKind) throws IOException
    {
        for(Map.Entry<Socket, String> entry : m_Sockets.entrySet())
            if(strKind == null || strKind.equals(entry.getValue()))
                entry.getKey().close();
    }

    public void close() throws IOException
    {
        m_MainServer.close();
        m_ScreenServer.close();
        m_SoundServer.close();
        Drop(null);
    }

    private void Print(String strLine)
    {
        m_Received.add(strLine);
        System.out.println("[StandInServer] " + strLine);
    }
}
