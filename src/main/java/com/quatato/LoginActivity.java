/*
 * Runs the sign-in screen: a username field, a password field with a show/hide toggle, a
 * remember-me switch and a sign-in button, all prefilled from PreferenceManagerImpl. The button is
 * enabled only while both fields hold text. A tap runs signIn, whose local checks gate an
 * AuthenticationTask. That task calls AuthenticationHelper off the main thread and maps the
 * returned HTTP status either to saving the credentials and closing, or to a dialog from
 * showDialog. checkSize resizes and hides parts of the layout on every resume and configuration
 * change, and the static isLoginSuccess flag is passed to OnePokerChip.closeLoginScreen on both
 * back press and successful close.
 */
package com.quatato;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatato.pokerchip.OnePokerChip;
import com.quatato.utils.DrawableClickListener;
import com.quatato.utils.OneAlertDialog;
import com.quatato.utils.OneFragmentAlertDialog;
import com.quatato.utils.PreferenceManagerImpl;

import java.net.HttpURLConnection;

public class LoginActivity extends AppCompatActivity {
    private AppCompatEditText usernameEditText;
    private AppCompatTextView passwordShowControl;
    private AppCompatEditText passwordEditText;
    private AppCompatButton signInButton;
    private SwitchCompat rememberMeSwitch = null;
    private PreferenceManagerImpl preferenceManager = null;
    private AuthenticationTask authenticationTask;
    /**
     * Static, so it is shared by all instances of this screen; onCreate clears it and only an HTTP
     * 200 result sets it.
     */
    private static boolean isLoginSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oneres_activity_login);
        overridePendingTransition(R.anim.oneres_animation_activity_in, R.anim.oneres_animation_activity_empty);

        // Must be created before setupViews, which reads the stored username, password and
        // remember-me flag from it.
        preferenceManager = new PreferenceManagerImpl(this);

        setupViews();
        // The listeners are added after setupViews has filled the fields, so the prefill does not
        // fire them; the next line sets the initial button state directly instead.
        setTextChangedListeners();
        checkButtonState();
        isLoginSuccess = false;

        rememberMeSwitch.setChecked(preferenceManager.isRememberMe());
        // Tapping anywhere on the row flips the switch.
        findViewById(R.id.remember_me_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            rememberMeSwitch.setChecked(!rememberMeSwitch.isChecked());

            }
        });
    }

    /**
     * Decodes the drawable and scales it to the screen width in pixels, keeping its aspect ratio:
     * on a 1080-pixel-wide screen a 540x100 bitmap gets scale factor 2 and becomes 1080x200.
     */
    private Bitmap getScaledBitmap(int resource){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resource);
        float scaleFactor = ((float) width) / ((float) bitmap.getWidth());
        int newHeight = (int) (bitmap.getHeight() * scaleFactor);
        return Bitmap.createScaledBitmap(bitmap, width, newHeight, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkSize();
        OnePokerChip.hide(false);
    }

    /**
     * Heights are compared in dp, widths are set in pixels. Below 350 dp of height the logo and
     * wave image are hidden. In landscape the wave is hidden and the form controls take 60 percent
     * of the width, instead of the full width minus the login margin. Example: a 1920x1080
     * landscape screen gives 1920 * 6 / 10 = 1152 pixels.
     */
    private void checkSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;

        if(dpHeight < 350) {
            findViewById(R.id.image_one_logo).setVisibility(View.GONE);
            findViewById(R.id.login_image_view_wave).setVisibility(View.GONE);
        } else {
            findViewById(R.id.image_one_logo).setVisibility(View.VISIBLE);
        }

        int newViewWidth = (int) (displayMetrics.widthPixels -
                getResources().getDimension(R.dimen.oneres_login_activity_margin));

        // The landscape test uses raw pixels. A short portrait screen keeps the wave hidden
        // because the else branch also requires at least 350 dp.
        if(displayMetrics.heightPixels < displayMetrics.widthPixels) {
            findViewById(R.id.login_image_view_wave).setVisibility(View.GONE);
            newViewWidth = displayMetrics.widthPixels * 6 / 10;
        } else if (dpHeight >= 350) {
            findViewById(R.id.login_image_view_wave).setVisibility(View.VISIBLE);
        }

        // Margins are reapplied from dimension resources on each call, so resource values for the
        // current configuration take effect after a rotation.
        setMargins(findViewById(R.id.image_one_logo), 0,
                (int) getResources().getDimension(R.dimen.oneres_logo_margin_top), 0, 0);

        setMargins(findViewById(R.id.edit_text_username), 0,
                (int) getResources().getDimension(R.dimen.oneres_username_margin_top), 0, 0);

        setMargins(findViewById(R.id.password_control_container), 0,
                (int) getResources().getDimension(R.dimen.oneres_password_margin_top), 0, 0);

        setMargins(findViewById(R.id.btn_sign_in), 0,
                (int) getResources().getDimension(R.dimen.oneres_button_margin_top), 0, 0);

        setMargins(findViewById(R.id.remember_me_block), 0,
                (int) getResources().getDimension(R.dimen.oneres_switcher_margin_top), 0, 0);

        setViewWidth(findViewById(R.id.edit_text_username), newViewWidth);
        setViewWidth(findViewById(R.id.password_control_container), newViewWidth);
        setViewWidth(findViewById(R.id.btn_sign_in), newViewWidth);
        setViewWidth(findViewById(R.id.remember_me_container), newViewWidth);
    }

    /**
     * Changes the view's existing layout params in place, so the view must already have params; no
     * layout is requested here.
     */
    private void setViewWidth(View view, int width) {
        view.getLayoutParams().width = width;
    }


    /**
     * Views whose params carry no margins are left unchanged.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    private void setupViews() {
        usernameEditText = (AppCompatEditText) findViewById(R.id.edit_text_username);
        passwordEditText = (AppCompatEditText) findViewById(R.id.edit_text_password);

        signInButton = (AppCompatButton) findViewById(R.id.btn_sign_in);
        rememberMeSwitch = (SwitchCompat) findViewById(R.id.switch_remember_me);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        // The saved password is restored only when remember-me was on at the last successful
        // sign-in; the username is restored regardless.
        if (preferenceManager.isRememberMe()) {
            passwordEditText.setText(preferenceManager.getOnePassword());
        }

        usernameEditText.setText(preferenceManager.getOneUsername());
        // With a username already filled, focus goes straight to the password field.
        if (!preferenceManager.getOneUsername().isEmpty()) {
            passwordEditText.requestFocus();
        }

        // Tapping the right-side drawable of the username field clears the field.
        usernameEditText.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(usernameEditText) {
            @Override
            public boolean onDrawableClick() {
                usernameEditText.setText("");
                return true;
            }
        });

        ((ImageView) findViewById(R.id.login_image_view_wave)).setImageBitmap( getScaledBitmap(R.drawable.oneres_thdc_waves));

        passwordShowControl = (AppCompatTextView) findViewById(R.id.password_show_control);
        passwordShowControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the state. When it equals the show string, the password is
                // masked, so the field switches to plain text and the label to the hide string;
                // otherwise the mask and the show label are restored.
                if (passwordShowControl.getText().toString().equals(getString(R.string.show_label))) {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordShowControl.setText(R.string.hide_label);
                } else {
                    passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordShowControl.setText(R.string.show_label);
                }
                // Puts the cursor back at the end of the text after the input type change.
                passwordEditText.setSelection(passwordEditText.getText().length());

            }
        });
    }

    private void setTextChangedListeners() {
        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkButtonState();
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkButtonState();
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure: empty username, empty password, then
     * no network. Authentication starts only when all three pass.
     */
    private void signIn() {
        if (usernameEditText.getText().toString().equals("")) {
            showDialog(getString(R.string.login_information_label), getString(R.string.username_is_empty_message), LoginActivity.this);
        } else if (passwordEditText.getText().toString().equals("")) {
            showDialog(getString(R.string.login_information_label), getString(R.string.password_is_empty_message), LoginActivity.this);
        } else if (!checkInternetConnection()) {
            showDialog(getString(R.string.login_information_label), getString(R.string.no_internet_connection_message), LoginActivity.this);
        } else {
            startAuthentication();
        }
    }

    /**
     * The background work runs between a progress dialog shown in onPreExecute and dismissed in
     * onPostExecute, both on the main thread.
     */
    private class AuthenticationTask extends AsyncTask<String, Void, Integer> {
        private OneAlertDialog progressDialog;

        private void showProgressDialog() {
            progressDialog = new OneAlertDialog();
            progressDialog.setProgressDialog(true);
            progressDialog.show(LoginActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // params must hold the username at index 0 and the password at index 1, as
            // startAuthentication passes them.
            return new AuthenticationHelper(params[0], params[1]).authentication();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // 200 saves state and closes the screen, 401 reports wrong credentials, 408 or 0 is
            // reported as a connection problem, and any other status gets a generic failure
            // dialog.
            if (result == HttpURLConnection.HTTP_OK) {
                isLoginSuccess = true;
                // The password is stored only when remember-me is on and is cleared otherwise. The
                // username and the switch state are always saved, and setupViews reads them on the
                // next launch.
                if (rememberMeSwitch.isChecked()) {
                    preferenceManager.setOnePassword(passwordEditText.getText().toString());
                } else {
                    preferenceManager.setOnePassword("");
                }
                preferenceManager.setOneUsername(usernameEditText.getText().toString());
                preferenceManager.setRememberMe(rememberMeSwitch.isChecked());
                closeLoginScreenSafely();

            } else if (result == HttpURLConnection.HTTP_UNAUTHORIZED) {
                showDialog(getString(R.string.authentication_error), getString(R.string.incorrect_username_or_password_message), LoginActivity.this);
            } else if (result == HttpURLConnection.HTTP_CLIENT_TIMEOUT || result == 0) {
                showDialog(getString(R.string.connection_error), getString(R.string.please_check_your_internet_connection), LoginActivity.this);
            } else {
                showDialog(getString(R.string.login_information_label), getString(R.string.unable_to_submit_request_message), LoginActivity.this);
            }
            progressDialog = null;
        }
    }

    private void startAuthentication() {
        authenticationTask = new AuthenticationTask();
        authenticationTask.execute(usernameEditText.getText().toString(), passwordEditText.getText().toString());
    }

    /**
     * context must be an Activity, since it is cast to one for the fragment manager and for the
     * password field. The positive button clears the password field only when the message text
     * equals the wrong-credentials string, so a retry starts with an empty password.
     */
    public static void showDialog(final String title, final String message, final Context context) {
        OneFragmentAlertDialog oneFragmentAlertDialog = (OneFragmentAlertDialog) OneFragmentAlertDialog.getInstance(title, message);
        oneFragmentAlertDialog.setOnPositiveClickListener(null, new OneFragmentAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick() {
                if (message.equals(context.getString(R.string.incorrect_username_or_password_message))) {
                    ((AppCompatEditText) ((Activity) context).findViewById(R.id.edit_text_password)).setText("");
                }
            }
        });
        oneFragmentAlertDialog.show(((Activity) context).getFragmentManager(), "OneFragmentAlertDialog");
    }

    private boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available; no active network means offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Called on every text change in either field and once from onCreate; the button is enabled
     * only when both fields are non-empty.
     */
    private void checkButtonState() {
        if (!usernameEditText.getText().toString().equals("") && !passwordEditText.getText().toString().equals("")) {
            signInButton.setEnabled(true);
        } else {
            signInButton.setEnabled(false);
        }
    }

    /**
     * After the default back handling, reports the current isLoginSuccess value to OnePokerChip
     * and drops the reference to the authentication task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set right after the default back handling so that it applies to
        // this exit.
        overridePendingTransition(R.anim.oneres_animation_activity_empty, R.anim.oneres_animation_activity_out);
        OnePokerChip.closeLoginScreen(isLoginSuccess);
        authenticationTask = null;
    }

    /**
     * Called after a 200 result. finish comes first so that the following transition override
     * applies to this exit.
     */
    public void closeLoginScreenSafely() {
        finish();
        overridePendingTransition(R.anim.oneres_animation_activity_empty, R.anim.oneres_animation_activity_out);
        OnePokerChip.closeLoginScreen(isLoginSuccess);
        authenticationTask = null;
    }

    /**
     * Recomputes sizes and visibilities for the new orientation or screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkSize();
    }
}
