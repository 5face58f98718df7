/*
 * Builds its content in code: a vertical layout with a progress bar above a list, shown as a
 * dropdown under an anchor view. Callers switch between spinner and list with showLoading and
 * dimissLoading, and fill the list with setData. Touches outside close it, and so does a click on
 * the root view, which is its click-to-dismiss view.
 */
package com.lorsadex.mobile.ui.weight.pop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lorsadex.mobile.model.HistoryAccountBean;

import java.util.List;

/**
 * The history accounts, in a list under the username field.
 */
public class ChituHistoryAccountPop extends BasePopupWindow {
    private ProgressBar loading;
    private ListView listView;

    public ChituHistoryAccountPop(Activity context, int width) {
        super(context, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The base constructor already made the window focusable; this adds closing on outside
        // touches.
        mPopupWindow.setOutsideTouchable(true);
    }

    @Override
    public View onCreatePopupView() {
        // Runs inside the base constructor. loading and listView have no initializers, so the
        // values set here survive the subclass's own field setup.
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        loading = new ProgressBar(getContext());
        listView = new ListView(getContext());
        root.addView(loading);
        root.addView(listView);
        return root;
    }

    @Override
    public View initAnimaView() {
        return null;
    }

    @Override
    public View getClickToDismissView() {
        // Non-null, so the base class leaves the intercept flag off.
        return getPopupWindowView();
    }

    @Override
    protected Animation initShowAnimation() {
        return null;
    }

    /**
     * Both views start visible, so call this or dimissLoading before the first show.
     */
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public void dimissLoading() {
        loading.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    public void setData(List<HistoryAccountBean.ItemsBean> datas) {
        // Each item is displayed by its toString() in the platform's one-line layout. Every call
        // replaces the adapter.
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, datas));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void showAsDropDown(View anchor) {
        mPopupWindow.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }
}
