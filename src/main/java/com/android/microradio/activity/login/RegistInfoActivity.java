/*
 * Last step of sign-up: collects a password typed twice, a nickname and a sex choice, and sends
 * them through LoginBiz with the phone number from the intent. Success returns OK with no extras
 * and closes the screen. Leaving by back asks first; if confirmed, it returns OK with a cancel
 * flag so the screen before it stays open.
 */
package com.android.microradio.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.activity.login.biz.LoginBiz;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.utils.AsyncHttpClientUtil;

public class RegistInfoActivity extends BaseActivity {
	private RadioButton female_button;
	private EditText pass_edittext,repass_edittext,nickname_edittext;
	private LoginBiz loginBiz;
	String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.regist_inputinfo_layout);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initViews() {
		pass_edittext = getView(R.id.pass_edittext);
		repass_edittext = getView(R.id.repass_edittext);
		nickname_edittext = getView(R.id.nickname_edittext);
		female_button = getView(R.id.female_button);
	}
	@Override
	protected void initListener() {
		
	}
	@Override
	protected void initData() {
		phone = getIntent().getStringExtra("phone");
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_imagebutton:
		case R.id.back_button:
			onBackPressed();
			break;
		case R.id.commitinfo_button:
			String password = pass_edittext.getText().toString();
			// Length is measured after trimming, so inner spaces count. Example: "  abc  " trims
			// to 3 characters and is rejected, while "ab cdef" has 7 and passes.
			if("".equals(password.trim())||password.trim().length()<6){
				Toast.makeText(this, R.string.pass_lenth_noenough, Toast.LENGTH_SHORT).show();
			}else{
				String repassword = repass_edittext.getText().toString();
				if("".equals(repassword.trim())||repassword.trim().length()<6){
					Toast.makeText(this, R.string.pass_lenth_noenough, Toast.LENGTH_SHORT).show();
				}else{
					// The comparison uses the raw text, so entries that differ only in leading or
					// trailing spaces do not match; the untrimmed password is what gets sent.
					if(!password.equals(repassword)){
						Toast.makeText(this, R.string.password_un_match, Toast.LENGTH_SHORT).show();
					}else{
						String nickName = nickname_edittext.getText().toString();
						// Unlike the passwords, the nickname is not trimmed, so a name made only
						// of spaces passes.
						if("".equals(nickName)){
							Toast.makeText(this, R.string.empty_nickname, Toast.LENGTH_SHORT).show();
						}else{
							// Sex is sent as "0" for female and "1" otherwise, which includes the
							// case where no button is checked.
							String sex = female_button.isChecked()?"0":"1";
							commitRegistInfo(phone, password, nickName, sex);
						}
					}
				}
			}
			break;
		}
	}
	
	private void commitRegistInfo(String phoneNum,String password,String nickName,String sex){
		final Dialog dialog = initDialog(getString(R.string.commit_data_ing));
		if(null==loginBiz){
			loginBiz = new LoginBiz();
		}
		loginBiz.commitRegistInfo(this, phoneNum, password, nickName, sex, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			@Override
			public void onSuccess(String dataString) {
				closeDialog(dialog);
				setResult(RESULT_OK);
				back();
			}
			@Override
			public void onFailure(Throwable error, String msg) {
				// A failure only shows a toast, and the screen stays open for another try.
				Toast.makeText(RegistInfoActivity.this, R.string.regist_faild, Toast.LENGTH_SHORT).show();
				closeDialog(dialog);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt).setMessage(R.string.cancel_regist).setIcon(android.R.drawable.ic_dialog_alert); 
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The result is RESULT_OK with flag cancel, not RESULT_CANCELED, and that flag is
				// what tells CheckCodeActivity to stay open instead of finishing the chain.
				Intent intent = new Intent();
				intent.putExtra("flag", "cancel");
				setResult(RESULT_OK, intent);
				back();
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}
	/**
	 * Finishes without the confirmation; the success path uses it so the result goes up without a
	 * prompt.
	 */
	public void back(){
		super.onBackPressed();
	}
}
