package kr.obnotix.goldmoon.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.net.Socket;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kr.obnotix.goldmoon.R;
import kr.obnotix.goldmoon.data.AuthData_Ack;
import kr.obnotix.goldmoon.data.ChannelServer_Info;
import kr.obnotix.goldmoon.data.Chatting_data;
import kr.obnotix.goldmoon.data.PacketData;
import kr.obnotix.goldmoon.libs.MyApplication;
import kr.obnotix.goldmoon.libs.tcpClient.AgentSocketClient_Screen;
import kr.obnotix.goldmoon.libs.tcpClient.AgentSocketClient_Sound;
import kr.obnotix.goldmoon.libs.tcpClient.MainSocketClient;
import kr.obnotix.goldmoon.ui.activities.MainActivity;

/**
 * Foreground service that owns the main server connection and the two agent connections (screen
 * and sound). Clients reach this instance through MainServiceBinder.
 */
public class MainService extends Service
{
    private MainSocketTask m_MainSocketTask;

    private final IBinder mBinder = new MainServiceBinder();   // 서비스로부터 인스턴스를 가져오기 위해 사용한다.
    public static Context m_Context = null;
    public AgentSocketTask_Screen m_AgentSocketTask_Screen = null;
    public AgentSocketTask_Sound m_AgentSocketTask_Sound = null;

    private MyApplication myApplication=(MyApplication) getApplication();
    public Socket m_Socket;


    private NotificationManager manager = null;
    private Notification notification = null;
    private RemoteViews views = null;
    public MainService()
    {
        m_Socket = null;
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Removes any existing foreground notification so each start replaces it instead of adding
        // another. From API 26 a notification needs a channel, so that path builds one.
        Stop_MainNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            call_OreoNotification();
        else
            call_MainNotification();
        // The system will not recreate this service after killing it, so another start is only
        // made by restartService or an explicit startService call.
        return START_NOT_STICKY;
    }

