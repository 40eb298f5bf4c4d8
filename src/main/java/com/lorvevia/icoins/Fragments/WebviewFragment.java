/*
 * Shows a full-screen WebView with the terms page or the privacy page, chosen by the type
 * argument, plus an optional back icon that pops the fragment. Setup runs in onViewCreated through
 * InitView, which configures the WebView, shows or hides the back icon according to isBackShow,
 * loads the page and sets the app bar title only when the host is HomeActivity.
 */
package com.lorvevia.icoins.Fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.icoins.R;
import com.lorvevia.icoins.Constants.Global;
import com.lorvevia.icoins.HomeActivity;

public class WebviewFragment extends BaseFragment implements View.OnClickListener {
    ImageView ivBack;
    WebView wvContent;

    public WebviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InitView(view);
    }

    @Override
    public void onClick(View view) {
        // Only ivBack is registered with this listener, so any click that reaches it means back.
        PopFragment();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void InitView(View view) {
        ivBack = view.findViewById(R.id.ivBack);
        wvContent = view.findViewById(R.id.wvContent);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The height is set to the display height in pixels through the existing layout params,
        // before any page loads.
        wvContent.getLayoutParams().height = displayMetrics.heightPixels;
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.getSettings().setLoadWithOverviewMode(true);
        wvContent.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wvContent.setVerticalScrollBarEnabled(true);
        wvContent.setHorizontalScrollBarEnabled(true);
        wvContent.setScrollbarFadingEnabled(true);
        wvContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        wvContent.getSettings().setAllowFileAccess(true);
        wvContent.getSettings().setDomStorageEnabled(true);
        wvContent.getSettings().setAllowUniversalAccessFromFileURLs(true);
        wvContent.getSettings().setAllowFileAccessFromFileURLs(true);
        wvContent.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden, and text zoom is
        // pinned at 100 percent.
        wvContent.getSettings().setSupportZoom(true);
        wvContent.getSettings().setDisplayZoomControls(false);
        wvContent.getSettings().setTextZoom(100);
        wvContent.getSettings().setBuiltInZoomControls(true);
        wvContent.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A wide viewport together with overview mode lays the page out at its own viewport width
        // and zooms out so it fits the screen.
        wvContent.getSettings().setUseWideViewPort(true);
        wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Every load goes to the network instead of the cache.
        wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Uses a hardware layer on KitKat and later and a software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wvContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wvContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The arguments bundle must be set, with isBackShow here and type below.
        if (getArguments().getBoolean("isBackShow")) {
            ivBack.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.GONE);
        }

        // Any type other than these two loads no page and leaves the title unchanged.
        if (getArguments().getInt("type") == Global.WebviewType.TermsAndService.getValue()) {
            wvContent.loadUrl("https://portal.example/mobile_tos");
            if (getActivity() instanceof HomeActivity)
                HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.terms), true);
        } else if (getArguments().getInt("type") == Global.WebviewType.PrivacyPolicy.getValue()) {
            wvContent.loadUrl("https://portal.example/mobile_privacy");
            if (getActivity() instanceof HomeActivity)
                HomeActivity.SetAppBar(homeactivity.getResources().getString(R.string.privacyPolicy), true);
        }

        ivBack.setOnClickListener(this);
    }
}
