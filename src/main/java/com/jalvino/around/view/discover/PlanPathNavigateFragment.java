/*
 * Provides the form where the user chooses a start and an end point for a route. Each field opens
 * a search screen through the hosting activity, which forwards the result back. onActivityResult
 * then turns either kind of result into a Coordinate and shows its name. The exchange button
 * animates the two fields past each other and flips a flag, and the public getters read that flag
 * to return the points in swapped order, so the stored fields themselves are never swapped.
 * Confirm passes those points to PlanPathActivity.requestPath once both are set.
 */
package com.jalvino.around.view.discover;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.GoogleData;
import com.jalvino.around.bean.response.PathResponseBean;
import com.jalvino.around.bean.response.ScenicBean;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ToastUtil;

public class PlanPathNavigateFragment extends Fragment implements View.OnClickListener {
    /**
     * Used both as the activity request code and as the from extra, so the search screen and
     * onActivityResult can tell which field is being filled.
     */
    public static final int START_REQUEST_CODE = 0x1000;
    public static final int END_REQUEST_CODE = 0x1001;
    private View rootView;
    private EditText startPoint;
    private EditText endPoint;
    private View exchange;
    private View confirm;
    /**
     * True while the fields are shown swapped; it decides which stored point each getter returns.
     */
    private Boolean isExchanged = false;
    private PathResponseBean.Coordinate startLocation;
    private PathResponseBean.Coordinate endLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In the shown code, PlanPathActivity sets these arguments whenever it creates this
        // fragment; either value is null if the intent lacked it.
        startLocation = (PathResponseBean.Coordinate) getArguments().getSerializable("startPosition");
        endLocation = (PathResponseBean.Coordinate) getArguments().getSerializable("endPosition");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_plan_path_layout, null);
        startPoint = (EditText) rootView.findViewById(R.id.et_start_point);
        endPoint = (EditText) rootView.findViewById(R.id.et_end_point);
        exchange = rootView.findViewById(R.id.iv_exchange_location);
        confirm = rootView.findViewById(R.id.tv_confirm);
        startPoint.setOnClickListener(this);
        endPoint.setOnClickListener(this);
        exchange.setOnClickListener(this);
        confirm.setOnClickListener(this);

        // Only known points fill the fields; a missing one leaves its field empty for the user to
        // pick.
        if (startLocation != null ) {
            startPoint.setText(startLocation.getName());
        }
        if (endLocation != null) {
            endPoint.setText(endLocation.getName());
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_start_point:
                Intent startIntent = new Intent(getActivity(), MapSearchActivity.class);
                startIntent.putExtra("from",START_REQUEST_CODE);
                startIntent.putExtra("mylocation",startLocation);
                // Started from the activity rather than the fragment, so the result comes back
                // through PlanPathActivity.onActivityResult.
                getActivity().startActivityForResult(startIntent,START_REQUEST_CODE);
                break;
            case R.id.et_end_point:
                Intent endIntent = new Intent(getActivity(), MapSearchActivity.class);
                endIntent.putExtra("from",END_REQUEST_CODE);
                endIntent.putExtra("mylocation",startLocation);
                getActivity().startActivityForResult(endIntent,END_REQUEST_CODE);
                break;
            case R.id.iv_exchange_location:
                // A second tap animates both fields back to their laid-out places by setting their
                // translation to zero.
                if (isExchanged) {
                    isExchanged = false;
                    ObjectAnimator.ofFloat(startPoint, "TranslationY",0).setDuration(1000).start();
                    ObjectAnimator.ofFloat(endPoint, "TranslationY",0).setDuration(1000).start();
                } else {
                    isExchanged = true;
                    // Distance between the tops of the two fields: tops of 40 and 160 give 120, so
                    // the start field moves down 120 and the end field up 120, trading places over
                    // one second.
                    int distance = endPoint.getTop() - startPoint.getTop();
                    LogUtil.i("henry","duration:" + distance);
                    ObjectAnimator.ofFloat(startPoint, "TranslationY",distance).setDuration(1000).start();
                    ObjectAnimator.ofFloat(endPoint, "TranslationY",-distance).setDuration(1000).start();
                }
                break;
            case R.id.tv_confirm:
                // The swap does not change which stored fields are null, so checking them directly
                // is enough before asking the activity for a route.
                if (startLocation == null || endLocation == null) {
                    ToastUtil.showShortToast(getActivity(),"必须有一个起点和一个终点");
                } else{
                    ((PlanPathActivity)getActivity()).requestPath(getStartLocation(),getEndLocation());
                }
                break;
            default:
                break;
        }
    }

    /**
     * With isExchanged set, the point stored as the end is reported as the start, matching the
     * swapped fields on screen.
     */
    public PathResponseBean.Coordinate getStartLocation() {
        return isExchanged ? endLocation : startLocation;
    }

    public PathResponseBean.Coordinate getEndLocation() {
        return isExchanged ? startLocation : endLocation;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code can receive either of two result kinds; any other result code leaves
        // the point unchanged.
        if (requestCode == START_REQUEST_CODE) {
              if (resultCode == MapSearchActivity.GOOGLEDATA) {
                  // A GoogleData result nests its coordinates under getLocation, while a
                  // ScenicBean holds its lat and lng directly.
                  GoogleData googleData = (GoogleData) data.getSerializableExtra("googleData");
                  startPoint.setText(googleData.getName());
                  // A fresh Coordinate replaces the old one, so its name and position both come
                  // from the same pick.
                  startLocation = new PathResponseBean.Coordinate();
                  startLocation.setName(googleData.getName());
                  startLocation.setLat(googleData.getLocation().getLat());
                  startLocation.setLng(googleData.getLocation().getLng());
              }
            if (resultCode == MapSearchActivity.SANMAODATA) {
                ScenicBean bean = (ScenicBean) data.getSerializableExtra("scenicBean");
                startPoint.setText(bean.getName());
                startLocation = new PathResponseBean.Coordinate();
                startLocation.setName(bean.getName());
                startLocation.setLat(bean.getLat());
                startLocation.setLng(bean.getLng());
            }

        } else if (requestCode == END_REQUEST_CODE) {
            if (resultCode == MapSearchActivity.GOOGLEDATA) {
                GoogleData googleData = (GoogleData) data.getSerializableExtra("googleData");
                endPoint.setText(googleData.getName());
                endLocation = new PathResponseBean.Coordinate();
                endLocation.setName(googleData.getName());
                endLocation.setLat(googleData.getLocation().getLat());
                endLocation.setLng(googleData.getLocation().getLng());
            }
            if (resultCode == MapSearchActivity.SANMAODATA) {
                ScenicBean bean = (ScenicBean) data.getSerializableExtra("scenicBean");
                endPoint.setText(bean.getName());
                endLocation = new PathResponseBean.Coordinate();
                endLocation.setName(bean.getName());
                endLocation.setLat(bean.getLat());
                endLocation.setLng(bean.getLng());
            }
        }
    }
}
