/*
 * Lets a logged-in user change their password. When the submit view is clicked, the old, new and
 * repeated passwords are read from their fields, trimmed and handed to PasswordModifyPresenter,
 * which handles the change from there.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.presenter.PasswordModifyPresenter;

public class UpdatePasswordActivity extends BaseActivity {
    private EditText oldPasswordInput;
    private EditText passwordInput;
    private EditText repeatPasswordInput;
    private PasswordModifyPresenter passwordPresenter;

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_password);
        passwordPresenter = new PasswordModifyPresenter(this);
    }

    @Override
    protected void onInitialized() {

    }

    @Override
    public void prepareInBackground() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView2() {
        setToolbarTitle( getString(R.string.modify_password));
        oldPasswordInput = (EditText) findViewById(R.id.old_password);
        passwordInput = (EditText) findViewById(R.id.password);
        repeatPasswordInput = (EditText) findViewById(R.id.password_rep);
    }

    @Override
    public void onClick(View v) {
        // Only the submit view is handled here; clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.submit:
                // Leading and trailing spaces are trimmed before the presenter sees the values, so
                // input made only of spaces arrives as an empty string.
                passwordPresenter.changePassword(
                        oldPasswordInput.getText().toString().trim(),
                        passwordInput.getText().toString().trim(),
                        repeatPasswordInput.getText().toString().trim());
                break;
            default:
                break;
        }
    }
}
