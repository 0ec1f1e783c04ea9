/*
 * Lets the user write feedback of up to 400 characters, add contact details and send it, while
 * also showing a list of name/value contact rows. Drafts survive leaving the screen: onStop stores
 * the text and the contact, and initData puts them back the next time the screen is created.
 * initData also draws the cached contact list and asks for a fresh one, and its arrival redraws
 * the rows through updateContacts. mRequestId guards sending: a non-zero id means a submission is
 * in flight. The response handler clears it, then either clears the draft and closes, or shows the
 * error.
 */
package com.dw.edu.maths.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.aoplog.AopLog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.core.utils.ViewUtils;
import com.dw.edu.maths.R;
import com.dw.edu.maths.baselibrary.base.BaseActivity;
import com.dw.edu.maths.baselibrary.engine.BTEngine;
import com.dw.edu.maths.eduuser.engine.UserEngine;
import com.dw.edu.maths.baselibrary.CommonUI;
import com.dw.edu.maths.baselibrary.utils.Utils;
import com.dw.edu.maths.baselibrary.view.TitleBarV1;

import java.util.List;

public class FeedbackActivity extends BaseActivity{

    public EditText mContentEdt;
    public TextView mLengthTv;
    public LinearLayout mContactsLayout;
    public View mContactHeadView;
    public EditText mContactEdt;

    /**
     * Id of the submission in flight. A value of 0 means none, which lets the commit button send
     * and also makes the response handler ignore messages.
     */
    public int mRequestId=0;

