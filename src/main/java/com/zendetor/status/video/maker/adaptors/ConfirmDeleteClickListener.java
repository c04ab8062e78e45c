package com.zendetor.status.video.maker.adaptors;

import android.app.Dialog;
import android.view.View;

import java.io.File;

public class ConfirmDeleteClickListener implements View.OnClickListener {
    public final DeleteClickListener deleteListener;
    public final Dialog dialog;

    public ConfirmDeleteClickListener(DeleteClickListener deleteListener, Dialog dialog) {
        this.deleteListener = deleteListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        File fdelete = new File(deleteListener.videoItem.getPath());
        // If the file is already gone or cannot be deleted, the list stays unchanged and the
        // dialog just closes; the row is removed only once delete() succeeds.
        if (fdelete.exists() && fdelete.delete()) {
            deleteListener.adaptor.arrayList.remove(deleteListener.position);
            deleteListener.adaptor.notifyItemRemoved(deleteListener.position);
            // Rebinds the rows after the removed one so they pick up new positions. Example:
            // deleting index 1 of 5 moves the old index 2 to 1.
            deleteListener.adaptor.notifyItemRangeChanged(deleteListener.position, deleteListener.adaptor.arrayList.size());
        }
        dialog.dismiss();
    }
}
