/*
 * Shows the signed-in user's own comments in a swipeable list and lets each one be deleted from
 * its swipe menu. onCreate runs initView, then loadData, which fetches the list asynchronously and
 * fills the shared comments list that AppAdapter reads. A swipe-menu click calls deleteComment,
 * which posts the comment's id and removes that entity from comments once the server answers with
 * error code "1". Both requests carry the access token read during initView, and each row's name
 * and avatar come from the cached login info. Whenever the list ends up empty, mNothingRl is shown
 * and smListview hidden.
 */
package com.jalvino.around.view.mine;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.request.CommentListRequest;
import com.jalvino.around.bean.request.DeleteCommentRsquest;
import com.jalvino.around.bean.response.BaseResponseBean;
import com.jalvino.around.bean.response.CommentListResponse;
import com.jalvino.around.bean.response.CommentsEntity;
import com.jalvino.around.bean.response.LoginAccountInfo;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.manager.DisplayImageOptionManager;
import com.jalvino.around.manager.EncryptionManager;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.DisplayUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SharedPreferencesUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.widget.swipemenulistview.SwipeMenu;
import com.jalvino.around.widget.swipemenulistview.SwipeMenuCreator;
import com.jalvino.around.widget.swipemenulistview.SwipeMenuItem;
import com.jalvino.around.widget.swipemenulistview.SwipeMenuListView;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论
 */
