/*
 * Hosts a route-planning screen that keeps two fragments in one container: a form for picking
 * start and end points, and a map that draws a route. Start and end coordinates may arrive as
 * intent extras, and when both are present a directions request is sent at once. requestPath reads
 * the travel mode from the walk and drive checkboxes and sends an async HTTP request behind a
 * progress dialog. On success it hides the form and hands the first leg to the map. Back, from the
 * on-screen arrow or the hardware key, returns from the map to the form and closes the screen only
 * when the form is showing.
 */
package com.jalvino.around.view.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.jalvino.around.R;
import com.jalvino.around.bean.request.PathRequestBean;
import com.jalvino.around.bean.response.PathResponseBean;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.widget.customdialog.CustomProgressDialog;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;

public class PlanPathActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tags let addFragments find the fragments the fragment manager restored after a recreation,
     * instead of stacking new copies on top.
     */
    private static final String MAP_NAVIGATE_FRAGMENT_TAG = "MapNavigateFragment";
    private static final String PLAN_PATH_FRAGMENT_TAG = "PlaneNavigateFragment";
    /**
     * Sent as the mode parameter of the request; getMode picks one of these from the checkbox
     * state.
     */
    public static final String PATH_MODE_WALKING = "walking";
    public static final String PATH_MODE_DRIVING = "driving";

    private View walkButton;
    private View driveButton;
    private MapNavigateFragment mapNavigateFragment;
    private PlanPathNavigateFragment planPathFragment;
    private CheckBox walkCheck;
    private CheckBox driveCheck;
    private FragmentManager fm;
    private RelativeLayout fragmentWrapper;
    /**
     * Created on first use in showProgressDialog and reused for every later request.
     */
    private CustomProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either extra may be missing; both are passed on to the form fragment, which shows
        // whatever names it receives.
        PathResponseBean.Coordinate startPosition = (PathResponseBean.Coordinate) getIntent().getSerializableExtra("startPosition");
        PathResponseBean.Coordinate endPosition = (PathResponseBean.Coordinate) getIntent().getSerializableExtra("endPosition");
        setContentView(R.layout.activity_plan_path_layout);
        initViews();
        setListener();
        addFragments(startPosition,endPosition);
        // Only a complete pair triggers the first request; with one point or none, the user must
        // pick the rest on the form.
        if (startPosition != null && endPosition != null) {
            requestPath(startPosition,endPosition);
        }
    }

    private void initViews() {
        walkButton = findViewById(R.id.ll_walk);
        driveButton = findViewById(R.id.ll_drive);
        walkCheck = (CheckBox) findViewById(R.id.cb_walk);
        driveCheck = (CheckBox) findViewById(R.id.cb_drive);
        fragmentWrapper = (RelativeLayout) findViewById(R.id.rl_tab);

    }
    private void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        walkButton.setOnClickListener(this);
        driveButton.setOnClickListener(this);
    }

    private void addFragments(PathResponseBean.Coordinate startPosition, PathResponseBean.Coordinate endPosition) {
        fm = getSupportFragmentManager();
        // Arguments are attached only to a newly made form fragment; a restored one keeps the
        // Bundle it was created with.
        if (fm.findFragmentByTag(PLAN_PATH_FRAGMENT_TAG) == null) {
            planPathFragment = new PlanPathNavigateFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("startPosition",startPosition);
            bundle.putSerializable("endPosition",endPosition);
            planPathFragment.setArguments(bundle);
        } else {
            planPathFragment = (PlanPathNavigateFragment) fm.findFragmentByTag(PLAN_PATH_FRAGMENT_TAG);
        }

        if (fm.findFragmentByTag(MAP_NAVIGATE_FRAGMENT_TAG) == null) {
            mapNavigateFragment = new MapNavigateFragment();
        } else {
            mapNavigateFragment = (MapNavigateFragment) fm.findFragmentByTag(MAP_NAVIGATE_FRAGMENT_TAG);
        }

        // Fragments restored after a recreation are already added and keep their shown state.
        if (!planPathFragment.isAdded()) {
            // Both fragments go into the same container and the map is hidden, so the user sees
            // the form first.
            fm.beginTransaction().add(R.id.fragment_group, planPathFragment, PLAN_PATH_FRAGMENT_TAG)
                    .add(R.id.fragment_group, mapNavigateFragment, MAP_NAVIGATE_FRAGMENT_TAG)
                    .hide(mapNavigateFragment)
                    .commit();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Same rule as hardware back in onKeyDown: from the map it returns to the form,
                // and from the form it closes the screen.
                if (planPathFragment.isVisible()) {
                    finish();
                } else {
                    fm.beginTransaction().hide(mapNavigateFragment).show(planPathFragment).commit();
                }
                break;
            case R.id.ll_walk:
                // Tapping the mode that is already checked does nothing, so it sends no duplicate
                // request.
                if (!walkCheck.isChecked()) {
                    walkCheck.setChecked(true);
                    driveCheck.setChecked(false);
                    // A new route is requested only while the map is showing; on the form, the new
                    // mode takes effect at the next confirm.
                    if (mapNavigateFragment.isVisible()) {
                        requestPath(planPathFragment.getStartLocation(),planPathFragment.getEndLocation());
                    }

                }
                break;
            case R.id.ll_drive:
                if (!driveCheck.isChecked()) {
                    walkCheck.setChecked(false);
                    driveCheck.setChecked(true);
                    if (mapNavigateFragment.isVisible()) {
                        requestPath(planPathFragment.getStartLocation(),planPathFragment.getEndLocation());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called with the first leg of a successful response. Swaps to the map and draws that leg; a
     * screen the user has already left (destroyed) takes no answer, a stopped one still swaps.
     */
    public void showMapNavigateFragment(PathResponseBean.Leg leg) {
        if (fm.isDestroyed()) return;
        fm.beginTransaction().
                show(mapNavigateFragment).
                hide(planPathFragment).
                commitAllowingStateLoss();
        // The transaction above is only scheduled, so the leg is drawn on the fragment before the
        // swap actually runs.
        mapNavigateFragment.drawPath(leg);

    }

    /**
     * Returns from the map to the form without closing the screen.
     */
    public void showPlanPathFragment() {
        fm.beginTransaction()
                .show(planPathFragment)
                .hide(mapNavigateFragment)
                .commit();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The system handles back, which finishes the activity, only when the form is on
            // screen.
            if (planPathFragment.isVisible()) {
                return super.onKeyDown(keyCode, event);
            } else {
                fm.beginTransaction().hide(mapNavigateFragment).show(planPathFragment).commit();
                // Returning true consumes the key, so the activity stays open and only the
                // fragments swap.
                return true;
            }
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Falls back to driving when neither box is checked, for example before the user has tapped
     * either mode.
     */
    public String getMode() {
        if (walkCheck.isChecked()) return PATH_MODE_WALKING;
        if (driveCheck.isChecked()) return PATH_MODE_DRIVING;
        return PATH_MODE_DRIVING;
    }

    /**
     * Both coordinates must be non-null, because their getters are called at once to build the
     * parameters.
     */
    public void requestPath(PathResponseBean.Coordinate startLocation, PathResponseBean.Coordinate endLocation) {
        showProgressDialog();
        // Each point is sent as lat,lng text; a latitude of 39.9 and a longitude of 116.4 become
        // 39.9,116.4.
        PathRequestBean pathRequestBean = new PathRequestBean(startLocation.getLat() + "," + startLocation.getLng(),
                endLocation.getLat() + "," + endLocation.getLng(), getMode());
        JsonAbsRequest<PathResponseBean> request = new JsonAbsRequest<PathResponseBean>("http://routes.example/api/directions?"
                + pathRequestBean.toParams()) {
        };
        request.setHttpListener(new HttpListener<PathResponseBean>() {
            @Override
            public void onSuccess(PathResponseBean pathResponseBean, Response<PathResponseBean> response) {
                super.onSuccess(pathResponseBean, response);
                // Each callback (success, failure or cancel) dismisses the dialog, so it does not
                // stay up after the request ends.
                dismissProgressDialog();
                // A null body, a null result, missing points, no routes, or a first route without
                // legs all end in the same short toast.
                if (pathResponseBean == null) {
                    ToastUtil.showShortToast(PlanPathActivity.this,"没有可用的路径");
                } else {
                    if (pathResponseBean.getResult() == null) {
                        ToastUtil.showShortToast(PlanPathActivity.this,"没有可用的路径");
                        return;

                    }
                    PathResponseBean.AllPoints all_points = pathResponseBean.getResult().getAll_points();
                    if (all_points == null || all_points.getRoutes().isEmpty() || all_points.getRoutes().get(0).getLegs().isEmpty()) {
                        ToastUtil.showShortToast(PlanPathActivity.this,"没有可用的路径");
                    } else {
                        // Only the first leg of the first route is drawn; later routes and legs
                        // are ignored.
                        PathResponseBean.Leg leg = all_points.getRoutes().get(0).getLegs().get(0);
                        showMapNavigateFragment(leg);
                    }

                }
            }

            @Override
            public void onFailure(HttpException e, Response<PathResponseBean> response) {
                super.onFailure(e, response);
                dismissProgressDialog();
                // Reporting the error to the user is left to the shared exception handler.
                new CHttpExceptionHandler(PlanPathActivity.this).handleException(e);
            }

            @Override
            public void onCancel(PathResponseBean pathResponseBean, Response<PathResponseBean> response) {
                super.onCancel(pathResponseBean, response);
                dismissProgressDialog();
            }
        });

        LiteHttpUtils.getInstance().executeAsync(request);
    }

    private void showProgressDialog() {
        if (pd == null) {
            pd = new CustomProgressDialog(this);
            pd.setContentText(getResources().getString(R.string.loading));
            pd.setCanceledOnTouchOutside(false);
            // Back can cancel the dialog, but touches outside it cannot.
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);
        }

        pd.show();

    }

    private void dismissProgressDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screens are started through the activity, so their results arrive here and
        // are forwarded to the form, which matches its own request codes.
        planPathFragment.onActivityResult(requestCode,resultCode,data);
    }
}
