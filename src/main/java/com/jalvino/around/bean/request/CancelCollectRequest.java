/*
 * Request holding an access token in the inherited field and a nested Param with one favorite id
 * and its type.
 */
package com.jalvino.around.bean.request;

public class CancelCollectRequest extends BaseRequestBean {

    private Param param;

    public CancelCollectRequest(String accessToken, Param param) {
        this.accessToken = accessToken;
        this.param = param;
    }

    @Override
    public String toParams() {
        return null;
    }

    public static class Param{

        /**
         * Stored as favoriteIds, a single int, while the constructor and accessors call it favId;
         * both names refer to this one value.
         */
        private int favoriteIds;//收藏夹日志id
        private int type;//收藏日志类型
        public Param(int favId, int type) {
            this.favoriteIds = favId;
            this.type = type;
        }

        /**
         * Getter and setter let the id be read or changed after construction, as with type below.
         */
        public int getFavId() {
            return favoriteIds;
        }

        public void setFavId(int favId) {
            this.favoriteIds = favId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
