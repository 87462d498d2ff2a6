/*
 * Bottom sheet offering two photo sources, camera and album, as a vertical list with dividers.
 * Tapping a row reports FROM_CAMERA or FROM_ALBUM to the listener set through setListener, then
 * closes the sheet. initViews hides the title and turns the bottom button into a close control.
 * initListeners builds the option list and its adapter. The mapping from row to source rests on
 * list position, so the order in which initListeners adds the strings must match the position
 * checks in OptionAdapter.
 */
package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.dz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择拍照 拍照 页面
 */

public class TakePhotoBottomDialogFragment extends BaseBottomDialogFragment {
    /**
     * Source codes passed to PhotoSourceListener.onPhotoFrom.
     */
    public static final int FROM_CAMERA = 1;//相机
    public static final int FROM_ALBUM = 2;//相册
    private OptionAdapter adapter;
    private PhotoSourceListener listener;

    /**
     * The arguments are attached as given; readArguments here reads none of them.
     */
    public static TakePhotoBottomDialogFragment newInstance(Bundle args) {

        TakePhotoBottomDialogFragment fragment = new TakePhotoBottomDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle arguments) {

    }

    @Override
    public void initViews() {
        topTitleLayout.setVisibility(View.GONE);
        bottomView.setText(getResources().getString(R.string.app_close));
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void initListeners() {
        // Position 0 is the camera option and position 1 is the album option; OptionAdapter relies
        // on this order.
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.take_photo_camera));
        options.add(getResources().getString(R.string.take_photo_album));

        contentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        DividerItemDecoration dividerItem = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        // This divider drawable replaces the default one between rows.
        dividerItem.setDrawable(getResources().getDrawable(R.drawable.divider));
        contentRecycler.addItemDecoration(dividerItem);

        adapter = new OptionAdapter(getActivity(), options);
        contentRecycler.setAdapter(adapter);
    }

    private class OptionAdapter extends org.byteam.superadapter.SuperAdapter<String> {
        public OptionAdapter(Context context, List<String> datas) {
            super(context, datas, R.layout.item_take_photo_oper);
        }

        @Override
        public void onBind(org.byteam.superadapter.SuperViewHolder holder, final int viewType, final int position, String mData) {
            LinearLayout takePhotoItemView = (LinearLayout) holder.findView(R.id.ll_take_photo_item);

            TextView tvOperName = (TextView) holder.findView(R.id.tv_take_photo_oper_name);
            tvOperName.setText(mData);

            takePhotoItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions other than 0 and 1 do nothing. With no listener set the sheet
                    // still closes, so the choice is lost.
                    if (position == 0){
                        if (TakePhotoBottomDialogFragment.this.listener != null){
                            TakePhotoBottomDialogFragment.this.listener.onPhotoFrom(FROM_CAMERA);
                        }
                        TakePhotoBottomDialogFragment.this.dismiss();
                    }else if (position == 1){
                        if (TakePhotoBottomDialogFragment.this.listener != null){
                            TakePhotoBottomDialogFragment.this.listener.onPhotoFrom(FROM_ALBUM);
                        }
                        TakePhotoBottomDialogFragment.this.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Must be set before the user taps an option for the choice to be delivered.
     */
    public void setListener(PhotoSourceListener listener) {
        this.listener = listener;
    }

    /**
     * Receives FROM_CAMERA or FROM_ALBUM.
     */
    public interface PhotoSourceListener{
        void onPhotoFrom(int from);
    }
}
