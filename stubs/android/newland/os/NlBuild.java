// 替身：新大陆 N900 系统的 NlBuild 版本信息（设备不可得，按本项目调用写成）
package android.newland.os;

public class NlBuild {

    public static class VERSION {
        public static String NL_FIRMWARE = "V1.0.0_0927";
    }
}