public class MyCommentActivity extends AppCompatActivity implements View.OnClickListener {
    private SwipeMenuListView smListview;
    private TextView mTitle;
    private TextView mRightTv;
    private ImageView mBackIv;
    private Context mContext;
    private String mCommentListUrl;
    private String mDeleteUrl;
    /**
     * Pixel width of the delete button, computed once in initView from 70 via DisplayUtil.dip2px
     * and reused for every row's menu.
     */
    private int menuWidth;
    /**
     * Backing list shared by AppAdapter and both request callbacks; it is only changed by
     * clear/addAll in loadData and by remove in deleteComment.
     */
    private List<CommentsEntity> comments;
    /**
     * Read by getView for every row, so all rows show the same name and avatar.
     */
    private LoginAccountInfo info;
    private String accessToken;
    private DialogUtil mDialogUtil;
    /**
     * Empty-state view, toggled opposite to smListview.
     */
    private LinearLayout mNothingRl;
    private AppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        // initView must run first, because loadData uses mDialogUtil, accessToken and comments,
        // which are all set up there.
        initView();
        loadData();
    }

    private void initView() {
        mContext = this;
        mCommentListUrl = "https://api.travelguide.example/me/comment/list";
        mDeleteUrl = "https://api.travelguide.example/me/comment/delete/v2";
        menuWidth = DisplayUtil.dip2px(mContext, 70);
        mDialogUtil = new DialogUtil(mContext);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mBackIv = (ImageView) findViewById(R.id.iv_exit);
        mBackIv.setOnClickListener(this);
        mTitle.setText(R.string.my_comment);
        mRightTv = (TextView) findViewById(R.id.tv_right);
        comments = new ArrayList<>();

        /********************以下编辑item并显示*******************/
        adapter = new AppAdapter();
        smListview = (SwipeMenuListView) findViewById(R.id.sm_listview);
        mNothingRl = (LinearLayout) findViewById(R.id.rl_nothing);

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Each menu built by this creator holds a single delete item.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                // set item background
                deleteItem.setBackground(R.color.delete_bg);
                // set item width
                deleteItem.setWidth(menuWidth);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        smListview.setMenuCreator(creator);
        smListview.setSwipeDirection(1);
        smListview.setAdapter(adapter);
        // There is one menu item, so index is ignored; position goes straight to deleteComment,
        // which reads comments at that index, so it has to match the adapter's row order.
        smListview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                //删除
                deleteComment(position);
                return false;
            }
        });

        // User info and token are read once here and not refreshed while the screen stays open.
        info = SharedPreferencesUtil.getUserInfo();
        accessToken = EncryptionManager.getAccessToken(mContext);
    }

    /**
     * 删除评论
     */
    private void deleteComment(final int position) {
        // Captured before the request so the success callback removes this exact object; an
        // out-of-range position throws here, before any request is sent.
        final CommentsEntity entity = comments.get(position);
        // The empty anonymous body makes a subclass whose generic superclass names
        // BaseResponseBean, so the response type can be recovered at run time despite erasure.
        JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>(mDeleteUrl) {
        };
        request.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean baseResponseBean, Response<BaseResponseBean> response) {
                super.onSuccess(baseResponseBean, response);
                LogUtil.i("删除评论", baseResponseBean.toString());
                // Only the code "1" changes the list; any other code leaves the rows as they are
                // and shows the server's message.
                if (baseResponseBean.getErrorCode().equals("1")) {
                    // The comment itself is removed, not the row index captured when the menu was
                    // swiped, which an earlier delete's answer may have shifted.
                    comments.remove(entity);
                    adapter.notifyDataSetChanged();
                    // Removing the last comment switches to the empty-state view, just as an empty
                    // load does.
                    if (comments.size() == 0) {
                        mNothingRl.setVisibility(View.VISIBLE);
                        smListview.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.showShortToast(mContext, baseResponseBean.getErrorMsg());
                }

            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponseBean> response) {
                super.onFailure(e, response);
                // On a network failure the row stays in the list.
                new CHttpExceptionHandler(MyCommentActivity.this).handleException(e);
            }
        });

        // 发起请求
        DeleteCommentRsquest.Param param = new DeleteCommentRsquest.Param(""+entity.getCommentId());
        request.setHttpBody(new JsonBody(new DeleteCommentRsquest(accessToken, param)));
        LiteHttpUtils.getInstance().executeAsync(request);

    }

    /**
     * 获取我的评论列表
     */
    private void loadData() {
        // The dialog is shown before the request, and every branch of both callbacks below
        // dismisses it.
        mDialogUtil.show();
        CommentListRequest bean = new CommentListRequest(accessToken, "0");
        // Unlike the delete request, the body bean goes into the constructor and no method is set,
        // so the library's default is used.
        JsonAbsRequest<CommentListResponse> request = new JsonAbsRequest<CommentListResponse>(mCommentListUrl, bean) {
        };
        request.setHttpListener(new HttpListener<CommentListResponse>() {
            @Override
            public void onSuccess(CommentListResponse commentListResponse, Response<CommentListResponse> response) {
                super.onSuccess(commentListResponse, response);
                if (commentListResponse.getErrorCode().equals("1")) {
                    mDialogUtil.dismiss();
                    // A null result and an empty comment list both lead to the empty state; a
                    // non-empty answer replaces the whole list (clear, then addAll) rather than
                    // appending to it.
                    if (commentListResponse.getResult() != null && commentListResponse.getResult().getComments().size() > 0) {
                        // INVISIBLE hides the empty view but keeps its layout space, whereas the
                        // list is hidden with GONE elsewhere.
                        mNothingRl.setVisibility(View.INVISIBLE);
                        smListview.setVisibility(View.VISIBLE);
                        comments.clear();
                        comments.addAll(commentListResponse.getResult().getComments());
                        adapter.notifyDataSetChanged();
                    } else {
                        mNothingRl.setVisibility(View.VISIBLE);
                        smListview.setVisibility(View.GONE);

                    }

                } else {
                    mDialogUtil.dismiss();
                    ToastUtil.showShortToast(MyCommentActivity.this, commentListResponse.getErrorMsg());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<CommentListResponse> response) {
                super.onFailure(e, response);
                mDialogUtil.dismiss();
                new CHttpExceptionHandler(MyCommentActivity.this).handleException(e);
            }
        });

        // 发起请求
        LiteHttpUtils.getInstance().executeAsync(request);
    }

    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a null list, although initView always assigns one before the adapter
            // is set.
            return comments == null ? 0 : comments.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the comment, so code that needs the entity
            // must index comments directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 1. 复用convertView
            ViewHolder viewHolder;
            // The entity is looked up by position on each call, so comments must already hold the
            // updated contents before notifyDataSetChanged runs.
            CommentsEntity entity = comments.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // A row is inflated only when there is no recycled view; its child views are then
                // looked up once and stored in the tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_comment, null);
                viewHolder.headView = (ImageView) convertView.findViewById(R.id.iv_headview);
                viewHolder.commentTv = (TextView) convertView.findViewById(R.id.tv_comment);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.fromTv = (TextView) convertView.findViewById(R.id.tv_from);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 2. 绑定数据
            viewHolder.nameTv.setText(info.nickName);
            viewHolder.timeTv.setText(entity.getCreateTime());
            viewHolder.commentTv.setText(entity.getContent());
            // A null or empty name falls back to the fixed label in the else branch.
            if (entity.getName() != null && !entity.getName().equals("")) {
                viewHolder.fromTv.setText("来自：" + entity.getName());
            } else {
                viewHolder.fromTv.setText("来自：攻略");
            }

            // Circle display options round the avatar; a recycled row's ImageView is reused for
            // the new image.
            ImageLoader.getInstance().displayImage(info.thirdImg, viewHolder.headView, DisplayImageOptionManager.getCircleImageOptions());

            return convertView;
        }
    }

    /**
     * Holds a row's child views so that findViewById runs once per inflated row instead of on
     * every bind.
     */
    class ViewHolder {
        public TextView fromTv;
        public TextView timeTv;
        public TextView commentTv;
        public TextView nameTv;
        public ImageView headView;
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener; mRightTv is found in initView but
        // gets no click handler.
        switch (v.getId()) {
            case R.id.iv_exit:
                finish();
                break;
        }
    }
}
