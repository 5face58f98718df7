/*
 * Login reply parsed by GsonUtil. It holds the user record, plus timestamp, session_id,
 * adultVerify and spin counts at the outer level.
 */
package com.lorsadex.mobile.model;

public class LoginBean extends BaseBean {
    private UserBean user;
    private String timestamp;
    private String session_id;
    private int adultVerify;
    private int spin_times;
    private int can_spin_times;

    public UserBean getUser() {
        return user;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSession_id() {
        return session_id;
    }

    public int getAdultVerify() {
        return adultVerify;
    }

    public int getSpin_times() {
        return spin_times;
    }

    public int getCan_spin_times() {
        return can_spin_times;
    }

    /**
     * UserBean repeats timestamp, session_id and adultVerify and has setters for them, so outer
     * values can be copied in. ChituConnectSDK.saveLoginData reads these three, along with uid and
     * username, from UserBean only.
     */
    public static class UserBean {
        private String uid;
        private String username;
        private String timestamp;
        private String session_id;
        private int adultVerify;

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getSession_id() {
            return session_id;
        }

        public void setSession_id(String session_id) {
            this.session_id = session_id;
        }

        public int getAdultVerify() {
            return adultVerify;
        }

        public void setAdultVerify(int adultVerify) {
            this.adultVerify = adultVerify;
        }
    }
}
