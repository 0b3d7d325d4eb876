/*
 * Shows the comments for one object and lets the user post a new one. onCreate reads the object id
 * and type from the intent, builds the views and list adapter, then fetches the comment list, and
 * a successful post fetches it again. Both network calls run asynchronously and share one progress
 * dialog, which is shown before each request and dismissed in every callback branch. Both treat an
 * error code of "1" as success. The adapter renders the shared comments list, which each fetch
 * replaces wholesale.
 */
package com.jalvino.around.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.request.AddCommentRequest;
import com.jalvino.around.bean.request.CommentListRequest;
import com.jalvino.around.bean.response.BaseResponseBean;
import com.jalvino.around.bean.response.CommentListResponse;
import com.jalvino.around.bean.response.CommentsEntity;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.manager.DisplayImageOptionManager;
import com.jalvino.around.manager.EncryptionManager;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.KeyBoardUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ToastUtil;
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
 * 二级页面，景点评论页面
 */
public class ScenicCommentActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Default for type when the intent carries no "type" extra; the type is sent to the server
	 * together with the object id.
	 */
	public static int SCENIC = 1;
	public static int SATRAGETY = 5;

	private ImageView mBackIv;
	private TextView mTitle;
	private EditText mInputEt;
	private TextView mSendTv;
	private ListView mListView;
	private List<CommentsEntity> comments;
	private ScenicCmmentAdapter adapter;
	private DialogUtil mDialogUtil;
	private String accessToken;
	
	private Context mContext;
	private String objId;//和type对应 
	private int type = SCENIC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenic_comments);
		// The object id is always read from the "scenicId" extra, whatever type is passed.
		objId = getIntent().getStringExtra("scenicId");
		type = getIntent().getIntExtra("type", SCENIC);

		// initView must run first, because loadData uses mDialogUtil and the adapter, both created
		// there.
		initView();
		loadData();
	}

	private void initView() {
		this.mContext = this;
		this.mDialogUtil = new DialogUtil(mContext);
		this.mTitle = (TextView) this.findViewById(R.id.tv_title);
		this.mBackIv = (ImageView) this.findViewById(R.id.iv_exit);
		this.mBackIv.setOnClickListener(this);
		this.mTitle.setText(R.string.comment);
		
		this.mInputEt = (EditText) this.findViewById(R.id.et_comment);
		this.mSendTv = (TextView) this.findViewById(R.id.tv_send);
		this.mSendTv.setOnClickListener(this);
		
		// The list is created before the adapter is attached, and the adapter reads it by
		// reference, so later clear and addAll calls only need notifyDataSetChanged.
		this.comments = new ArrayList<CommentsEntity>();
		this.adapter = new ScenicCmmentAdapter();
		this.mListView = (ListView) this.findViewById(R.id.lv_scenic_comment);
		this.mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_exit:
			this.finish();
			break;
		case R.id.tv_send:
			this.addComment();
			break;
		}
	}
	
	// 加载评论列表数据
	private void loadData(){

		String mCommentListUrl = "https://api.tourapp.example/me/comment/list";
		mDialogUtil.show();
		// The object id and type are sent as strings alongside the other fixed request fields.
		CommentListRequest bean = new CommentListRequest("", objId, "" + type, "50", "1");
		// The empty anonymous subclass records CommentListResponse as a type argument of the
		// class's generic superclass, where it can be read at runtime.
		JsonAbsRequest<CommentListResponse> request = new JsonAbsRequest<CommentListResponse>(
				mCommentListUrl, bean) {

		};
		request.setHttpListener(new HttpListener<CommentListResponse>() {
				@Override
				public void onSuccess(CommentListResponse commentListResponse,
						Response<CommentListResponse> response) {
					super.onSuccess(commentListResponse, response);
					LogUtil.i("评论列表",commentListResponse.toString());
					// Only an error code of "1" counts as success; any other code shows the
					// server's message as a toast and leaves the current list as it was.
					if (commentListResponse.getErrorCode().equals("1")) {
						mDialogUtil.dismiss();
						// Clearing before adding makes a reload replace the list, so the refresh
						// after a post does not duplicate entries.
						comments.clear();
						comments.addAll(commentListResponse.getResult().getComments());
						adapter.notifyDataSetChanged();
					} else {
						mDialogUtil.dismiss();
						ToastUtil.showShortToast(ScenicCommentActivity.this, commentListResponse.getErrorMsg());
					}
				}

				@Override
				public void onFailure(HttpException e,
									   Response<CommentListResponse> response) {
					super.onFailure(e, response);
					mDialogUtil.dismiss();
					// Network and parse failures go to the shared exception handler rather than a
					// plain toast.
					new CHttpExceptionHandler(ScenicCommentActivity.this)
							.handleException(e);
				}
		});
		LiteHttpUtils.getInstance().executeAsync(request);
	}
	
	// 发表评论
	private void addComment(){
		
		// The token is read on each send and placed in the JSON body alongside the comment.
		accessToken = EncryptionManager.getAccessToken(mContext);
		String content = mInputEt.getText().toString().trim();
		// Input is trimmed first, so whitespace-only text counts as empty and no request is made.
		if (content.equals("")) {
			ToastUtil.showShortToast(ScenicCommentActivity.this, R.string.please_enter_comment_content);
			return;
		}
		
		mDialogUtil.show();
		String addCommentUrl = "https://api.tourapp.example/me/comment/add/v2";
		// No body is given here; it is attached after the listener is set and must be in place
		// before executeAsync runs.
		JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>(addCommentUrl) {

		};

		request.setMethod(HttpMethods.Post).setHttpListener(
				new HttpListener<BaseResponseBean>() {
					@Override
					public void onSuccess(BaseResponseBean baseResponseBean,
							Response<BaseResponseBean> response) {
						super.onSuccess(baseResponseBean, response);
						mDialogUtil.dismiss();
						// On success the field is cleared and the keyboard hidden, then loadData
						// shows the dialog again and replaces the list with the server's copy.
						if (baseResponseBean.getErrorCode().equals("1")) {
							mInputEt.setText("");
							ToastUtil.showShortToast(ScenicCommentActivity.this, R.string.comment_success);
							
							//隐藏键盘
							KeyBoardUtil.hideSystemKeyBoard(mContext);
							//发表评论成功，刷新评论列表数据
							loadData();
						} else {
							ToastUtil.showShortToast(ScenicCommentActivity.this, baseResponseBean.getErrorMsg());
						}
					}
					@Override
					public void onFailure(HttpException e, Response<BaseResponseBean> response) {
						super.onFailure(e, response);
						mDialogUtil.dismiss();
						ToastUtil.showShortToast(ScenicCommentActivity.this, R.string.comment_failed);
					}
				});
		AddCommentRequest.Param param = new AddCommentRequest.Param(objId, content, type);
		request.setHttpBody(new JsonBody(new AddCommentRequest(accessToken, param)));
		LiteHttpUtils.getInstance().executeAsync(request);
	}
	
	class ScenicCmmentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return comments == null ? 0 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder reuse: a new row is inflated and its child views looked up once, and the
			// holder stored as the tag is reused when the ListView recycles the row.
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_scenic_comment, null);
				vh = new ViewHolder();
				vh.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
				vh.headView = (ImageView) convertView.findViewById(R.id.iv_headview);
				vh.commentContentTv = (TextView) convertView.findViewById(R.id.tv_comment);
				vh.timeTv = (TextView) convertView.findViewById(R.id.tv_comment_time);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			CommentsEntity commentEntity = comments.get(position);
			vh.nameTv.setText(commentEntity.getCommentUser());
			vh.timeTv.setText(commentEntity.getCreateTime());
			vh.commentContentTv.setText(commentEntity.getContent());
			// The avatar URL is loaded asynchronously into the row's image view with round display
			// options.
			ImageLoader.getInstance().displayImage(commentEntity.getUserImg(),
					vh.headView,
					DisplayImageOptionManager.getCircleImageOptions());

			return convertView;
		}
		
	}
	class ViewHolder{
		public TextView nameTv,faverNumTv,commentContentTv,timeTv;
		public ImageView headView;
	}
}
