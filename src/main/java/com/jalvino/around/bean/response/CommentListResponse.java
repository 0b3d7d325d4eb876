package com.jalvino.around.bean.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentListResponse extends BaseResponseBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {

        private List<CommentsEntity> comments;

        /**
         * Never null: an absent list becomes an empty one kept on the bean.
         */
        public List<CommentsEntity> getComments() {
            if (comments == null) {
                comments = new ArrayList<>();
            }
            return comments;
        }
    }
}
