/*
 * Holds the adapter, item and bound position that ConfirmDeleteClickListener reads later to delete
 * the file and remove the row. Each click builds a new dialog, fills the shared dialog_delete
 * layout with delete-specific icon and text, and wires the close icon to dismiss it and the OK
 * card to ConfirmDeleteClickListener.
 */
package com.zendetor.status.video.maker.adaptors;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.models.VideoItem;

// Shows a confirmation dialog before a video is deleted.
public class DeleteClickListener implements View.OnClickListener {
    /**
     * Public so ConfirmDeleteClickListener can reach the adapter's context, list and notify
     * methods.
     */
    public final MyVideoAdaptor adaptor;
    public final VideoItem videoItem;
    /**
     * Adapter position captured at bind time; ConfirmDeleteClickListener removes this index from
     * the list.
     */
    public final int position;

    public DeleteClickListener(MyVideoAdaptor adaptor, VideoItem videoItem, int position) {
        this.adaptor = adaptor;
        this.videoItem = videoItem;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        final Dialog dialog = new Dialog(adaptor.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close it; only the close icon or the confirm
        // listener dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_delete);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView iv_close = dialog.findViewById(R.id.iv_close);
        ImageView iv_icon = dialog.findViewById(R.id.iv_icon);
        TextView tv_successful = dialog.findViewById(R.id.tv_successful);
        TextView tv_discription = dialog.findViewById(R.id.tv_discription);
        TextView tv_ok = dialog.findViewById(R.id.tv_ok);

        // The layout's title, description and button views are generic; these lines turn them into
        // a delete prompt.
        iv_icon.setImageResource(R.drawable.ic_delete_dialog);
        tv_successful.setText("Are You Sure Want To Delete?");
        tv_discription.setText("Deleting this cannot be undone.");
        tv_ok.setText("Delete");

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        CardView cv_ok = dialog.findViewById(R.id.cv_ok);
        cv_ok.setOnClickListener(new ConfirmDeleteClickListener(this, dialog));
        dialog.show();
    }

}
