/*
 * Shows a list of strings in a dialog and reports taps to a listener. The public constructor
 * stores the items, context and listener, and onCreate builds the list adapter from them when the
 * dialog is first shown. A tap passes the tapped string and its position to the listener but
 * leaves the dialog open. Only the close image, through cancel(), or the back key closes it.
 */
package cn.com.teldadex.dz.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.teldadex.dz.R;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

public final class NoticeListDialog extends Dialog {

    /**
     * Replaced in the constructor by the caller's list, which the adapter and the click handler
     * then read directly.
     */
    private List<String> items = new ArrayList<>();
    private Context context;
    private NoticeListDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_notice_list);
        ImageView cancleImg = (ImageView) findViewById(R.id.dialog_notice_list_cancle);
        cancleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() fires any cancel listener before dismissing.
                cancel();
            }
        });
        ListView listView = (ListView) findViewById(R.id.dialog_notice_list_listview);
        listView.setAdapter(new NoticeListAdapter(context,items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if(null!=listener){
                    // The position indexes the same list the adapter shows; for example, tapping
                    // the third row reports items.get(2) with index 2.
                    listener.onItemSelected(items.get(position),position);
                }
            }
        });

    }


    class NoticeListAdapter extends SuperAdapter<String>{

        NoticeListAdapter(Context context, List<String> items) {
            super(context, items, R.layout.item_dialog_notice_list);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, String item) {
            holder.setText2(R.id.item_dialog_notice_list_tv,item);
        }
    }



    private OnItemSelectListener listener;

    public NoticeListDialog(Context context, List<String> items, OnItemSelectListener listener) {
        this(context, R.style.ProgressDialog);
        this.items = items;
        this.context = context;
        this.listener = listener;
        // Outside taps never close this dialog.
        setCanceledOnTouchOutside(false);
    }

    public interface OnItemSelectListener {
        void onItemSelected(String selectedItem,int index);
    }
}
