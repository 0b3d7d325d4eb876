/*
 * Weather answer; getResult().getWeathers() reaches the three-day forecast, and neither step makes
 * an empty default, so either can return null.
 */
package com.jalvino.around.bean.response;

import java.io.Serializable;

public class WeatherResponse extends BaseResponseBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {

        private WeathersEntity weathers;

        public WeathersEntity getWeathers() {
            return weathers;
        }
    }
}
