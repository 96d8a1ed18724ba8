// 替身：新大陆 N900 系统的 ApnEntity（设备不可得，按本项目调用写成）
package android.newland.telephony;

public class ApnEntity {
    private String name;
    private String apn;
    private String mcc;
    private String mnc;
    private String user;
    private String password;

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
