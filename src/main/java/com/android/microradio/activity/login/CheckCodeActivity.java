/*
 * Second step of sign-up: takes the code the user typed and checks it, together with the phone
 * number passed in by the previous screen, through LoginBiz. On success it opens
 * RegistInfoActivity for a result. When that screen returns OK without a cancel flag, this screen
 * also returns OK and closes. Leaving through the back key or either back button asks for
 * confirmation first.
 */
package com.android.microradio.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.activity.login.biz.LoginBiz;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.utils.AsyncHttpClientUtil;

public class CheckCodeActivity extends BaseActivity {
	private EditText code_edittext;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.regist_checkcode_layout);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initViews() {
		code_edittext = getView(R.id.code_edittext);
	}
	@Override
	protected void initListener() {
		
	}
	@Override
	protected void initData() {
		// The phone number comes from the intent extra and is passed on unchanged; it is null if
		// the caller left it out.
		phone = getIntent().getStringExtra("phone");
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_imagebutton:
		case R.id.back_button:
			onBackPressed();
			break;
		case R.id.check_button:
			String code = code_edittext.getText().toString();
			// A code of whitespace only counts as empty, but a non-empty code is sent as typed,
			// without trimming.
			if("".equals(code.trim())){
				Toast.makeText(this, R.string.empty_checkcode, Toast.LENGTH_SHORT).show();
			}else{
				// The dialog is closed in both the success callback and the failure callback.
				final Dialog dialog = initDialog(getString(R.string.checkcode_ing));
				LoginBiz biz = new LoginBiz();
				biz.checkCode(this, phone, code, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
					@Override
					public void onSuccess(String dataString) {
						closeDialog(dialog);
						// Request code REGISTOK is the one result() handles.
						startActivityForResult(new Intent(CheckCodeActivity.this,RegistInfoActivity.class).putExtra("phone", phone),LoginActivity.REGISTOK);
					}
					@Override
					public void onFailure(Throwable error, String msg) {
						closeDialog(dialog);
						Toast.makeText(CheckCodeActivity.this, R.string.checkcode_error, Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result but RESULT_OK, including the system back from the next screen, is
		// ignored and super is not called.
		if(RESULT_OK==resultCode){
			result(requestCode,data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void result(int requestCode, Intent data){
		// Example: if the info screen's cancel dialog is confirmed, it returns OK with flag cancel
		// and this screen stays open; a plain OK closes this screen with OK.
		if(LoginActivity.REGISTOK==requestCode){
			if(null!=data){
				String flag = data.getStringExtra("flag");
				if("cancel".equals(flag)){
					return;
				}
			}
			setResult(RESULT_OK);
			// back() skips the confirmation in onBackPressed, so the result goes up without a
			// prompt.
			back();
		}
	}
	
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt).setMessage(R.string.cancel_regist).setIcon(android.R.drawable.ic_dialog_alert); 
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				back();
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}
	/**
	 * Closes without the confirmation dialog; both the dialog's OK button and result() use it.
	 */
	public void back(){
		super.onBackPressed();
	}
}
