package fcm.smartx.com.util;

import android.content.Context;
import android.content.SharedPreferences;

import fcm.smartx.com.FckD;

/**
 * SharedPrefernces를 이용한 간단한 데이터 저장
 */
public class SimpleStore {

    private static SharedPreferences m_Pref = null;

    private static void open() {
        if(m_Pref == null)
            m_Pref = FckD.getAppContext().getSharedPreferences("global_store", Context.MODE_PRIVATE);
    }

    /**
     * key에 해당하는 value 저장하기
     */
    public static void save(String key, String value) {
        open();
        SharedPreferences.Editor editor = m_Pref.edit();

        editor.putString(key, value); // Storing string
        // commit writes synchronously before returning.
        editor.commit(); // commit changes
    }

    /**
     * key에 해당하는 value 읽기
     */
    public static String get(String key) {
        open();
        // Returns "" for a missing key, so a missing key and a saved empty string look the same.
        return m_Pref.getString(key, "");
    }
}
