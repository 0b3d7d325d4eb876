/*
 * Wraps one boolean, result.is_fav. Because it is a primitive, it reads false rather than null
 * when never set.
 */
package com.jalvino.around.bean.response;

import java.io.Serializable;

public class CheckFavorResponse extends BaseResponseBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {

        private boolean is_fav;

        public boolean is_fav() {
            return is_fav;
        }
    }
}
