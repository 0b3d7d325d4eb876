/*
 * Wraps a nested Params value of scenic id and type for a request; setParams can swap it after
 * construction.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

public class AudioCountRequestBean extends BaseRequestBean {

    private Params param;

    public AudioCountRequestBean(Params params) {
        this.param = params;
    }

    public void setParams(Params params) {
        this.param = params;
    }

    @Override
    public String toParams() {
        HashMap<String,String> params=new HashMap<>();
        return TextUtil.mapToString(params);
    }

    /**
     * Holds scenic id and type, set only through its constructor and exposed by no accessor.
     */
    public static class Params{

        private int scenicId;
        private int type;

        public Params(int scenicId, int type) {
            this.scenicId = scenicId;
            this.type = type;
        }
    }
}
