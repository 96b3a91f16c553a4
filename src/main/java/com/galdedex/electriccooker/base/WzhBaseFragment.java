/*
 * Subclasses build their views in initView and load data in initData; onCreateView calls both
 * after it has set rootView and context.
 */
package com.galdedex.electriccooker.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Inflates getLayout() into rootView, then calls initView() and initData(). */
public abstract class WzhBaseFragment extends Fragment {

    protected View rootView;
    protected Context context;

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is null until onCreateView runs, so startPager works only after the view is
        // created.
        context = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayout(), container, false);
        initView();
        initData();
        return rootView;
    }

    public void startPager(Class<?> cls) {
        startActivity(new Intent(context, cls));
    }
}
