// 替身：新大陆 N900 系统的 ApnUtils（设备不可得，按本项目调用写成）
package android.newland.telephony;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ApnUtils {
    private static final List<ApnEntity> APNS = new ArrayList<ApnEntity>();
    private static int preferId = -1;

    public ApnUtils(Context context) {
    }

    public ApnEntity getPreferApn() {
        synchronized (APNS) {
            return preferId >= 0 && preferId < APNS.size() ? APNS.get(preferId) : null;
        }
    }

    public int addNewApn(ApnEntity apn) {
        synchronized (APNS) {
            APNS.add(apn);
            return APNS.size() - 1;
        }
    }

    public void setDefault(int id) {
        synchronized (APNS) {
            preferId = id;
        }
    }
}
