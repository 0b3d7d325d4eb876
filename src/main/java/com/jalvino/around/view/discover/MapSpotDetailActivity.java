/*
 * Loads one place's details from the guide server by the id in the "placeId" extra and fills the
 * name, address and picture views. A progress dialog opens when the request starts and is closed
 * in onEnd after either outcome. A server error code becomes a toast, and HTTP failures go to
 * CHttpExceptionHandler.
 */
package com.jalvino.around.view.discover;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.MapSpotDetailResponse;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.manager.DisplayImageOptionManager;
import com.jalvino.around.utils.DialogUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.ToastUtil;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Details of one Google place picked on the map (extra "placeId"): name, picture and address.
 */
public class MapSpotDetailActivity extends AppCompatActivity {

    private ImageView mPicIv;
    private TextView mNameTv;
    private TextView mAddressTv;
    private DialogUtil mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_spot_detail);
        ((TextView) findViewById(R.id.tv_title)).setText("地点详情");
        findViewById(R.id.iv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPicIv = (ImageView) findViewById(R.id.iv_spot_pic);
        mNameTv = (TextView) findViewById(R.id.tv_spot_name);
        mAddressTv = (TextView) findViewById(R.id.tv_spot_address);
        mDialog = new DialogUtil(this);
        // A missing extra gives null, which the URL concatenation writes as the text "null".
        loadData(getIntent().getStringExtra("placeId"));
    }

    private void loadData(String placeId) {
        mDialog.show();
        String url = "http://api.guide.example/api/gmap/place/" + placeId;
        // The empty anonymous subclass records MapSpotDetailResponse as a type argument of its
        // generic superclass, where reflection can read it at run time.
        JsonAbsRequest<MapSpotDetailResponse> request = new JsonAbsRequest<MapSpotDetailResponse>(url) {
        };
        request.setHttpListener(new HttpListener<MapSpotDetailResponse>() {
            @Override
            public void onSuccess(MapSpotDetailResponse detailResponse, Response<MapSpotDetailResponse> response) {
                super.onSuccess(detailResponse, response);
                // errorCode "1" together with a non-null result is the only success case; anything
                // else shows the server's errorMsg.
                if ("1".equals(detailResponse.getErrorCode()) && detailResponse.getResult() != null) {
                    MapSpotDetailResponse.Result result = detailResponse.getResult();
                    mNameTv.setText(result.getName());
                    // The address is optional; without it the address view keeps its layout text.
                    if (result.getAddress() != null) {
                        mAddressTv.setText(result.getAddress().getVicinity());
                    }
                    // The picture loads asynchronously into the image view with the shared
                    // rectangle options.
                    ImageLoader.getInstance().displayImage(result.getPic_url(), mPicIv,
                            DisplayImageOptionManager.getRectangleImageOptions());
                } else {
                    ToastUtil.showShortToast(MapSpotDetailActivity.this, detailResponse.getErrorMsg());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<MapSpotDetailResponse> response) {
                super.onFailure(e, response);
                // A new handler bound to this activity deals with each HttpException.
                new CHttpExceptionHandler(MapSpotDetailActivity.this).handleException(e);
            }

            @Override
            public void onEnd(Response<MapSpotDetailResponse> response) {
                super.onEnd(response);
                mDialog.dismiss();
            }
        });
        // The request is queued asynchronously, so loadData returns before any view is filled.
        LiteHttpUtils.getInstance().executeAsync(request);
    }
}