    /**
     * Stops this service and starts it again from a separate thread. The thread is started before
     * stopService but sleeps 2000 ms, so the start request arrives after the stop.
     */
    public void restartService()
    {
        Thread restartThread = new Thread() {
            public void run() {
                try {Thread.sleep(2000);} catch (InterruptedException e) { e.printStackTrace(); }
                Intent intent_service = new Intent(MainService.this,  MainService.class);
                startService(intent_service);
            }
        };
        restartThread.start();
        stopService(new Intent(this, MainService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {    return mBinder;    }

    public class MainServiceBinder extends Binder
    {
        MainService getService()
        {
            return MainService.this;
        }
    }


    /**
     * Starts a new main connection only when there is no task or its socket is not connected. The
     * check assumes that a non-null task still has a client with a socket.
     */
    public void MainSocketStart()
    {
        boolean bExecute = true;

        if(m_MainSocketTask != null && m_MainSocketTask.m_MainSocketClient.m_Socket.isConnected())
            bExecute = false;

        if(bExecute == true)
        {
            MyApplication.getInstance().m_dtCreate = new Date(System.currentTimeMillis());

            m_MainSocketTask = new MainSocketTask(MyApplication.getInstance().m_strServerIP, String.valueOf(MyApplication.getInstance().m_nServerPort), MyApplication.getInstance().m_strMemName,
                    MyApplication.getInstance().m_strConnectCode,  MyApplication.getInstance().m_strMacAddress,
                    new MainSocketClient.OnSocketEventListener()
                    {
                        @Override
                        public void onSocketConnected()
                        {
                        }
                        // This runs on the UI thread because it is reached through
                        // onProgressUpdate. Clearing mRun ends both the client loop and the sender
                        // thread. The 1 s sleep gives them time to see the flag before the
                        // references are dropped, and it blocks the UI thread for that second.
                        @Override

                        public void onDisconnected()
                        {
                            if(m_MainSocketTask != null)
                            {
                                if(m_MainSocketTask.m_MainSocketClient != null)
                                {
                                    m_MainSocketTask.m_MainSocketClient.mRun = false;
                                    try{Thread.sleep(1000);}catch (InterruptedException e){e.printStackTrace();}
                                    m_MainSocketTask.m_MainSocketClient = null;
                                }
                                m_MainSocketTask = null;
                            }
                        }

                        @Override
                        public void onMessageReceived(int nCommand, Object obj)
                        {
                            // Command 2884 is dropped without handling. Chat commands 1968 and
                            // 1948 append to the shared list and refresh the adapter, which is
                            // valid because these callbacks run on the UI thread. For 3881,
                            // m_bScreen decides which agent connection is opened.
                            if(nCommand != 2884)
                            {
                                if(2880 == nCommand)
                                {
                                    AuthData_Ack authData_Ack = (AuthData_Ack)obj;
                                }
                                else if(1968 == nCommand || 1948 == nCommand)
                                {
                                    Log.d("MainS. onMessage", "insert Success");
                                    Chatting_data chatting_data = (Chatting_data)obj;
                                    MyApplication.getInstance().m_arrChatData.add(chatting_data);
                                    MyApplication.getInstance().g_ChatAdapter.notifyDataSetChanged();
                                }
                                else if(3881 == nCommand)
                                {
                                    ChannelServer_Info channelServer_Info = (ChannelServer_Info)obj;
                                    if(channelServer_Info.m_bScreen)
                                    {
                                        Log.d("Rcv ChannelServer", "Screen");
                                        Start_AgentConnect_Screen(channelServer_Info);
                                    }
                                    else
                                    {
                                        Log.d("Rcv ChannelServer", "Sound");
                                        Start_AgentConnect_Sound(channelServer_Info);
                                    }
                                }
                            }
                        }
                    });
            m_MainSocketTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Queues the message as command 1968 for the sender thread. True means it was queued, not that
     * it was sent. It returns false when there is no connected main socket.
     */
    public Boolean Send_Chatting(String strMsg)
    {
        Boolean bResult = false;

        if( m_MainSocketTask != null && m_MainSocketTask.m_MainSocketClient != null &&
            m_MainSocketTask.m_MainSocketClient.m_Socket != null && m_MainSocketTask.m_MainSocketClient.m_Socket.isConnected())
        {
            m_MainSocketTask.m_MainSocketClient.m_SendData_Queue.add(new PacketData(1968, strMsg));
            bResult = true;
        }
        return bResult;
    }

    /**
     * Camera requests go over the sound agent connection as command 1969 with an empty payload.
     */
    public Boolean Send_Camera()
    {
        Boolean bResult = false;

        if( m_AgentSocketTask_Sound != null && m_AgentSocketTask_Sound.m_AgentSocketClient != null &&
                m_AgentSocketTask_Sound.m_AgentSocketClient.m_Socket != null && m_AgentSocketTask_Sound.m_AgentSocketClient.m_Socket.isConnected())
        {
            m_AgentSocketTask_Sound.m_AgentSocketClient.m_SendData_Queue.add(new PacketData(1969, ""));
            bResult = true;
        }
        return bResult;
    }


    /**
     * Tears down sound, then screen, then main. Each step clears mRun, waits 100 ms for the loops
     * to see it, drops the client and cancels the task. m_bConnected is cleared before any of
     * this.
     */
    public void MainSocketStop(boolean bClose)
    {
        MyApplication.getInstance().m_bConnected = false;

        if(m_AgentSocketTask_Sound != null)
        {
            if(m_AgentSocketTask_Sound.m_AgentSocketClient != null)
            {
                m_AgentSocketTask_Sound.m_AgentSocketClient.mRun = false;
                try{Thread.sleep(100);}catch (InterruptedException e){e.printStackTrace();}
                m_AgentSocketTask_Sound.m_AgentSocketClient = null;
            }
            // cancel(false) does not interrupt doInBackground, so the running loop ends only
            // through mRun.
            if(m_AgentSocketTask_Sound.getStatus() != AsyncTask.Status.FINISHED)  m_AgentSocketTask_Sound.cancel(false);
            m_AgentSocketTask_Sound = null;
        }
        if(m_AgentSocketTask_Screen != null)
        {
            if(m_AgentSocketTask_Screen.m_AgentSocketClient != null)
            {
                m_AgentSocketTask_Screen.m_AgentSocketClient.mRun = false;
                try{Thread.sleep(100);}catch (InterruptedException e){e.printStackTrace();}
                m_AgentSocketTask_Screen.m_AgentSocketClient = null;
            }
            if(m_AgentSocketTask_Screen.getStatus() != AsyncTask.Status.FINISHED)  m_AgentSocketTask_Screen.cancel(false);
            m_AgentSocketTask_Screen = null;
        }
        if(m_MainSocketTask != null)
        {
            if(m_MainSocketTask.m_MainSocketClient != null)
            {
                m_MainSocketTask.m_MainSocketClient.mRun = false;
                try{Thread.sleep(100);}catch (InterruptedException e){e.printStackTrace();}
                m_MainSocketTask.m_MainSocketClient = null;
            }
            if(m_MainSocketTask.getStatus() != AsyncTask.Status.FINISHED)  m_MainSocketTask.cancel(false);
            m_MainSocketTask = null;
        }
    }

    private void Start_AgentConnect_Screen(ChannelServer_Info channelserver_info)
    {
        Log.w("MainService", "Start_AgentConnect_Screen");

        boolean bExecute = true;

        // When a screen connection is already up, only a toast is shown and no second connection
        // is opened. This relies on a non-null task having a client with a socket.
        if(m_AgentSocketTask_Screen != null && m_AgentSocketTask_Screen.m_AgentSocketClient.m_Socket.isConnected())
        {
            Toast.makeText(getApplicationContext(), "기존에 연결된 Agent 연결이 있다. ", Toast.LENGTH_SHORT).show();
            bExecute = false;
        }

        if(bExecute == true)
        {
            m_AgentSocketTask_Screen = new AgentSocketTask_Screen(channelserver_info.m_strServerIP, channelserver_info.m_nServerPort,
                    new AgentSocketClient_Screen.OnSocketEventListener_Screen()
                    {
                        @Override
                        public void onSocketConnected()
                        {
                            m_AgentSocketTask_Screen.m_AgentSocketClient.m_Context = m_Context;

                            // A fresh screen connection always begins in the shown state.
                            MyApplication.getInstance().m_bScreenOff = false;
                        }
                        @Override

                        public void onDisconnected()
                        {
                            Toast.makeText(getApplicationContext(), "Agent Screen 소켓 연결이 끊어졌습니다.", Toast.LENGTH_SHORT).show();
                            if(m_AgentSocketTask_Screen != null)
                            {
                                if(m_AgentSocketTask_Screen.m_AgentSocketClient != null)
                                {
                                    m_AgentSocketTask_Screen.m_AgentSocketClient.mRun = false;
                                    try{Thread.sleep(1000);}catch (InterruptedException e){e.printStackTrace();}
                                    m_AgentSocketTask_Screen.m_AgentSocketClient = null;
                                }
                                m_AgentSocketTask_Screen = null;
                            }
                        }

                        @Override
                        public void onMessageReceived(int nCommand, Object obj)
                        {

                        }
                    });

            m_AgentSocketTask_Screen.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void Start_AgentConnect_Sound(ChannelServer_Info channelserver_info)
    {
        Log.w("MainService", "Start_AgentConnect_Sound");

        boolean bExecute = true;

        // When a sound connection is already up, no second connection is opened.
        if(m_AgentSocketTask_Sound != null && m_AgentSocketTask_Sound.m_AgentSocketClient.m_Socket.isConnected())
        {
            Toast.makeText(getApplicationContext(), "기존에 연결된 Agent 연결이 있다. ", Toast.LENGTH_SHORT).show();
            bExecute = false;
        }

        if(bExecute == true)
        {
            m_AgentSocketTask_Sound = new AgentSocketTask_Sound(channelserver_info.m_strServerIP, channelserver_info.m_nServerPort,
                    new AgentSocketClient_Sound.OnSocketEventListener_Sound()
                    {
                        @Override
                        public void onSocketConnected()
                        {
                            m_AgentSocketTask_Sound.m_AgentSocketClient.m_Context = m_Context;
                        }
                        @Override

                        public void onDisconnected()
                        {
                            Toast.makeText(getApplicationContext(), "Agent Sound 소켓 연결이 끊어졌습니다.", Toast.LENGTH_SHORT).show();
                            if(m_AgentSocketTask_Sound != null)
                            {
                                if(m_AgentSocketTask_Sound.m_AgentSocketClient != null)
                                {
                                    m_AgentSocketTask_Sound.m_AgentSocketClient.mRun = false;
                                    try{Thread.sleep(1000);}catch (InterruptedException e){e.printStackTrace();}
                                    m_AgentSocketTask_Sound.m_AgentSocketClient = null;
                                }
                                m_AgentSocketTask_Sound = null;
                            }
                        }

                        @Override
                        public void onMessageReceived(int nCommand, Object obj)
                        {

                        }
                    });

            m_AgentSocketTask_Sound.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * Only the most recent task is examined. The match is a case-insensitive substring test on the
     * top activity's full class name, so both arguments must occur in it. For example,
     * "kr.obnotix.goldmoon.ui.activities.MainActivity" matches ("MainActivity",
     * "kr.obnotix").
     */
    public boolean IsTopActivityRunning(String strClassName, String strPackageName)
    {
        boolean bResult = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List< ActivityManager.RunningTaskInfo > info = activityManager.getRunningTasks(1);
        Iterator< ActivityManager.RunningTaskInfo> iterator = info.iterator();

        while(iterator.hasNext())
        {
            ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
            String strTopActivityName = runningTaskInfo.topActivity.getClassName().toLowerCase();
            if(strTopActivityName.indexOf(strClassName.toLowerCase()) >= 0 && strTopActivityName.indexOf(strPackageName.toLowerCase()) >= 0)
            {
                bResult = true;
                break;
            }
        }
        return  bResult;
    }

    public void call_MainNotification()
    {
        Intent intent = null;

        // 상태바 클릭시 MainActivity를 실행되기 위해 Intent를 생성한다.
        intent = new Intent(this, MainActivity.class);

        // PendingIntent.FLAG_UPDATE_CURRENT PendingIntent 를 생성하고자 할때 사용하는 플래그 PendingIntent 가 생성 되어 있으면 해당 PendingIntent를 유지하면서 Intent에 Extra 데이터만 교체한다.
        // 이렇게 하지 않을경우 PendingIntent 의 Extra 데이터가 변경되지 않는다.
        PendingIntent moveMainActivity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification Notifi = new Notification.Builder(getApplicationContext())
                .setContentTitle("골드문TV")
                .setContentText("골드문TV 방송 시청중 ~")
                .setSmallIcon(R.drawable.icon_android)
                .setTicker("알림!!!")
                .setContentIntent(moveMainActivity)
                .build();

        //foreground에 서비스 등록
        startForeground(MyApplication.getInstance().m_nMainNotification_IDX, Notifi);
    }

    public void call_OreoNotification()
    {
        String id = "obnotix_notification";
        String name ="obnotix_notification";

        Intent intent = new Intent(this, MainActivity.class);

        PendingIntent moveMainActivity = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // This guard repeats the caller's check. Below API 26 this method posts nothing and does
        // not call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel = new NotificationChannel(id,name, NotificationManager.IMPORTANCE_DEFAULT);
            // The channel is silent so the ongoing notification does not play a sound.
            mChannel.setSound(null, null);
            // Creating a channel whose id already exists keeps the sound and importance it was
            // first created with.
            manager.createNotificationChannel(mChannel);

            Notification.Builder builder_oreo = new Notification.Builder(getApplicationContext(),id);

            //알림창 제목
            builder_oreo.setContentTitle("골드문TV");
            //알림창 메시지
            builder_oreo.setContentText("골드문TV 방송 시청중 ~");
            //알림창 아이콘
            builder_oreo.setSmallIcon(R.drawable.icon_android);
            // Ongoing and not auto-cancelled, so the user cannot swipe or tap the notification
            // away while the service runs.
            builder_oreo.setAutoCancel(false);
            builder_oreo.setOngoing(true);
            builder_oreo.setContentIntent(moveMainActivity);
            //foreground에 서비스 등록
            startForeground(MyApplication.getInstance().m_nMainNotification_IDX, builder_oreo.build());
        }
    }

    // 노티피케이션 종료
    public void Stop_MainNotification()
    {
        // stopForeground(true) removes the foreground notification. The cancel also removes a
        // notification posted under the same id outside foreground mode.
        stopForeground(true);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(MyApplication.getInstance().m_nMainNotification_IDX);
    }

    /**
     * Sends 1941 and then 1935, in that order. They are queued only while the client's mRun is
     * set, and the socket state is not checked here.
     */
    public void Screen_Show()
    {
        if( m_AgentSocketTask_Screen != null && m_AgentSocketTask_Screen.m_AgentSocketClient != null && m_AgentSocketTask_Screen.m_AgentSocketClient.mRun)
        {
            m_AgentSocketTask_Screen.m_AgentSocketClient.m_SendData_Queue.add(new PacketData(1941, "0"));
            m_AgentSocketTask_Screen.m_AgentSocketClient.m_SendData_Queue.add(new PacketData(1935, "0"));
        }
    }

    /**
     * One command, 1942. It is queued only while the client's mRun is set.
     */
    public void Screen_Hide()
    {
        if( m_AgentSocketTask_Screen != null && m_AgentSocketTask_Screen.m_AgentSocketClient != null && m_AgentSocketTask_Screen.m_AgentSocketClient.mRun)
        {
            m_AgentSocketTask_Screen.m_AgentSocketClient.m_SendData_Queue.add(new PacketData(1942, "0"));
        }
    }
}
