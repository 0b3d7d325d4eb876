package com.jalvino.around.bean.response;

import java.util.ArrayList;
import java.util.List;

public class ViableCountryBean extends BaseResponseBean {

    private List<SingleCountryBean> result;

    /**
     * Never null: an absent list becomes an empty one kept on the bean.
     */
    public List<SingleCountryBean> getResult() {
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }
}
