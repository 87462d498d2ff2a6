/*
 * Bottom dialog offering two ways to get a photo, from the camera or from the album, that reports
 * the choice through PhotoFromListener. It fills in the list, title area and bottom button
 * provided by BaseBottomDialogFragment: the title layout is hidden, the bottom button closes the
 * dialog, and the list holds the camera string first and the album string second. Each row's
 * position is turned into FROM_CAMERA or FROM_ALBUM before the dialog dismisses, and with no
 * listener set the dialog still closes.
 */
package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.com.teldadex.dz.R;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TakePhotoPopup extends BaseBottomDialogFragment {

    /**
     * Codes passed to onPhotoFrom; row 0 maps to FROM_CAMERA and row 1 maps to FROM_ALBUM.
     */
    public static final int FROM_CAMERA = 1;
    public static final int FROM_ALBUM = 2;

    private TakePhotoAdapter photoAdapter;

    private PhotoFromListener photoFromListener;

    /**
     * Attaches args as the fragment's arguments, but readArguments reads none of them.
     */
    public static TakePhotoPopup newInstance(Bundle args) {
        TakePhotoPopup edf = new TakePhotoPopup();
        edf.setArguments(args);
        return edf;
    }

    @Override
    public void readArguments(Bundle arguments) {

    }

    @Override
    public void initListeners() {

        // Row order matters because the click handler maps by position, so the camera string must
        // stay first.
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.take_photo_camera));
        list.add(getResources().getString(R.string.take_photo_album));

        contentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        contentRecycler.addItemDecoration(dividerItemDecoration);

        photoAdapter = new TakePhotoAdapter(getActivity(), list);

        contentRecycler.setAdapter(photoAdapter);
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

    public interface PhotoFromListener {
        void onPhotoFrom(int from);
    }

    private class TakePhotoAdapter extends SuperAdapter<String> {

        public TakePhotoAdapter(Context context, List<String> items) {
            super(context, items, R.layout.item_take_photo_oper);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int layoutPosition, String item) {

            LinearLayout llItem = (LinearLayout) holder.findView(R.id.ll_take_photo_item);

            TextView textView = (TextView) holder.findView(R.id.tv_take_photo_oper_name);
            textView.setText(item);

            llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // layoutPosition is captured when the row is bound; any position beyond 1
                    // falls through and neither notifies nor dismisses.
                    if (layoutPosition == 0) {
                        if (photoFromListener != null) {
                            photoFromListener.onPhotoFrom(FROM_CAMERA);
                        }

                        dismiss();
                    } else if (layoutPosition == 1) {
                        if (photoFromListener != null) {
                            photoFromListener.onPhotoFrom(FROM_ALBUM);
                        }

                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * The listener is optional; if none is set when a row is tapped, the dialog simply closes.
     */
    public void setPhotoFromListener(PhotoFromListener photoFromListener) {
        this.photoFromListener = photoFromListener;
    }
}
