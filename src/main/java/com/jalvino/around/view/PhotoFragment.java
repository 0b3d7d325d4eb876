/*
 * Shows one picture full screen in a GestureImageView inside PhotoDetailActivity, which supplies
 * the image loader options. newInstance puts the PicBean in the arguments, and onCreate reads it
 * back along with the screen metrics. onCreateView then loads the image, and tapping the image
 * finishes the host activity.
 */
package com.jalvino.around.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.PicBean;
import com.jalvino.around.utils.ScreenUtil;
import com.jalvino.around.view.scenicdetails.PhotoDetailActivity;
import com.jalvino.around.widget.gustureimageview.GestureImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoFragment extends Fragment {
    public static final String PIC_BEAN_KEY = "pics";
    private DisplayMetrics mertrics;

    private PicBean picBean;

    /**
     * The bean goes in the arguments, which the framework keeps when it recreates the fragment.
     */
    public static PhotoFragment newInstance(PicBean picBean) {
        PhotoFragment pf = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PIC_BEAN_KEY, picBean);
        pf.setArguments(bundle);
        return pf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picBean = (PicBean) getArguments().getSerializable(PIC_BEAN_KEY);
        mertrics = ScreenUtil.getDisplayMetrics(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_details, null);
        GestureImageView gi = (GestureImageView) rootView.findViewById(R.id.gi_photo);


        if (picBean.getPic_url().startsWith("file://")) {
            ImageLoader.getInstance().displayImage(picBean.getPic_url(), gi,
                    ((PhotoDetailActivity) getActivity()).getOptions());
        } else {
            // Remote URLs get a query with width and height set to three quarters of the screen,
            // dividing first. For example, a 1080x1920 screen gives w/810 and h/1440.
            ImageLoader.getInstance().displayImage(picBean.getPic_url() + "?imageView2/0/w/" + mertrics.widthPixels / 4 * 3 + "/h/" + mertrics.heightPixels / 4 * 3 + "/interlace/1", gi,
                    ((PhotoDetailActivity) getActivity()).getOptions());
        }

        gi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return rootView;
    }
}
