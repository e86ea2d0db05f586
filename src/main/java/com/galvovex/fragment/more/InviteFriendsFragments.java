/*
 * Lets the user invite friends either by emailing one or more comma-separated addresses through a
 * background API task or by sharing a profile link through WhatsApp. Typed email text survives
 * recreation: onSaveInstanceState stores the field's text under EMAIL_ADDRESS, onCreate reads it
 * back into currentEmail, and updateUI copies it into the field after initView has bound the
 * views. The email path runs onCheck first, which validates every address and the connection
 * before any request is built. Success shows a dialog whose dismissal navigates back; failure
 * shows the message passed to the failure callback.
 */
package com.galvovex.fragment.more;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galvovex.R;
import com.galvovex.api.TaskSendInvitation;
import com.galvovex.application.APP;
import com.galvovex.application.Config;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Account;
import com.galvovex.entities.AccountEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.AlertDialog;
import com.galvovex.model.Request.InvitationModel;
import com.galvovex.model.Response.APIBaseResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;

public class InviteFriendsFragments extends BaseFragmentWithActionBar {

    /**
     * These views are assigned only in initView, so the click listeners and updateUI depend on
     * initView having run first.
     */
    EditText emailAddress;
    Button inviteViaEmail, inviteViaWA;
    /**
     * Holds the email text restored from a saved state; it is empty on a fresh start.
     */
    String currentEmail;
    /**
     * Bundle key shared by onSaveInstanceState, which writes it, and onCreate, which reads it
     * back.
     */
    private static final String EMAIL_ADDRESS = "INVITE_EMAIL_ADDRESS";

    @Override
    public String getPageTitle() {
        return getBaseActivity().getResources().getString(R.string.invite_friends);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.invite_friends_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so that updateUI's trim and isEmpty check has a value to test when there is
        // no saved state.
        currentEmail = "";
        if (savedInstanceState != null) {
            currentEmail = savedInstanceState.getString(EMAIL_ADDRESS);
        }
    }

    @Override
    public void initView(View view) {
        getBaseActivity().setDefaultActionbarIcon();
        emailAddress = (EditText) view.findViewById(R.id.email_address);
        inviteViaEmail = (Button) view.findViewById(R.id.invite_email);
        inviteViaWA = (Button) view.findViewById(R.id.invite_whatsapp);
        LogTrackContent.setViewEvent("INVITE FRIENDS", "INVITE FRIENDS", "INVITE FRIENDS-1");
    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();
            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onSelectIconClick() {

            }
        });
        inviteViaEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCheck shows its own alert when it fails, so a false result needs no further
                // handling here.
                if (onCheck()) {
                    InvitationModel model = new InvitationModel();
                    // The whole field text, commas included, goes into one request; onCheck has
                    // already validated each comma-separated part.
                    model.setRecipient_email(emailAddress.getText().toString());
                    TaskSendInvitation invitationSend = new TaskSendInvitation(getBaseActivity()) {
                        @Override
                        protected void onSuccessSendInvitation(APIBaseResponse apiBaseResponse) {
                            // Each callback first pairs with the registerTask call below, then
                            // touches the UI only when isFragmentSafety allows it.
                            removeTask(this);
                            if (isFragmentSafety()) {
                                getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.alert), getResources().getString(R.string.send_invite_success), getResources().getString(R.string.okay), new AlertDialog.AlertDialogListener() {
                                    @Override
                                    public void onDismmisClick() {
                                        // Dismissing the success dialog leaves this screen.
                                        getBaseActivity().onBackPressed();
                                    }
                                });
                            }
                        }

                        @Override
                        protected void onFailedSendInvitation(String message) {
                            removeTask(this);
                            if (isFragmentSafety()) {
                                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                            }
                        }
                    };
                    registerTask(invitationSend);
                    // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead
                    // of queuing it on the default serial executor.
                    invitationSend.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, model);
                }
            }
        });
        inviteViaWA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FunctionUtil.isConnected(getBaseActivity())) {
                    Account account = new Account(getBaseActivity());
                    // The account id comes from the "current_account" preference; if no account
                    // matches, username stays empty and the shared link ends in "/shares/".
                    AccountEntity accountEntity = account.getAccountById(APP.getIntPref(getBaseActivity(), "current_account"));
                    String username = "";
                    if (accountEntity != null) {
                        username = StringUtil.checkNullString(accountEntity.getUsername());
                    }
                    PackageManager pm = getBaseActivity().getPackageManager();
                    try {
                        // throws NameNotFoundException when WhatsApp is not installed
                        pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the whatsapp_content string, a space, then the base
                        // URL plus "/shares/" plus the username; for username "user1" it ends in
                        // "/shares/user1".
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.whatsapp_content) + " " + Config.getMTURL() + "/shares/" + username);
                        sendIntent.setType("text/plain");
                        // Fixing the package sends the intent straight to WhatsApp instead of
                        // offering a chooser.
                        sendIntent.setPackage("com.whatsapp");
                        startActivity(sendIntent);
                    } catch (PackageManager.NameNotFoundException e) {
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.whatsapp_not_install));
                    } catch (Exception e) {
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.whatsapp_error));
                    }
                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
                }
            }
        });
    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);
        // Only non-blank restored text is applied, so a fresh start leaves the field as the layout
        // defines it.
        if (!currentEmail.trim().isEmpty()) {
            emailAddress.setText(currentEmail);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private boolean onCheck() {
        String recipient_email = emailAddress.getText().toString();
        String temp[] = recipient_email.split(",");
        for (int i = 0; i < temp.length; i++) {
            if (!StringUtil.isValidEmail(temp[i])) {
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.invalid_email));
                return false;
            }
        }
        if (!FunctionUtil.isConnected(getBaseActivity())) {
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
            return false;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current text is saved even when empty; onCreate then restores it as an empty string.
        outState.putString(EMAIL_ADDRESS, emailAddress.getText().toString());
        super.onSaveInstanceState(outState);
    }
}
