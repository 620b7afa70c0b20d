/*
 * A borderless dialog that offers cancel or retry after a video upload error. Each button first
 * notifies the optional IUploadVideoErrorListener and then dismisses the dialog. onCreateView
 * removes the title and makes the window background transparent, so only the inflated layout is
 * visible.
 */
package com.albeno.ar.frag;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mitazo.ar.R;

public class ShareUploadErrorDialogFragment extends DialogFragment implements View.OnClickListener {

    private IUploadVideoErrorListener listener;
    public ShareUploadErrorDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dlg_video_share_upload_error, container, false);
        // The no-title feature must be requested before the dialog's content is set, and
        // onCreateView runs before that happens.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) rootView.findViewById(R.id.tv_dlg_upload_video_error_cancel)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_dlg_upload_video_error_retry)).setOnClickListener(this);
        return rootView;
    }

    /**
     * The listener lives only in this field and is not saved in the arguments, so after recreation
     * the buttons just dismiss.
     */
    public void setUploadErrorListener(IUploadVideoErrorListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dlg_upload_video_error_cancel:
                if (listener != null) {
                    listener.onCancelUpload();
                }
                // Dismisses even after the host's state has been saved, instead of throwing.
                dismissAllowingStateLoss();
                break;
            case R.id.tv_dlg_upload_video_error_retry:
                if (listener != null) {
                    listener.onRetryUpload();
                }
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    public interface IUploadVideoErrorListener {
        void onCancelUpload();
        void onRetryUpload();
    }
}
