/*
 * Base for screens that carry a TopMenu: onCreateView inflates the layout that the subclass
 * returns from getLayoutId, finds its mainTopMenu view and hands it to setupTopMenu. onResume then
 * refreshes the menu and onPause closes its forms.
 */
package com.telbevio.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ui.TopMenu;

public abstract class TopMenuHolderFragment extends Fragment  {

	private TopMenu topMenu = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        topMenu = (TopMenu) view.findViewById(ResourceHelper.getResourceId(this.getActivity(), "id" , "mainTopMenu"));
        setupTopMenu(topMenu);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having set topMenu, which the Fragment lifecycle runs before
        // onResume.
        topMenu.updateMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(topMenu != null) {
            topMenu.hideForms();
        }
    }

    /**
     * Subclasses give the layout resource id, and that layout must contain a TopMenu with the id
     * name mainTopMenu.
     */
    protected abstract int getLayoutId();
    protected abstract void setupTopMenu(TopMenu topMenu);
}
