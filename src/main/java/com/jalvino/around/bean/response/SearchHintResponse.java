/*
 * Search hint answer; the hints are read through the public result field.
 */
package com.jalvino.around.bean.response;

import java.util.List;

public class SearchHintResponse extends BaseResponseBean {

    public List<ResponseHint> result;
}
