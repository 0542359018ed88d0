package com.pritatix.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): a dialog whose content is a
 * layout named at construction. When created it inflates the layout and hands the view to the
 * sub-view listener; back press and cancel go to the Listener.
 */
public class BaseCommonLongPanelDialog extends Dialog {

    /**
     * Wires the inflated content view.
     */
    public interface IOnCreateSubViewListener {
        void setSubViewAction(View view, int orientation);
    }

    /**
     * Back press and cancel.
     */
    public interface Listener {
        void onBack();

        void onClose();
    }

    private String mLayoutName;
    private boolean mCancelable = true;
    private IOnCreateSubViewListener mSubViewListener;
    private Listener mListener;

    public BaseCommonLongPanelDialog(Context context) {
        super(context);
    }

    /**
     * Names the layout to inflate in onCreate; cancelable is applied then (setCancelable).
     */
    public void setContentView(String layoutName, boolean cancelable) {
        mLayoutName = layoutName;
        mCancelable = cancelable;
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener listener) {
        mSubViewListener = listener;
    }

    /**
     * listener.onBack() on back press, listener.onClose() when the dialog is cancelled.
     */
    public void setListener(final Listener listener) {
        mListener = listener;
        setOnCancelListener(listener == null ? null : new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onClose();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(mCancelable);
        setCanceledOnTouchOutside(false);
        int layoutId = ResUtil.getResId(getContext(), "layout", mLayoutName);
        if (layoutId == 0) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "no layout named " + mLayoutName);
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        setContentView(view);
        if (mSubViewListener != null) {
            mSubViewListener.setSubViewAction(view, getContext().getResources().getConfiguration().orientation);
        }
    }

    @Override
    public void onBackPressed() {
        if (mListener != null) {
            mListener.onBack();
        } else {
            super.onBackPressed();
        }
    }
}
