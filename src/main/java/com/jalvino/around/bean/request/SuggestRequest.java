package com.jalvino.around.bean.request;

/**
 * POST body of the feedback call: {"platformType","accessToken","param":{"content","type"}},
 * type being the kind of feedback ("意见反馈", "景区错误反馈", "想要去哪玩"); a scenic error report
 * adds the scenic's "scenicId".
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
        private Integer scenicId;

        public Param(String content, String type) {
            this.content = content;
            this.type = type;
        }

        public Param(String content, String type, int scenicId) {
            this(content, type);
            this.scenicId = scenicId;
        }
    }
}
