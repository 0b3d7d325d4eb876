package com.jalvino.around.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * google_data of the map search hints: the autocomplete predictions.
 */
public class HintGoogle implements Serializable {

    private List<GoogleHint> predictions;

    public List<GoogleHint> getPredictions() {
        return predictions;
    }
}
