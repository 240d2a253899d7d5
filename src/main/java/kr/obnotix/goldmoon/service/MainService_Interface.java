package kr.obnotix.goldmoon.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import kr.obnotix.goldmoon.libs.MyApplication;

/**
 * Binding is asynchronous, so until onServiceConnected delivers the instance every call here does
 * nothing or returns false.
 */
public class MainService_Interface
{
    private MainService m_MainService;

    public MainService_Interface(Context context)
    {
        context.bindService(new Intent(context, MainService.class).setPackage(context.getPackageName()), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void MainSocket_Start()
    {
        if(m_MainService != null)
            m_MainService.MainSocketStart();
    }

    public void MainSocket_Stop(boolean bClose)
    {
        if(m_MainService != null)
            m_MainService.MainSocketStop(bClose);
    }

    /**
     * The screen-off flag is updated even when no service is bound yet, so it is ready when a
     * screen connection is made.
     */
    public void ScreenSocket_ScreenShow()
    {
        MyApplication.getInstance().m_bScreenOff = false;
        if(m_MainService != null)
        {
            m_MainService.Screen_Show();
        }
    }

    public void ScreenSocket_ScreenHide()
    {
        MyApplication.getInstance().m_bScreenOff = true;
        if(m_MainService != null)
        {
            m_MainService.Screen_Hide();
        }
    }

    public Boolean Send_Chatting(String strMsg)
    {
        return (m_MainService != null) ?  m_MainService.Send_Chatting(strMsg) : false;
    }

    public Boolean Send_Camera()
    {
        return (m_MainService != null) ?  m_MainService.Send_Camera() : false;
    }


    public void Call_Notification()
    {
        if(m_MainService != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                m_MainService.call_OreoNotification();
            else
                m_MainService.call_MainNotification();
        }
    }

    public void Stop_MainNotification()
    {
        if(m_MainService != null)
            m_MainService.Stop_MainNotification();

    }


    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast holds only because MainService runs in this process and returns its local
            // Binder.
            m_MainService = ((MainService.MainServiceBinder) service).getService();
        }     @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mServiceConnection = null;
            // After a disconnect, calls again do nothing until a new binding delivers an instance.
            m_MainService = null;
        }
    };



}
