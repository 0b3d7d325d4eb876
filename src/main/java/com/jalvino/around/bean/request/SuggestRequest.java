package com.jalvino.around.bean.request;

/**
 * POST body of the feedback call: {"platformType","accessToken","param":{"content","type","contact"}},
 * type being the kind of feedback ("意见反馈", "景区错误反馈", "想要去哪玩"), contact how to reach the sender
 * (the suggestion screen's phone or e-mail, else the uid; absent in the other forms); a scenic error
 * report adds the scenic's "scenicId".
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
        private String contact;
        private Integer scenicId;

        public Param(String content, String type) {
            this.content = content;
            this.type = type;
        }

        public Param(String content, String type, String contact) {
            this(content, type);
            this.contact = contact;
        }

        public Param(String content, String type, int scenicId) {
            this(content, type);
            this.scenicId = scenicId;
        }
    }
}
