/*
 * Carries the typed keyword of a hint search and turns it into a one-entry query string through
 * TextUtil.mapToString.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

/**
 * GET query of the scenic search hints.
 */
public class SearchHintsRequestBean extends BaseRequestBean {

    private String keyword;

    public SearchHintsRequestBean(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public String toParams() {
        HashMap<String, String> map = new HashMap<>();
        // The keyword goes in as given, null included.
        map.put("keyword", keyword);
        return TextUtil.mapToString(map);
    }
}
