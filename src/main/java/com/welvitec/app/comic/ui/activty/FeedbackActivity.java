/*
 * Feedback form: the user picks a feedback type, writes content, and picks a contact type and
 * value. Submitting checks that a visible contact field is filled, packs type, content and any QQ
 * contact into one comma-separated string, and posts it with Api.feedback on the io scheduler. The
 * result is handled on the main thread, with a progress dialog shown in between. The submit button
 * stays disabled from the tap until a failure re-enables it; success closes the activity.
 */
package com.welvitec.app.comic.ui.activty;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.balajiji.app.comic.R;
import com.welvitec.app.comic.model.Wrapper;
import com.welvitec.app.comic.service.Api;

import java.io.UnsupportedEncodingException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeedbackActivity extends AppCompatActivity {
    /**
     * Positions in the contact-type spinner; position 0 means no contact, and the contact field is
     * hidden for it.
     */
    private static final int CONTACT_PHONE = 1;
    private static final int CONTACT_QQ = 2;
    private static final int CONTACT_EMAIL = 3;
    private ProgressDialog dialog;
    @Bind(R.id.feedback_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.feedback_submit)
    Button mSubmit;
    @Bind(R.id.feedback_type)
    AppCompatSpinner mFeedbackType;
    @Bind(R.id.feedback_content)
    EditText mContent;
    @Bind(R.id.feedback_contact_type)
    AppCompatSpinner mContactType;
    @Bind(R.id.feedback_contact)
    EditText mContact;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Must follow setContentView, since the generated binder looks up required views in the
        // layout.
        ButterKnife.bind(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage("发送中...");
        initListener();
    }

    private void initListener() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkInput()){
                    Toast.makeText(getApplicationContext(), "联系方式还没填呢", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled so repeated taps do not send duplicates; it is re-enabled only on
                    // the error paths of submitFeedback.
                    v.setEnabled(false);
                    String feedbackType = (String) mFeedbackType.getSelectedItem();
                    String content = mContent.getText().toString();
                    String contactType = (String) mContactType.getSelectedItem();
                    int position = mContactType.getSelectedItemPosition();
                    String contact = mContact.getText().toString();
                    // Empty content is replaced with fixed placeholder text, so the request never
                    // carries an empty body.
                    if(TextUtils.isEmpty(content)) content = "未填写内容";
                    // Example: type "Bug", content "crash", position CONTACT_QQ with spinner text
                    // "X" and contact "123" gives "Bug,crash,X:123"; any other position gives
                    // "Bug,crash," with a trailing comma.
                    content = String.format("%s,%s,%s", feedbackType, content, position == CONTACT_QQ ? contactType+":"+contact : "");
                    dialog.show();
                    try {
                        // The contact goes in the phone argument only at position 1 and in the
                        // email argument only at position 3; a QQ contact travels inside content,
                        // and position 0 sends both as null.
                        submitFeedback(position == CONTACT_PHONE ? contact : null,
                                position == CONTACT_EMAIL ? contact : null, content);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mContactType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hiding the field also makes checkInput pass, since it only checks a field that
                // is shown.
                if(position == 0){
                    mContact.setVisibility(View.GONE);
                } else {
                    mContact.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private boolean checkInput(){
        // Returns false only when the contact field is on screen and empty; a GONE field counts as
        // valid.
        return !(mContact.isShown() && mContact.length() == 0);
    }

    private void submitFeedback(String phone, String email, String content) throws UnsupportedEncodingException{
        // subscribeOn(io) keeps the network call off the main thread, and observeOn(mainThread)
        // lets the callbacks show toasts and change views.
        Api.obtain().feedback(phone, email, content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Wrapper<Void>>() {
                    @Override
                    public void call(Wrapper<Void> voidWrapper) {
                        dialog.dismiss();
                        // A non-negative err_code counts as success; a negative one shows the
                        // server's err_msg and lets the user retry.
                        if(voidWrapper.err_code >=0){
                            Toast.makeText(getApplicationContext(), "反馈已发送", Toast.LENGTH_SHORT).show();
                            FeedbackActivity.this.finish();
                        } else {
                            mSubmit.setEnabled(true);
                            Toast.makeText(getApplicationContext(), voidWrapper.err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network or parsing failures end up here: the dialog is dismissed and the
                        // button re-enabled for another try.
                        dialog.dismiss();
                        throwable.printStackTrace();
                        mSubmit.setEnabled(true);
                        Toast.makeText(getApplicationContext(), "发生错误，未提交成功", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
