package kr.obnotix.goldmoon.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import kr.obnotix.goldmoon.R;
import kr.obnotix.goldmoon.libs.MyApplication;
import kr.obnotix.goldmoon.service.MainService;
import kr.obnotix.goldmoon.service.MainService_Interface;

/**
 * The launcher: the chat list and its buttons. It starts MainService and binds to it.
 */
public class MainActivity extends Activity
{
    private MainService_Interface m_MainService_Interface;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((ListView) findViewById(R.id.list_chat)).setAdapter(MyApplication.getInstance().g_ChatAdapter);

        startService(new Intent(this, MainService.class));
        m_MainService_Interface = new MainService_Interface(this);

        EditText editMessage = findViewById(R.id.edit_message);
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            if(m_MainService_Interface.Send_Chatting(editMessage.getText().toString()))
                editMessage.setText("");
        });
        findViewById(R.id.btn_camera).setOnClickListener(v -> m_MainService_Interface.Send_Camera());
        findViewById(R.id.btn_connect).setOnClickListener(v -> m_MainService_Interface.MainSocket_Start());
        findViewById(R.id.btn_disconnect).setOnClickListener(v -> m_MainService_Interface.MainSocket_Stop(false));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_MainService_Interface.ScreenSocket_ScreenShow();
    }

    @Override
    protected void onPause()
    {
        m_MainService_Interface.ScreenSocket_ScreenHide();
        super.onPause();
    }
}
