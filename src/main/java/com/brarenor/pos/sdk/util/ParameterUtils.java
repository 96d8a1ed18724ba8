/*
 * Makes a given APN the preferred one through the platform ApnUtils. It returns true when the
 * preferred APN already has that name, or when a new entry is added and set as default. It returns
 * false for an empty APN string, a null context or a failed add.
 */
package com.brarenor.pos.sdk.util;

import android.content.Context;
import android.newland.telephony.ApnEntity;
import android.newland.telephony.ApnUtils;
import android.text.TextUtils;

/**
 * POS机中对接口重新封装，便于使用。
 */

public class ParameterUtils {


    /**
     * 设置专门的APN；当前首选APN已是该APN时不再添加
     */
    public static boolean setAPN(Context context, String apnString, String apnUser, String apnPassword) {
        if (!TextUtils.isEmpty(apnString) && context != null) {
            ApnUtils apnUtils = new ApnUtils(context);
            //查询APN信息
            ApnEntity preferApn = apnUtils.getPreferApn();
            // Only the APN string is compared, so a matching entry keeps its own user and
            // password. The method then falls through and returns true.
            if (preferApn != null && TextUtils.equals(preferApn.getApn(), apnString)) {
            } else {
                ApnEntity apnEntity = new ApnEntity();
                apnEntity.setName("CIL APN");
                apnEntity.setApn(apnString);
                apnEntity.setMnc("02");
                apnEntity.setMcc("460");
                //有用户名和密码时才设置
                if (!TextUtils.isEmpty(apnUser)&&!TextUtils.isEmpty(apnPassword)){
                    apnEntity.setUser(apnUser);
                    apnEntity.setPassword(apnPassword);
                }

                int addNewApn = apnUtils.addNewApn(apnEntity);
                // The code treats -1 as a failed add; any other result is passed to setDefault as
                // the new entry's id.
                if (addNewApn != -1) {
                    apnUtils.setDefault(addNewApn);
                    return true;
                }
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
}
