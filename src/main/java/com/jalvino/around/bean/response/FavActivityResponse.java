/*
 * Carries a response whose result is a list of ActivityEntity, stored and returned as given, null
 * included.
 */
package com.jalvino.around.bean.response;

import java.util.List;

public class FavActivityResponse extends BaseResponseBean {
    private List<ActivityEntity> result;

    public List<ActivityEntity> getResult() {
        return result;
    }

    public void setResult(List<ActivityEntity> result) {
        this.result = result;
    }

}
