/*
 * A modal dialog with a content line, three title lines and up to two buttons, configured through
 * chained setters and built when it is first shown. onCreate inflates dialog_commom, and initView
 * copies the stored strings into the views, showing each button only if it was given a label. A
 * button click is reported to the OnCloseListener as confirm true or false. The cancel button
 * always dismisses the dialog, while the submit button leaves dismissing to the listener.
 */
package com.fenrelia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenrelia.kuyousdk.R;

public class CommomDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * These strings are only held here until initView copies them into the views, so they must be
     * set before the first show().
     */
    private String content;
    private String title;
    private String titles1;
    private String titles2;
    private OnCloseListener listener;
    private String positiveName;
    private String negativeName;
    /**
     * The view references stay null until onCreate runs initView.
     */
    private TextView submitTxt;
    private TextView cancelTxt;
    private TextView contentTxt;
    private TextView titleTxt;
    private TextView titleTxts1;
    private TextView titleTxts2;
    private View lineView;


    /**
     * Constructors without a themeResId use R.style.dialog.
     */
    public CommomDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
    }

    public CommomDialog(Context context, String content) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.content = content;
    }

    public CommomDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    public CommomDialog(Context context, String content, OnCloseListener listener) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    /**
     * This constructor uses the base cancelable constructor, so no theme resource is passed.
     */
    protected CommomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    /**
     * All setters return this for chaining. This overloads rather than overrides
     * Dialog.setTitle(CharSequence), so a String argument lands in this field and never reaches
     * the window title.
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommomDialog setTitleS1(String titles1){
        this.titles1 = titles1;
        return this;
    }

    public CommomDialog setTitleS2(String titles2){
        this.titles2 = titles2;
        return this;
    }

    public CommomDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CommomDialog setListener(OnCloseListener listener) {
        this.listener = listener;
        return this;
    }

    public CommomDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommomDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        // A touch outside the dialog does not close it; the back key still can, because the dialog
        // keeps Dialog's default cancelable setting.
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * Both buttons and the divider start hidden and appear only for a non-empty label. The divider
     * follows the negative button, so a single positive button shows no separator. Empty titles
     * keep whatever text the layout defines.
     */
    private void initView(){
        contentTxt = findViewById(R.id.content);
        titleTxt = findViewById(R.id.title);
        titleTxts1 = findViewById(R.id.titles1);
        titleTxts2 = findViewById(R.id.titles2);
        submitTxt = findViewById(R.id.submits);
        submitTxt.setOnClickListener(this);
        submitTxt.setVisibility(View.GONE);
        cancelTxt = findViewById(R.id.cancels);
        cancelTxt.setOnClickListener(this);
        cancelTxt.setVisibility(View.GONE);
        lineView = findViewById(R.id.lineView);
        lineView.setVisibility(View.GONE);

        // The content is set with no emptiness check, so a null content leaves the text view
        // empty.
        contentTxt.setText(content);

        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
            submitTxt.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
            cancelTxt.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
        if (!TextUtils.isEmpty(titles1)) {
            titleTxts1.setText(titles1);
        }
        if (!TextUtils.isEmpty(titles2)) {
            titleTxts2.setText(titles2);
        }
    }

    @Override
    public void onClick(View v) {
        // The two ids are checked independently. Cancel reports false and then dismisses even when
        // no listener is set. Submit only reports true, so the dialog stays open unless the
        // listener dismisses it.
        if (v.getId() ==  R.id.cancels) {
            if (listener != null) {
                listener.onClick(this, false);
            }

           dismiss();
        }
        if (v.getId() == R.id.submits) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        }
    }

    public interface OnCloseListener {
        /**
         * confirm is true for the submit button and false for the cancel button.
         */
        void onClick(Dialog dialog, boolean confirm);
    }
}
