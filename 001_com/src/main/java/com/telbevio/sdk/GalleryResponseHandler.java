package com.telbevio.sdk;

import com.telbevio.sdk.fragment.ZeeGalleryFragment;

/**
 * The gallery's banners came: the gallery shows them at its size.
 */
public final class GalleryResponseHandler implements ProfileCallback {
    private final ZeeGalleryFragment fragment;

    public GalleryResponseHandler(final ZeeGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final BaseResponse response) {
        ZeeGalleryFragment.updateItems(fragment, ((PagedItemsResponse) response).getItems(),
                ZeeGalleryFragment.getGalleryWidth(fragment), ZeeGalleryFragment.getItemHeight(fragment));
    }

    @Override
    public void onFailure(final BaseResponse response) {
    }
}
