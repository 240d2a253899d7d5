package kr.obnotix.goldmoon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import kr.obnotix.goldmoon.libs.MyApplication;
import kr.obnotix.goldmoon.service.MainService;
import kr.obnotix.goldmoon.service.MainService_Interface;
import kr.obnotix.goldmoon.ui.activities.MainActivity;
import stubs.StandInServer;

/**
 * The app as a user starts it: MainActivity starts and binds MainService (Robolectric plays
 * Android and hands the service over), against StandInServer in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private StandInServer m_Server;
    private MyApplication m_App;
    private ServiceController<MainService> m_ServiceController;
    private ActivityController<MainActivity> m_ActivityController;
    private MainActivity m_Activity;

    @Before
    public void setUp() throws IOException
    {
        m_Server = new StandInServer(0);
        m_App = MyApplication.getInstance();
        m_App.m_nServerPort = m_Server.m_MainServer.getLocalPort();
        m_ServiceController = Robolectric.buildService(MainService.class).create();
        Intent intent = new Intent(m_App, MainService.class).setPackage(m_App.getPackageName());
        shadowOf(m_App).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(m_App, MainService.class), m_ServiceController.get().onBind(intent));
        m_ActivityController = Robolectric.buildActivity(MainActivity.class).setup();
        m_Activity = m_ActivityController.get();
        m_ServiceController.startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() throws IOException
    {
        m_ServiceController.get().MainSocketStop(false);
        m_Server.close();
    }

    private void Wait_Until(BooleanSupplier condition) throws InterruptedException
    {
        long lDeadline = System.currentTimeMillis() + 5000;
        while(!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < lDeadline);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void Click(int nId)
    {
        m_Activity.findViewById(nId).performClick();
    }

    // Connects and waits until the login is answered and the UI thread has taken the connect
    // event of each task, nConnected counted since the test began.
    private void Connect(long nConnected) throws InterruptedException
    {
        Click(R.id.btn_connect);
        Wait_Until(() -> Rows().contains("server : goldmoon joined") && Logged("Socket_Connect") == nConnected);
    }

    // What the stand-in got on one kind of connection, in order.
    private List<String> Received(String strKind)
    {
        List<String> arrLine = new ArrayList<>();
        synchronized (m_Server.m_Received)
        {
            for(String strLine : m_Server.m_Received)
                if(strLine.startsWith(strKind + " "))
                    arrLine.add(strLine);
        }
        return arrLine;
    }

    // The chat list's rows as the user reads them.
    private List<String> Rows()
    {
        ListView listView = m_Activity.findViewById(R.id.list_chat);
        List<String> arrRow = new ArrayList<>();
        for(int i = 0; i < listView.getCount(); i++)
            arrRow.add(((TextView) listView.getAdapter().getView(i, null, listView)).getText().toString());
        return arrRow;
    }

    // Events that reached a task's listener (agent tasks log under MainSocketTask's tag too).
    private long Logged(String strEvent)
    {
        return ShadowLog.getLogsForTag("MainSocketTask").stream().filter(item -> item.msg.endsWith(strEvent)).count();
    }

    private MainService_Interface Bound_Facade()
    {
        MainService_Interface facade = new MainService_Interface(m_App);
        shadowOf(getMainLooper()).idle();
        return facade;
    }

    @Test
    public void start_postsOneForegroundNotification()
    {
        assertEquals(MainService.class.getName(), shadowOf(m_App).getNextStartedService().getComponent().getClassName());
        NotificationManager manager = m_App.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(m_ServiceController.get()).getLastForegroundNotification();
        assertEquals("obnotix_notification", notification.getChannelId());
        assertEquals("obnotix_notification", manager.getNotificationChannel("obnotix_notification").getId());
        assertEquals(R.drawable.icon_android, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        Log.i("MainActivityTest", "foreground notification posted: " + notification);

        m_ServiceController.startCommand(0, 2);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void facade_beforeBindingDoesNothing() throws Exception
    {
        MainService_Interface facade = new MainService_Interface(m_App);
        facade.MainSocket_Start();
        facade.Stop_MainNotification();
        assertFalse(facade.Send_Chatting("hi"));
        assertFalse(facade.Send_Camera());
        Thread.sleep(200);
        assertTrue(Received("main").isEmpty());
        assertEquals(1, shadowOf(m_App.getSystemService(NotificationManager.class)).getAllNotifications().size());

        shadowOf(getMainLooper()).idle();
        facade.MainSocket_Start();
        Wait_Until(() -> Received("main").contains("main open"));
    }

    @Test
    public void connect_logsInOnce() throws Exception
    {
        Connect(3);
        Click(R.id.btn_connect);
        Thread.sleep(200);
        assertEquals(List.of("main open", "main 2880 |goldmoon|0000|" + m_App.m_strMacAddress), Received("main"));
    }

    @Test
    public void connect_refusedThenLater() throws Exception
    {
        try(ServerSocket closed = new ServerSocket(0))
        {
            m_App.m_nServerPort = closed.getLocalPort();
        }
        Click(R.id.btn_connect);
        Wait_Until(() -> Logged("Socket_DisConnect") == 1);
        m_App.m_nServerPort = m_Server.m_MainServer.getLocalPort();
        Connect(3);
    }

    @Test
    public void receiveChat_showsInList() throws Exception
    {
        Connect(3);
        m_Server.Send_Main(1968, "bob|hello|there");
        Wait_Until(() -> Rows().size() == 2);
        assertEquals(List.of("server : goldmoon joined", "bob : hello|there"), Rows());
        assertEquals(2, m_App.m_arrChatData.size());
    }

    @Test
    public void sendChat_reachesServer_onlyWhenConnected() throws Exception
    {
        EditText editMessage = m_Activity.findViewById(R.id.edit_message);
        editMessage.setText("early");
        Click(R.id.btn_send);
        assertEquals("early", editMessage.getText().toString());
        assertFalse(Bound_Facade().Send_Camera());

        Connect(3);
        editMessage.setText("안녕 hello");
        Click(R.id.btn_send);
        assertEquals("", editMessage.getText().toString());
        Wait_Until(() -> Rows().contains("goldmoon : 안녕 hello"));
        assertEquals(3, Received("main").size());
        assertEquals("main 1968 안녕 hello", Received("main").get(2));
    }

    @Test
    public void channelServers_openEachAgentOnce() throws Exception
    {
        Connect(3);
        m_Server.Send_Main(3881, "1|127.0.0.1|" + m_Server.m_ScreenServer.getLocalPort());
        Wait_Until(() -> "기존에 연결된 Agent 연결이 있다. ".equals(ShadowToast.getTextOfLatestToast()));
        m_Server.Send_Main(3881, "0|127.0.0.1|" + m_Server.m_SoundServer.getLocalPort());
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("screen open"), Received("screen"));
        assertEquals(List.of("sound open"), Received("sound"));
    }

    @Test
    public void screenHideShow_sendsOnScreenAgent() throws Exception
    {
        Connect(3);
        m_ActivityController.pause();
        assertTrue(m_App.m_bScreenOff);
        m_ActivityController.resume();
        assertFalse(m_App.m_bScreenOff);
        Wait_Until(() -> Received("screen").size() == 4);
        assertEquals(List.of("screen open", "screen 1942 0", "screen 1941 0", "screen 1935 0"), Received("screen"));
    }

    @Test
    public void camera_sendsOnSoundAgent() throws Exception
    {
        Connect(3);
        Click(R.id.btn_camera);
        Wait_Until(() -> Received("sound").size() == 2);
        assertEquals(List.of("sound open", "sound 1969 "), Received("sound"));
    }

    @Test
    public void disconnect_closesAll_thenConnectsAgain() throws Exception
    {
        Connect(3);
        m_App.m_bConnected = true;
        Click(R.id.btn_disconnect);
        assertFalse(m_App.m_bConnected);
        Wait_Until(() -> m_Server.m_Received.containsAll(List.of("main closed", "screen closed", "sound closed")));
        assertFalse(Bound_Facade().Send_Chatting("gone"));

        Connect(6);
        assertEquals(2, Received("main").stream().filter("main open"::equals).count());
    }

    @Test
    public void serverDrop_clearsTask_thenConnectsAgain() throws Exception
    {
        Connect(3);
        m_Server.Drop("screen");
        Wait_Until(() -> "Agent Screen 소켓 연결이 끊어졌습니다.".equals(ShadowToast.getTextOfLatestToast()));
        m_Server.Drop("main");
        Wait_Until(() -> Logged("Socket_DisConnect") == 2);

        Connect(5);
        assertEquals(2, Received("main").stream().filter("main open"::equals).count());
        Wait_Until(() -> Received("screen").stream().filter("screen open"::equals).count() == 2);
    }

    @Test
    public void facadeNotification_postsAndRemoves()
    {
        MainService_Interface facade = Bound_Facade();
        NotificationManager manager = m_App.getSystemService(NotificationManager.class);
        facade.Stop_MainNotification();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        facade.Call_Notification();
        assertEquals(m_App.m_nMainNotification_IDX, shadowOf(m_ServiceController.get()).getLastForegroundNotificationId());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void restartService_stopsThenStartsAfterTwoSeconds() throws Exception
    {
        shadowOf(m_App).clearStartedServices();
        m_ServiceController.get().restartService();
        assertEquals(MainService.class.getName(), shadowOf(m_App).getNextStoppedService().getComponent().getClassName());
        Thread.sleep(1500);
        assertNull(shadowOf(m_App).getNextStartedService());
        Wait_Until(() -> shadowOf(m_App).peekNextStartedService() != null);
        assertEquals(MainService.class.getName(), shadowOf(m_App).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void isTopActivityRunning_needsClassAndPackage()
    {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(m_App, MainActivity.class);
        shadowOf(m_App.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        MainService service = m_ServiceController.get();
        assertTrue(service.IsTopActivityRunning("mainactivity", "KR.OBNOTIX"));
        assertFalse(service.IsTopActivityRunning("MainActivity", "com.other"));
        assertFalse(service.IsTopActivityRunning("OtherActivity", "kr.obnotix"));
    }
}
