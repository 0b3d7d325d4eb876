package com.jalvino.around.bean.request;

/**
 * POST body of the feedback call: {"platformType","accessToken","param":{"content","type"}},
 * type being the kind of feedback ("意见反馈", "景区错误反馈", "想要去哪玩").
 */
public class SuggestRequest extends BaseRequestBean {

    private Param param;

    public SuggestRequest(String accessToken, Param param) {
        this.accessToken = accessToken;
        this.param = param;
    }

    @Override
    public String toParams() {
        return null;
    }

    public static class Param {
        private String content;
        private String type;

        public Param(String content, String type) {
            this.content = content;
            this.type = type;
        }
    }
}
