/*
 * Shows one coupon in the single_reward layout, under a top menu set to personal mode. When it is
 * started with a coupon id, it shows a loading dialog and sends a CuponRequest over the EventBus
 * with a SingleRewardCallback that holds the fragment, its activity and the dialog. The validity
 * text is drawn through a Handler: each what-10 message calls DateFormatter.formatValidity with
 * the stored BirthDate request. setRequest and getHandler let outside code supply that request and
 * post those messages, and onStop removes any still pending. Tapping the QR code swaps in a
 * QrCodeFragment on the back stack.
 */
package com.telbevio.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.SingleRewardCallback;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.BirthDate;
import com.telbevio.sdk.ImageSize;
import com.telbevio.sdk.CuponRequest;
import com.telbevio.sdk.OnQrCodeClickListener;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuMode;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.DateFormatter;
import com.telbevio.sdk.ui.CuponF;
import com.telbevio.sdk.ui.TopMenu;

public class SingleRewardFragment extends TopMenuHolderFragment implements Handler.Callback, OnQrCodeClickListener {

    /**
     * -1 means no coupon, and onStart then sends no request.
     */
    private int cuponId = -1;
    /**
     * Built with this fragment as its Callback, so messages go to handleMessage on the looper of
     * the thread that created the fragment.
     */
    private Handler handler = new Handler(this);
    private CuponF cuponView;
    private BirthDate request;

    @Override
    public final void onQrCodeClick(String url) {
        QrCodeFragment fragment = new QrCodeFragment();
        Bundle args = new Bundle();
        args.putString("qr_code_url", url);
        fragment.setArguments(args);

        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The target container is looked up by the id name "content" in the activity;
        // addToBackStack lets Back return to the coupon.
        transaction.replace(ResourceHelper.findResourceId(getActivity(), "id", "content"), fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if(args != null) {
            // A missing key leaves cuponId at -1, and so do null arguments.
            cuponId = args.getInt("cupon_id", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        cuponView = (CuponF) view.findViewById(ResourceHelper.getResourceId(activity, "id", "singleRewardCupon"));
        cuponView.setOnQrCodeClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(cuponId != -1) {
            Context activity = this.getActivity();
            // Image size is the screen in pixels, while the coupon size comes from the CuponF
            // view, so onCreateView must already have run; the Fragment lifecycle calls it before
            // onStart.
            final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            final Dialog dialog = LoadingDialog.create(activity);
            dialog.show();

            CuponRequest request = new CuponRequest(cuponId);
            request.setImageSize(new ImageSize(dm.widthPixels, dm.heightPixels));
            request.setCuponSize(cuponView.getImageSize());
            request.setCallback(new SingleRewardCallback(this, activity, dialog));
            EventBus.getInstance().send(request);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing null removes every pending message and callback, so no what-10 refresh runs
        // after the fragment stops.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected final int getLayoutId() {
        return ResourceHelper.getResourceId(getActivity(), "layout", "single_reward");
    }

    @Override
    protected final void setupTopMenu(TopMenu topMenu) {
        topMenu.setMenuType(LoginState.NON_LOGINED, MenuMode.PERSONAL);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case 10:
                // A fresh what-10 message aimed at this handler is given to the formatter on each
                // pass; it is a separate instance from msg, which the looper recycles after
                // dispatch.
                Message message = Message.obtain(handler, 10);
                // Without a request the validity text is set to an empty string.
                String dateStr = request != null ? DateFormatter.formatValidity(getActivity(), request, message) : "";
                cuponView.setValid(dateStr);
                break;
        }
        // Returning true marks every message as handled, including any other what values, which
        // are ignored.
        return true;
    }

    public static CuponF getCuponView(SingleRewardFragment fragment) {
        return fragment.cuponView;
    }

    public static void setRequest(SingleRewardFragment fragment, BirthDate request) {
        fragment.request = request;
    }

    public static Handler getHandler(SingleRewardFragment fragment) {
        return fragment.handler;
    }
}
