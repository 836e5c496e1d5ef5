/*
 * Keeps the application context in a static field when the process starts, and registers the push
 * notification channel through PushManager on API levels that support channels.
 */
package fcm.smartx.com;

import android.app.Application;
import android.content.Context;

import fcm.smartx.com.service.PushManager;

/**
 * 앱 시작: 어플리케이션 컨텍스트 보관, 알림 채널 생성
 */
public class FckD extends Application {

    private static Context m_Context = null;

    @Override
    public void onCreate() {
        super.onCreate();
        m_Context = getApplicationContext();

        // 채널은 O 이상에서만
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            PushManager.createChannel(this);
    }

    /**
     * Returns null if it is called before onCreate has run.
     */
    public static Context getAppContext() {
        return m_Context;
    }
}