    public static Intent buildIntent(Context context){
        Intent intent = new Intent(context, FeedbackActivity.class);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        initData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, including the one after finish, so the saved draft is whatever the
        // fields hold at that moment.
        Editable editable = mContentEdt.getEditableText();
        if(editable!=null)
            BTEngine.singleton().getTempMgr().setFeedBackContent(editable.toString());
        editable = mContactEdt.getEditableText();
        if(editable!=null)
            UserEngine.singleton().getUserSpMgr().getUserSp().setUserContact(editable.toString());
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/edu/feedback/contact/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (isMessageOK(msg)) {
                            // The list is read again from the settings store, not from the
                            // message. A null or empty list leaves the rows already drawn
                            // untouched.
                            List<String> contactInfoList = BTEngine.singleton().getSpMgr().getSettingSp().getFeedbackContact();

                            if (contactInfoList != null && !contactInfoList.isEmpty()) {
                                updateContacts(contactInfoList);
                            }

                        }
                    }
                });
        registerMessageReceiver("/feedback/add/with/image",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        int requestId = bundle.getInt("requestId", 0);
                        // Untagged messages (id 0) and replies to other requests are skipped.
                        // Clearing the id straight away lets the commit button send again.
                        if (requestId != 0 && requestId == mRequestId) {
                            mRequestId=0;
                            if (BaseActivity.isMessageOK(msg)) {
                                hideBTWaittingDialog();
                                // The field must be emptied before finish, because onStop after
                                // finish would otherwise save this text back as the draft.
                                mContentEdt.setText(null);
                                BTEngine.singleton().getTempMgr().setFeedBackContent(null);
                                CommonUI.showTipInfo(FeedbackActivity.this, R.string.thanks_for_suggestion);
                                finish();
                            } else {
                                hideBTWaittingDialog();
                                // Error text from the server is preferred, and the numeric code is
                                // the fallback.
                                if(!TextUtils.isEmpty(getErrorInfo(msg))){
                                    CommonUI.showError(FeedbackActivity.this, getErrorInfo(msg));
                                }else{
                                    CommonUI.showError(FeedbackActivity.this, msg.arg1);
                                }
                            }
                        }
                    }
                });
    }

    public final void initViews(){
        TitleBarV1 titleBar=findViewById(R.id.title_bar);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });

        findViewById(R.id.tv_feedback_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AopLog.autoLog(view);
                Editable editable = mContentEdt.getEditableText();
                String content = null;
                if(editable!=null){
                    content = mContentEdt.getEditableText().toString();
                }
                String contact = null;
                editable = mContactEdt.getEditableText();
                if(editable!=null){
                    contact = mContactEdt.getEditableText().toString();
                }
                // Only empty content blocks sending. The contact may be null or empty and is sent
                // as it is.
                if(TextUtils.isEmpty(content)){
                    CommonUI.showError(FeedbackActivity.this,getString(R.string.please_input_content));
                    return;
                }
                // A tap while a submission is pending does nothing, so the same feedback is not
                // sent twice.
                if(mRequestId==0){
                    showBTWaittingDialog(true);
                    mRequestId = BTEngine.singleton().getCommonMgr().requestAddFeedBack(FeedbackActivity.this, content, contact);
                }
            }
        });


        mLengthTv=findViewById(R.id.tv_feedback_text_length);
        mContactEdt = findViewById(R.id.edt_feedback_phone_email);
        mContentEdt = findViewById(R.id.edt_feedback_content);
        mContentEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Example: 398 characters plus a 5-character paste gives 403. The text is cut
                    // back through Utils.afterBeyondMaxCharSequence using the cursor position, the
                    // cursor moves to the end, and the counter is forced to 400/400. Under the
                    // limit the counter shows, say, 120/400.
                    if (s.length() > 400) {//超出限制
                        CharSequence sub = Utils.afterBeyondMaxCharSequence(mContentEdt.getSelectionStart(),400, s) ;
                        // setText fires this watcher again with the shortened text before the
                        // lines below run, so the fixed 400/400 set afterwards is what stays.
                        mContentEdt.setText(sub);
                        mContentEdt.setSelection(sub.length());
                        CommonUI.showTipInfo(FeedbackActivity.this, R.string.str_feed_back_max_length);
                        mLengthTv.setText("400/400");
                    } else {
                        mLengthTv.setText( s.length() + "/400");
                    }
                }else{
                    mLengthTv.setText("0/400");
                }
            }
        });
        mContactHeadView = findViewById(R.id.tv_feedback_contact_head);
        mContactsLayout = findViewById(R.id.layout_feedback_contacts);
    }

    public final void initData(){
        String feedBackContent =BTEngine.singleton().getTempMgr().getFeedBackContent();
        // Restores the draft saved by onStop. The cursor moves to the end only when there is text,
        // since a null draft has no length.
        mContentEdt.setText(feedBackContent);
        if (!TextUtils.isEmpty(feedBackContent)) {
            mContentEdt.setSelection(feedBackContent.length());
        }
        String contact = UserEngine.singleton().getUserSpMgr().getUserSp().getUserContact();
        if(!TextUtils.isEmpty(contact)) {
            mContactEdt.setText(contact);
        }

        // The cached list is drawn first so rows appear at once, and the response to the request
        // below redraws them later. A null list hides the header and the rows.
        updateContacts(BTEngine.singleton().getSpMgr().getSettingSp().getFeedbackContact());
        BTEngine.singleton().getCommonMgr().requestFeedbackContact();
    }

    @Override
    public String getPageName() {
        return "Math_Feedback";
    }

    /**
     * Rows are reused by position, extra rows are inflated, and surplus rows are removed. Example:
     * with 3 existing rows and the entries "QQ:123", "" and "Tel：456", the empty entry is skipped,
     * the other two fill rows 0 and 1, and row 2 is removed.
     */
    public final void updateContacts(List<String> contactInfoList) {
        if (contactInfoList != null && !contactInfoList.isEmpty()) {
            ViewUtils.setViewVisible(mContactHeadView);
            ViewUtils.setViewVisible(mContactsLayout);

            final LayoutInflater inflater = LayoutInflater.from(this);
            // Counts only non-empty entries, so idx is the row index of the current entry and idx
            // + 1 is the number of rows used.
            int idx = -1;
            final int contactsChildCount = mContactsLayout.getChildCount();
            for (String contact : contactInfoList) {
                if (TextUtils.isEmpty(contact)) continue;
                idx += 1;
                // Splits on the ASCII colon first. "Tel：456" gives one piece, so the full-width
                // split gives "Tel" and "456". A third piece, as in "a:b:c", is not shown.
                String[] contacts = contact.split(":");
                if (contacts.length == 1) {
                    // fall back to the full-width colon
                    contacts = contacts[0].split("：");
                }
                View contactItem = null;
                if (idx < contactsChildCount) {
                    contactItem = mContactsLayout.getChildAt(idx);
                } else {
                    contactItem = inflater.inflate(R.layout.item_feedback_contact, mContactsLayout, false);
                    mContactsLayout.addView(contactItem);
                }
                TextView name = contactItem.findViewById(R.id.tv_feedback_contact_item_1);
                TextView value = contactItem.findViewById(R.id.tv_feedback_contact_item_2);
                if(value != null) {
                    // Set on every pass, which replaces the listener of a reused row. A long press
                    // copies that row's value text.
                    value.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (v instanceof TextView) {
                                CharSequence content = ((TextView) v).getText();
                                ClipboardUtils.setText(FeedbackActivity.this, content);
                                CommonUI.showTipInfo(FeedbackActivity.this, R.string.already_copy_to_clipboard);
                            }
                            return true;
                        }
                    });
                }
                // A string made only of colons splits into no pieces, hence the length check.
                if (name != null && contacts.length > 0) {
                    name.setText(contacts[0] + ": ");
                }
                if (value != null) {
                    // An entry with no colon of either kind fills the name and clears the value.
                    value.setText(contacts.length > 1 ? contacts[1] : null);
                }
            }
            final int usedCount = idx + 1;
            final int currentCount = mContactsLayout.getChildCount();
            if (usedCount < currentCount) {
                mContactsLayout.removeViews(usedCount, currentCount - usedCount);
            }
        } else {
            ViewUtils.setViewGone(mContactHeadView);
            ViewUtils.setViewGone(mContactsLayout);
        }
    }


}
