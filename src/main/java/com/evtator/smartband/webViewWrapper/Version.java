/*
 * Data holder for two version records, release and debug, each carrying a latest version string
 * and its info text. It has only getters and setters with no checks or defaults, so either record
 * is null until its setter is called.
 */
package com.evtator.smartband.webViewWrapper;

public class Version {
    private ReleaseVersionBean Release_Version;
    private DebugVersionBean Debug_Version;

    public ReleaseVersionBean getRelease_Version() {
        return Release_Version;
    }

    public void setRelease_Version(ReleaseVersionBean Release_Version) {
        this.Release_Version = Release_Version;
    }

    public DebugVersionBean getDebug_Version() {
        return Debug_Version;
    }

    public void setDebug_Version(DebugVersionBean Debug_Version) {
        this.Debug_Version = Debug_Version;
    }

    /**
     * Same two fields as DebugVersionBean, but a separate type, so one cannot be passed where the
     * other is expected.
     */
    public static class ReleaseVersionBean {

        private String Last_Version;
        private String Last_Version_Info;

        public String getLast_Version() {
            return Last_Version;
        }

        public void setLast_Version(String Last_Version) {
            this.Last_Version = Last_Version;
        }

        public String getLast_Version_Info() {
            return Last_Version_Info;
        }

        public void setLast_Version_Info(String Last_Version_Info) {
            this.Last_Version_Info = Last_Version_Info;
        }
    }

    /**
     * Holds the debug record's latest version and info text, in the same shape as the release
     * record.
     */
    public static class DebugVersionBean {

        private String Last_Version;
        private String Last_Version_Info;

        public String getLast_Version() {
            return Last_Version;
        }

        public void setLast_Version(String Last_Version) {
            this.Last_Version = Last_Version;
        }

        public String getLast_Version_Info() {
            return Last_Version_Info;
        }

        public void setLast_Version_Info(String Last_Version_Info) {
            this.Last_Version_Info = Last_Version_Info;
        }
    }
}
