/*
 * getInfo pairs the release name, such as "13", with the API level as a decimal string, such as
 * "33". sysVersion holds the first and sysPlatform the second, and neither can change once built.
 */
package app.smart.sdk.device;

import android.os.Build;

/**
 * The system's version as feedback reports it.
 */
public final class BuildInfo {

    public static Info getInfo() {
        return new Info(Build.VERSION.RELEASE, String.valueOf(Build.VERSION.SDK_INT));
    }

    public static final class Info {
        private final String sysVersion;
        private final String sysPlatform;

        public Info(String sysVersion, String sysPlatform) {
            this.sysVersion = sysVersion;
            this.sysPlatform = sysPlatform;
        }

        public String getSysVersion() {
            return sysVersion;
        }

        public String getSysPlatform() {
            return sysPlatform;
        }
    }
}
