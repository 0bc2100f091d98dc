/*
 * Full-screen page that shows a QR code image. The URL comes from the "qr_code_url" argument and
 * is handed to a PendingImageView when the view is built. The host's support action bar is hidden
 * while the page is started and shown again when it stops.
 */
package com.telbevio.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ui.PendingImageView;

public class QrCodeFragment extends Fragment {

    private String qrCodeUrl;
    private PendingImageView qrCodeImage;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Kept in a field because setArguments runs before the view exists; onCreateView later
        // passes it to the image view.
        qrCodeUrl = args.getString("qr_code_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        View view = inflater.inflate(ResourceHelper.getResourceId(activity, "layout", "qrcode_fragment"), container, false);
        qrCodeImage = (PendingImageView) view.findViewById(ResourceHelper.getResourceId(activity, "id", "qrcode_image"));
        qrCodeImage.setImgUrl(qrCodeUrl);

        return view;
    }

    @Override
    public void onStart() {
        // The host must be an ActionBarActivity or this cast throws ClassCastException; onStop
        // shows the bar again.
        super.onStart();
        ((ActionBarActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((ActionBarActivity) getActivity()).getSupportActionBar().show();
    }
}
