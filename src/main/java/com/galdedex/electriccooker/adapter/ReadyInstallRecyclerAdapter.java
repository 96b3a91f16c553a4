/*
 * Lists BowProgramsInfo entries as name rows built from item_programs_install, the same layout
 * PhoneRecipesRecyclerAdapter uses. Each bind picks getEnProgramsName or getProgramsName depending
 * on the "english" flag stored through WzhSpUtil. Data arrives through notifyAdapterData, and taps
 * on a name go to the optional OnRecyclerItemClickListener with the row's adapter position.
 */
package com.galdedex.electriccooker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.domain.BowProgramsInfo;
import com.galdedex.electriccooker.utils.WzhSpUtil;

import java.util.ArrayList;
import java.util.List;

public class ReadyInstallRecyclerAdapter extends RecyclerView.Adapter  {
    private List<BowProgramsInfo> mLists;
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener;

    public ReadyInstallRecyclerAdapter() {
        // Empty until notifyAdapterData is called, which keeps getItemCount at 0 rather than
        // failing.
        mLists=new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed so the row gets its layout params; attachToRoot is false because
        // RecyclerView adds the view itself.
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_programs_install,viewGroup,false);
        return new ReadyInstallViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((ReadyInstallViewHolder)viewHolder).setItemData(i);
    }

    @Override
    public int getItemCount() {
        return mLists.size()==0?0:mLists.size();
    }

    public void notifyAdapterData(List<BowProgramsInfo> lists)
    {
        // Keeps the caller's list itself, not a copy, and does not notify; later edits the caller
        // makes to that list are seen on the next bind.
        mLists=lists;
    }

    private class ReadyInstallViewHolder extends RecyclerView.ViewHolder{
        private TextView mTv_programs_name;

        public ReadyInstallViewHolder(View itemView) {
            super(itemView);
            mTv_programs_name = (TextView) itemView.findViewById(R.id.tv_programs_name);

        }

        public void setItemData(final int i) {
            boolean isEnglish= WzhSpUtil.getSp().getBoolean("english",false);
            // An index outside the current list throws IndexOutOfBoundsException here.
            BowProgramsInfo info= mLists.get(i);
            if (isEnglish)
            {
                mTv_programs_name.setText(info.getEnProgramsName());
            }else {
                mTv_programs_name.setText(info.getProgramsName());
            }
            mTv_programs_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //监听item
                    if (mOnRecyclerItemClickListener!=null){
                        // With no listener set, the tap does nothing; the position may be
                        // NO_POSITION (-1) if the adapter is mid-update.
                        mOnRecyclerItemClickListener.onItemClick(v,getAdapterPosition());
                    }
                }
            });
        }

    }
    /**
     * 设置item的监听事件的接口
     */
    public interface OnRecyclerItemClickListener{

        /**
         * 接口中的点击每一项的实现方法，参数自己定义
         * @param view 点击的item的视图
         * @param position 点击的item的位置
         */
        public void onItemClick(View view, int position);

    }

    /**
     * 需要外部访问，所以需要设置set方法，方便调用
     * @param onRecyclerItemClickListener
     */
    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        // The field is read on each click, so the listener can be set, or cleared with null, after
        // rows are bound.
        this.mOnRecyclerItemClickListener = onRecyclerItemClickListener;
    }


}
