/*
 * Request holding an access token and a nested Param of nickname, avatar image string and a type
 * code.
 */
package com.jalvino.around.bean.request;

public class ChangeNickRequest extends BaseRequestBean{

    private Param param;

    public ChangeNickRequest(String accessToken, Param param) {
        this.param = param;
        this.accessToken = accessToken;
    }

    @Override
    public String toParams() {
        return null;
    }

    public static class Param{

        private String nick;
        private String img;//头像
        private int type;

        /**
         * All three values are set only here; Param has no getters or setters.
         */
        public Param(String nick, String img, int type) {
            this.nick = nick;
            this.img = img;
            this.type = type;
        }
    }

}
