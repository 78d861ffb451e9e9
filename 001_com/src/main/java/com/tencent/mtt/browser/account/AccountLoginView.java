/*
 * Builds and runs an account login form with these parts: an account field with prefix
 * autocomplete, a dropdown popup of saved accounts, a password field, a verification-code row that
 * starts hidden, a login button, and optional forget-password and register links. Each constructor
 * stores its settings, builds the views through initViews, and then calls refreshAccounts, which
 * loads saved logins from the LoginPageHost and fills the fields. Typing in the account field can
 * complete a saved account and put a saved-password placeholder in the password field. doLogin
 * then tags the password with a prefix that tells the host whether it was typed. The host reports
 * back through the LoginCallback methods. The userEdited, lastSubmitAccount and lastSubmitTag
 * fields carry state between these steps.
 */
package com.tencent.mtt.browser.account;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.base.MttClearEditText;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.ui.edittext.EditTextViewBaseNew;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.ScreenMetrics;
import com.tencent.mtt.browser.popup.EditPopupDialog;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.ClickableView;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

import java.util.ArrayList;

/**
 * Both constructors register this instance as the host's callback, so login results and
 * verification images come back to onLoginResult and onVerifyImageLoaded here. The class also acts
 * as the click, focus, editor-action and popup listener for its own children, and onClick tells
 * the sources apart by view id.
 */
public class AccountLoginView extends BaseAccountView implements View.OnClickListener, View.OnFocusChangeListener,
		EditTextViewBaseNew.OnEditorActionListener, AccountPopupList.OnActionListener,
		AccountPopupList.OnDismissListener, LoginCallback {
	/**
	 * Parent of the input rows and the verification row. The account-text listener re-lays it out
	 * when it hides the verification row.
	 */
	QBRelativeLayout inputContainer;
	QBRelativeLayout verifyLayout;
	/**
	 * Vertical stack of account row, divider and password row. dismissKeyboard and onInputChanged
	 * touch the keyboard only while this is visible.
	 */
	QBLinearLayout inputLayout;
	/**
	 * Holds the login button and the link row. doLogin requests focus on it so that no text field
	 * keeps focus while the login is submitted.
	 */
	QBLinearLayout bottomLayout;
	InputEditBox accountInput;
	InputEditBox passwordInput;
	QBImageView dropdownButton;
	QBLinearLayout accountRow;

	private LoginPageHost loginManager;
	private AccountPopupList accountPopup;
	private MttClearEditText verifyInput;
	private QBLinearLayout verifyContainer;
	private QBImageView verifyImage;
	private QBImageView verifyRefreshButton;
	private ClickableView loginButton;

	/**
	 * Ids used both as RelativeLayout anchors and as click keys in onClick. ID_BOTTOM_CONTAINER is
	 * set on inputLayout and verifyLayout is placed BELOW it. ID_INPUT_LAYOUT is set on
	 * verifyLayout, and ID_INPUT_CONTAINER anchors bottomLayout below the input container.
	 */
	private final int ID_ACCOUNT_PICKER = 1001;
	private final int ID_BOTTOM_CONTAINER = 1002;
	private final int ID_INPUT_LAYOUT = 1003;
	private final int ID_BOTTOM_LAYOUT = 1004;
	private final int ID_INPUT_CONTAINER = 1005;

	/**
	 * Click ids compared in onClick. Popup rows and their delete buttons are matched there by the
	 * literals 10011 and 10012 instead.
	 */
	private final int ID_PICKER_ITEM = 10001;
	private final int ID_PICKER_DELETE = 10002;
	private final int ID_PICKER_ROW = 10003;
	private final int ID_PICKER_CLICK = 10004;
	private final int ID_CLEAR_ACCOUNT = 10005;
	private final int ID_CLEAR_PASSWORD = 10006;
	private final int ID_DROPDOWN = 10007;
	private final int ID_RELOAD = 10008;
	private final int ID_SHOW_LIST = 10010;

	/**
	 * ID_VERIFY_CONTAINER marks the image-and-refresh box on the right. verifyInput is laid out
	 * LEFT_OF it, so the input takes whatever width is left.
	 */
	private final int ID_VERIFY_INPUT = 100001;
	private final int ID_VERIFY_CONTAINER = 100002;
	private final int ID_VERIFY_IMAGE = 100003;
	private final int ID_VERIFY_REFRESH = 100004;
	private final int ID_LOGIN_BUTTON = 1000001;
	private final int ID_SECONDARY_BUTTON = 1000002;
	/**
	 * Protected so subclasses can recognise the link ids. In onClick each one opens its URL from
	 * string resources.
	 */
	protected final int ID_FORGET_PASSWORD = 10000001;
	protected final int ID_REGISTER = 10000002;

	/**
	 * Pixel sizes read from resources once, when the instance is created.
	 */
	private final int headerTextHeight = ResourceUtils.getDimensionPixelSize(R.dimen.common_fontsize_t2);
	private final int itemHeight = ResourceUtils.getDimensionPixelSize(R.dimen.account_item_height);
	private final int clearButtonGap = ResourceUtils.getDimensionPixelSize(R.dimen.account_login_clear_btn_hor_gap);
	private final int moreButtonMargin = ResourceUtils.getDimensionPixelSize(R.dimen.account_login_more_btn_right_margin);

	private int itemBgNormal = R.drawable.theme_item_bg_normal;
	private int clearIconNormal = R.drawable.theme_adrbar_input_btn_clear_fg_normal;
	private int arrowNormal = R.drawable.theme_item_arrow_normal;
	private final int inputMarginLeft = ResourceUtils.getDimensionPixelSize(R.dimen.account_login_intpu_margin_left);
	private final int inputMarginTop = ResourceUtils.getDimensionPixelSize(R.dimen.account_login_intpu_margin_top);
	private final int inputMarginRight = ResourceUtils.getDimensionPixelSize(R.dimen.account_login_intpu_margin_right);

	private int textInputFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
	/**
	 * IME options shared by all three inputs. IME_ACTION_DONE is one of the actions onEditorAction
	 * accepts to start a login from the keyboard.
	 */
	private int inputFlags = EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE;

	/**
	 * True when the password field holds text the user typed. False while it holds the
	 * saved-password placeholder set by autocomplete or setAccountText. doLogin picks the password
	 * prefix from it, and the account listener wipes the password when the account changes while
	 * it is false.
	 */
	boolean userEdited = true;
	/**
	 * Saved logins from the host, without the entry for currentAccount. It is null when
	 * accountListEnabled is false. Autocomplete, dropdown visibility and the popup all read it.
	 */
	private ArrayList<WloginLoginInfo_x> loginInfoList;
	/**
	 * The account and tagged password of the last submitLogin call. doLogin compares them with the
	 * current fields to decide whether a visible verification code belongs to that same attempt.
	 */
	private String lastSubmitAccount = "";
	private String lastSubmitTag = "";
	/**
	 * When false, reloadAccounts sets the list to null, which hides the dropdown and turns off
	 * autocomplete.
	 */
	private boolean accountListEnabled = true;
	private Context context;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * When presetAccount is non-empty and presetTag is non-null, initViews adds a preset view
	 * above the inputs and pushes them down. That is also the only case in which scrollToInput
	 * scrolls.
	 */
	private String presetAccount = "";
	private String presetTag = null;
	private boolean hasPresetAccount = false;
	/**
	 * Login mode changes the button text, adds an explanation line, always asks for a typed
	 * password in setAccountText, and shows a waiting message in submitLogin.
	 */
	public boolean isLoginMode = false;
	/**
	 * refreshAccounts pre-fills the host's last account only when this is true and the saved list
	 * is non-empty.
	 */
	public boolean hasAccountList = false;
	/**
	 * Account text as of the previous change. It tells a one-character append apart from deletions
	 * and pastes.
	 */
	protected String lastAccountText = "";

	/**
	 * Same as the three-argument constructor with login mode off.
	 */
	public AccountLoginView(Context context, LoginPageHost manager) {
		this(context, manager, false);
	}

	/**
	 * The fields are assigned before initViews because it reads presetAccount, presetTag,
	 * hasPresetAccount and loginType (through isSpecialMode). currentAccount is an inherited field
	 * that must be set before refreshAccounts, which removes that account from the saved list.
	 */
	public AccountLoginView(Context context, LoginPageHost manager, String presetAccount, String presetTag,
			boolean hasPresetAccount, boolean hasAccountList, String mainAccount, int loginType) {
		super(context);
		this.presetAccount = presetAccount;
		this.presetTag = presetTag;
		this.hasPresetAccount = hasPresetAccount;
		this.context = context;
		this.loginManager = manager;
		this.hasAccountList = hasAccountList;
		loginManager.setCallback(this);
		this.currentAccount = mainAccount;
		this.loginType = loginType;
		initViews();
		refreshAccounts();
	}

	/**
	 * Leaves the preset fields at their defaults, so no preset view is added. It forces
	 * hasAccountList to true, so refreshAccounts fills in the host's last account whenever saved
	 * logins exist.
	 */
	public AccountLoginView(Context context, LoginPageHost manager, boolean isLoginMode) {
		super(context);
		this.context = context;
		this.isLoginMode = isLoginMode;
		this.loginManager = manager;
		loginManager.setCallback(this);
		hasAccountList = true;
		initViews();
		refreshAccounts();
	}

	/**
	 * Clear-button edit box whose inner editor is a DialogEditText with weight 1. The editor
	 * therefore takes the row width left over beside the clear button.
	 */
	private static class InputEditBox extends MttClearEditText {
		public InputEditBox(Context context) {
			super(context);
		}

		@Override
		protected MttEditTextViewNew createEditText(MttEditTextViewNew.ClearEditTextCallback mttClearEditTextCallback) {
			DialogEditText edt = new DialogEditText(getContext(), mttClearEditTextCallback);
			edt.setOnClickListener(this);
			edt.setId(9);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp.weight = 1.0f;
			edt.setLayoutParams(lp);
			return edt;
		}
	}

	/**
	 * Editor whose long-press edit popup window gets FLAG_ALT_FOCUSABLE_IM. That flag changes how
	 * Android lets the popup window interact with the soft keyboard.
	 */
	private static class DialogEditText extends MttEditTextViewNew {
		public DialogEditText(Context context, MttEditTextViewNew.ClearEditTextCallback mttClearEditTextCallback) {
			super(context, mttClearEditTextCallback);
		}

		@Override
		protected EditPopupDialog createEditPopup(Context context) {
			EditPopupDialog popupDialog = super.createEditPopup(context);
			popupDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			return popupDialog;
		}

	}

	/**
	 * Rejects an empty account or password through the host's showLoginError and stops there.
	 * Otherwise it tags the password and sends it. When the verification row is showing and both
	 * the account and the tagged password equal the last submission, the typed code goes to
	 * restartLogin. Any other case sends a fresh login. Example: submit account 12345 with typed
	 * password x; the host then shows a code image. Pressing login again without touching the
	 * fields calls restartLogin("12345", code). Editing either field first starts a new login
	 * instead.
	 */
	private void doLogin() {
		StatManager.getInstance().reportAction(233);
		// Focus is dropped before the fields are read, and bottomLayout then takes focus so the
		// inputs stay unfocused.
		clearInputFocus();
		bottomLayout.requestFocus();
		String account = accountInput.getText().toString();
		String pwd = passwordInput.getText().toString();
		if (StringUtils.isEmpty(account) || StringUtils.isEmpty(pwd)) {
			// error code for an empty account or password
			Bundle b = new Bundle();
			b.putInt(ResourceUtils.getString(R.string.KEY_MSG_ID), -7643129);
			b.putString(ResourceUtils.getString(R.string.KEY_MSG_TITLE), "");
			b.putString(ResourceUtils.getString(R.string.KEY_MSG_MESSAGE),
					ResourceUtils.getString(R.string.account_login_dialog_login_error));
			b.putString(ResourceUtils.getString(R.string.KEY_MSG_OTHERINFO), "");
			loginManager.showLoginError(account, -7643129, b);
			return;
		}
		String signature = "";
		String viewInput = "";

		// the prefix tells whether the password was typed or is the saved-password placeholder
		if (userEdited) {
			signature = "#$#UserEnter#$#" + pwd;
		} else {
			signature = "#$#ignore#$#" + pwd;
		}
		// With no verification row showing there is no pending code, so every submission is a
		// fresh login.
		if (verifyLayout.getVisibility() == View.VISIBLE) {
			boolean useInput = false;
			if (!StringUtils.isEmpty(lastSubmitAccount) && lastSubmitAccount.equals(account)
					&& !StringUtils.isEmpty(lastSubmitTag) && lastSubmitTag.equals(signature)) {
				useInput = true;
			} else {
				useInput = false;
			}
			if (useInput) {
				viewInput = verifyInput.getText().toString();
				loginManager.restartLogin(account, viewInput);
			} else {
				submitLogin(account, signature);
			}
		} else {
			submitLogin(account, signature);
		}
	}

	/**
	 * Used when the saved account currently shown in the field is deleted from the popup.
	 */
	private void clearInputs() {
		accountInput.setText("");
		passwordInput.setText("");
	}

	/**
	 * Reads the editor's raw Editable and returns an empty string when it is null, so callers can
	 * compare the result without null checks.
	 */
	private String getAccountText() {
		Editable et = accountInput.getEditText().getInputText();
		return et != null ? et.toString() : "";
	}

	/**
	 * Builds the account field and the dropdown arrow in one horizontal row. The row is kept in
	 * accountRow as the anchor for the account popup.
	 */
	private View createAccountRow() {
		int h = ResourceUtils.getDimensionPixelSize(R.dimen.account_btn_height);
		QBLinearLayout row = new QBLinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));
		accountRow = row;

		LinearLayout.LayoutParams qqLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h, 1.0f);
		qqLayout.leftMargin = inputMarginLeft;

		accountInput = new InputEditBox(context);
		accountInput.setFocusable(true);
		// updateInputWidth() later sets this width depending on whether the dropdown button is shown.
		accountInput.clearButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

		accountInput.setClearEnabled(true);
		// Number input type, so the soft keyboard offers digits.
		accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		accountInput.setImeOptions(inputFlags);
		accountInput.setHint((String) ResourceUtils.getText(R.string.account_login_input_account_hint));
		accountInput.setHintTextColor(ResourceUtils.getColor(R.color.theme_color_setting_item_explain_text));
		accountInput.setTextSize((float) ResourceUtils.getDimensionPixelSize(R.dimen.common_fontsize_t3));

		accountInput.getEditText().autoPopMenu = false;
		accountInput.getEditText().setEditorActionListener(this);
		// Runs autocomplete and keeps the password, verification row and login button consistent
		// with the account text.
		accountInput.getEditText().setTextChangedListener(new MttEditTextViewNew.OnTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence text) {
				// A placeholder password belonged to the previous account, so any account change
				// wipes it.
				if (!userEdited) {
					passwordInput.setText("");
				}
				userEdited = true;
				// autocomplete only when a single character was appended
				if (lastAccountText.length() == text.length() - 1) {
					// Example: lastAccountText is "12", the user types "3", and a saved account
					// "12345" exists. The field becomes "12345" with "45" selected, so the next
					// typed character replaces the suggested part. The password then gets the
					// placeholder.
					String account = findMatchingAccount(text.toString());
					if (!TextUtils.isEmpty(account)) {
						if (!account.equalsIgnoreCase(text.toString())) {
							accountInput.setText(account);
							int length = text.length();
							accountInput.getEditText().setSelectionRange(length, account.length());
						}
						// placeholder standing for a saved password
						passwordInput.setText("^#@%$*");
						// Set after the password text so it overrides the password listener, which
						// sets userEdited to true on every change.
						userEdited = false;
					}
				} else {
					passwordInput.setText("");
				}
				lastAccountText = text.toString();

				// The code image was issued for the earlier account text, so any account change
				// hides the row. onVerifyImageLoaded applies the same account check.
				if (verifyLayout.getVisibility() == View.VISIBLE) {
					verifyLayout.setVisibility(View.GONE);
					inputContainer.requestLayout();
					verifyLayout.postInvalidate();
				}
				updateLoginButton();
			}
		});
		accountInput.setOnFocusChangeListener(this);
		accountInput.setDividerVisible(false);
		accountInput.getEditText().setContentDescription(ResourceUtils.getString(R.string.account_content_desc_input_qq));
		row.addView(accountInput, qqLayout);

		dropdownButton = new QBImageView(context);
		dropdownButton.setFocusable(true);
		Drawable dropDownDrawable = ResourceUtils.getDrawable(arrowNormal, 2.1313623E09F);
		// Button width is the arrow's intrinsic width plus half the clear gap plus the right
		// margin, or just the gaps if the drawable is missing. Example: a 24 px arrow, a 16 px gap
		// and a 12 px margin give 24 + 8 + 12 = 44 px.
		int w = dropDownDrawable != null ? dropDownDrawable.getIntrinsicWidth() : 0;
		w += (clearButtonGap/2 + moreButtonMargin);
		LinearLayout.LayoutParams QLP_more = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
		dropdownButton.setLayoutParams(QLP_more);
		QLP_more.leftMargin = clearButtonGap / 2;
		QLP_more.rightMargin = 0;
		dropdownButton.setPadding(0, inputMarginTop, inputMarginRight, 0);
		QLP_more.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		dropdownButton.setScaleType(ImageView.ScaleType.CENTER);
		dropdownButton.setImageNormalIds(arrowNormal);
		dropdownButton.setId(ID_DROPDOWN);
		dropdownButton.setUseMaskForNightMode(true);
		// Shown rotated 90 degrees from the theme's item arrow.
		ViewAlphaUtils.setRotation(dropdownButton, 90.0F);
		dropdownButton.setOnClickListener(this);
		row.addView(dropdownButton);
		accountInput.clearButton.setUseMaskForNightMode(false);

		// Called now that dropdownButton exists, so the clear button width matches the arrow's
		// visibility.
		updateInputWidth();

		return row;
	}

	/**
	 * Builds the password row in the same way as the account row, but without a dropdown.
	 */
	private View createPasswordRow() {
		int h = ResourceUtils.getDimensionPixelSize(R.dimen.account_btn_height);
		QBLinearLayout row = new QBLinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));
		LinearLayout.LayoutParams qqLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h, 1.0f);
		qqLayout.leftMargin = inputMarginLeft;

		passwordInput = new InputEditBox(context);
		passwordInput.setFocusable(true);
		passwordInput.setClearEnabled(true);
		// The password variation masks the text, and NO_SUGGESTIONS keeps it out of keyboard
		// suggestions.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		passwordInput.setImeOptions(inputFlags);
		passwordInput.setHintId(R.string.account_login_input_password_hint);
		passwordInput.setHintTextColor(ResourceUtils.getColor(R.color.theme_color_setting_item_explain_text));
		passwordInput.setTextSize((float) ResourceUtils.getDimensionPixelSize(R.dimen.common_fontsize_t3));

		passwordInput.getEditText().autoPopMenu = false;
		passwordInput.getEditText().setEditorActionListener(this);
		passwordInput.getEditText().setTextChangedListener(new MttEditTextViewNew.OnTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence text) {
				// Any password change counts as typed by the user. Code that sets the placeholder
				// sets userEdited back to false after the change.
				userEdited = true;
				updateLoginButton();
			}
		});
		passwordInput.setOnFocusChangeListener(this);
		passwordInput.setDividerVisible(false);
		row.addView(passwordInput, qqLayout);
		passwordInput.clearButton.setUseMaskForNightMode(false);
		passwordInput.getEditText().setContentDescription(ResourceUtils.getString(R.string.account_content_desc_input_pwd));

		return row;
	}

	/**
	 * Fills the account field, moves the cursor to its end, and chooses the password state. If the
	 * host says this account needs a password, or login mode is on, the password is emptied and
	 * userEdited is true. Otherwise the placeholder goes in and userEdited is false, so doLogin
	 * sends it with the non-typed prefix. Null or empty input becomes an empty account.
	 */
	private void setAccountText(String account) {
		if (StringUtils.isEmpty(account)) {
			account = "";
		}
		if (loginManager.needsPassword(account) || isLoginMode) {
			userEdited = true;
			accountInput.setText(account);
			accountInput.getEditText().setCursorPosition(account.length());
			passwordInput.setText("");
		} else {
			accountInput.setText(account);
			accountInput.getEditText().setCursorPosition(account.length());
			// placeholder standing for a saved password
			String defaultText = "^#@%$*";
			passwordInput.setText(defaultText);
			passwordInput.getEditText().setCursorPosition(defaultText.length());
			userEdited = false;
		}
	}

	/**
	 * The account and tag are recorded after the login call, so the next doLogin can tell a retry
	 * with a verification code apart from a new attempt.
	 */
	private void submitLogin(String account, String signature) {
		if (isLoginMode) {
			loginManager.showWaiting(ResourceUtils.getString(R.string.connect_wx_qq_trans_data_waiting_text));
		}
		loginManager.login(account, signature);
		lastSubmitAccount = account;
		lastSubmitTag = signature;
	}

	/**
	 * Order matters: bottomLayout must exist before initLoginButton and initForgetRegisterRow add
	 * to it. initInputLayout must run before initVerifyLayout, which anchors below inputLayout's
	 * id. The link row is skipped in special mode.
	 */
	private void initViews() {
		RelativeLayout loginContainer = contentLayout;

		RelativeLayout.LayoutParams inputContainerLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		inputContainerLayout.topMargin = AccountPage.contentTopMargin;
		int inputBorderMargin = ResourceUtils.getDimensionPixelSize(R.dimen.account_login_center_input_bottom_margin);
		// A preset account shows an extra view at the top and moves the inputs down to
		// auth_input_qq_margin_top.
		if (!TextUtils.isEmpty(presetAccount) && presetTag != null) {
			View floatView = createPresetView(presetAccount, presetTag);
			RelativeLayout.LayoutParams floatParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			loginContainer.addView(floatView, floatParams);
			inputContainerLayout.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.auth_input_qq_margin_top);
		}
		inputContainer = new QBRelativeLayout(context);
		inputContainer.setId(ID_INPUT_CONTAINER);
		loginContainer.addView(inputContainer, inputContainerLayout);
		// Height of one item plus margin above and below (48 + 2 * 16 = 80 dp): room for the
		// login button and the link row below it. The bottom margin is 20 times that margin.
		int containerHeight = itemHeight + inputBorderMargin * 2;
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, containerHeight);
		bottomParams.addRule(RelativeLayout.BELOW, ID_INPUT_CONTAINER);
		bottomParams.setMargins(0, inputBorderMargin, 0, inputBorderMargin * 20);
		bottomLayout = new QBLinearLayout(context);
		bottomLayout.setOrientation(QBLinearLayout.VERTICAL);
		bottomLayout.setId(ID_BOTTOM_LAYOUT);
		loginContainer.addView(bottomLayout, bottomParams);
		initInputLayout();
		initLoginButton();
		initVerifyLayout();
		if (!isSpecialMode()) {
			initForgetRegisterRow();
		}

		if (hasPresetAccount) {
			showPresetTip();
		}
	}

	/**
	 * With the dropdown visible, the clear button wraps its content. With the dropdown hidden, it
	 * takes the fixed clearButtonSize width. The null checks let this run before the row's views
	 * exist.
	 */
	private void updateInputWidth() {
		if (dropdownButton != null && accountInput != null && accountInput.clearButton.getLayoutParams() != null) {
			if (dropdownButton.getVisibility() == View.VISIBLE) {
				accountInput.clearButton.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else {
				accountInput.clearButton.getLayoutParams().width = accountInput.clearButtonSize.mWidth;
			}
			requestLayout();
		}
	}

	/**
	 * Stacks the account row, a 1-px divider and the password row. It assigns accountInput and
	 * passwordInput, which later steps use.
	 */
	private void initInputLayout() {
		RelativeLayout.LayoutParams inputLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		inputLayout = new QBLinearLayout(context);
		inputLayout.setId(ID_BOTTOM_CONTAINER);
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		inputLayout.setBackgroundNormalPressIds(0, R.color.theme_common_color_item_bg, 0,
				R.color.theme_common_color_item_pressed_bg);
		inputContainer.addView(inputLayout, inputLayoutParams);

		View rowView = createAccountRow();
		LinearLayout.LayoutParams qqLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		inputLayout.addView(rowView, qqLayout);

		DividerLayout divider = new DividerLayout(context);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		int leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.account_login_input_middle_line_margin_left);
		int rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.account_login_input_middle_line_margin);
		dividerParams.setMargins(leftMargin, 0, rightMargin, 0);
		divider.setBackgroundNormalIds(QBStyleConstants.NONE, R.color.theme_common_color_item_line);

		inputLayout.addView(divider, dividerParams);

		rowView = createPasswordRow();
		qqLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		inputLayout.addView(rowView, qqLayout);

		// Each field names the other as its next input, so moving on from either one lands on the
		// other.
		accountInput.setNextInput(passwordInput);
		passwordInput.setNextInput(accountInput);
	}

	/**
	 * Builds the verification row and leaves it GONE until onVerifyImageLoaded gets an image for
	 * the current account. The image is sized one gap smaller than its box in each direction.
	 * Example: a 100 px wide box, a 48 px item and an 8 px gap give a 92×40 image.
	 */
	private void initVerifyLayout() {
		int verifyWidth = ResourceUtils.getDimensionPixelSize(R.dimen.account_login_input_verify_width);
		int verifyPicWidth = ResourceUtils.getDimensionPixelSize(R.dimen.account_login_input_verify_refresh_pic_width);
		int refreshButtonWidth = ResourceUtils.getDimensionPixelSize(R.dimen.account_login_input_verify_refresh_btn_width);
		int verifyHorGap = ResourceUtils.getDimensionPixelSize(R.dimen.account_login_input_verify_hor_gap);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, ID_BOTTOM_CONTAINER);
		layoutParams.topMargin = AccountPage.contentTopMargin;
		verifyLayout = new QBRelativeLayout(context);
		verifyLayout.setId(ID_INPUT_LAYOUT);
		verifyLayout.setVisibility(View.GONE);
		inputContainer.addView(verifyLayout, layoutParams);

		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
		layParams.addRule(RelativeLayout.LEFT_OF, ID_VERIFY_CONTAINER);
		verifyInput = new InputEditBox(context);
		verifyInput.setFocusable(true);
		verifyInput.setBackgroundNormalIds(itemBgNormal, 0);
		verifyInput.setId(ID_VERIFY_INPUT);
		verifyInput.setPadding(clearButtonGap, 0, clearButtonGap, 0);
		verifyInput.setClearEnabled(true);
		verifyInput.setImeOptions(inputFlags);
		verifyInput.setTextSize((float) ResourceUtils.getDimensionPixelSize(R.dimen.common_fontsize_t3));
		verifyInput.setTextColor(ResourceUtils.getColor(R.color.account_verify_text_color));
		verifyInput.setDividerVisible(false);

		verifyLayout.addView(verifyInput, layParams);

		layParams = new RelativeLayout.LayoutParams(verifyWidth, itemHeight);
		layParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layParams.leftMargin = verifyHorGap;
		verifyContainer = new QBLinearLayout(context);
		verifyInput.setFocusable(true);
		verifyContainer.setOrientation(QBLinearLayout.HORIZONTAL);
		verifyContainer.setId(ID_VERIFY_CONTAINER);
		verifyContainer.setBackgroundNormalIds(itemBgNormal, 0);
		verifyLayout.addView(verifyContainer, layParams);

		verifyLayout.setGravity(Gravity.CENTER_VERTICAL);

		verifyImage = new QBImageView(context);
		verifyImage.setScaleType(ImageView.ScaleType.FIT_XY);
		verifyImage.setUseMaskForNightMode(true);
		verifyImage.setLayoutParams(new LinearLayout.LayoutParams(verifyPicWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		verifyImage.setImageSize(verifyPicWidth - verifyHorGap, itemHeight - verifyHorGap);
		verifyContainer.addView(verifyImage);

		verifyRefreshButton = new QBImageView(context);
		verifyRefreshButton.setFocusable(true);
		verifyRefreshButton.setLayoutParams(new LinearLayout.LayoutParams(refreshButtonWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		verifyRefreshButton.setId(ID_VERIFY_REFRESH);
		verifyRefreshButton.setScaleType(ImageView.ScaleType.CENTER);
		verifyRefreshButton.setOnClickListener(this);
		verifyRefreshButton.setImageNormalPressIntIds(37037550, 0,
				QBStyleConstants.NONE);
		verifyContainer.addView(verifyRefreshButton);
	}

	/**
	 * A local button is built and then stored in the loginButton field. Both branches give it the
	 * same id, so onClick handles it the same way in either mode.
	 */
	private void initLoginButton() {
		ClickableView loginButton = new ClickableView(getContext(), 1);
		loginButton.setTextSize(buttonTextSize);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
		loginButton.setLayoutParams(lp);

		if (isLoginMode) {
			loginButton.setId(ID_LOGIN_BUTTON);
			loginButton.setText(ResourceUtils.getString(R.string.connect_wx_qq_trans_data_btn_text));
		} else {
			loginButton.setText(ResourceUtils.getString(R.string.account_login_bottom_login));
			loginButton.setId(ID_LOGIN_BUTTON);
		}

		loginButton.setFocusable(true);
		loginButton.setBackgroundNormalPressIds(0, R.color.theme_common_color_item_bg, 0,
				R.color.theme_common_color_item_pressed_bg);
		this.loginButton = loginButton;
		loginButton.setOnClickListener(this);
		bottomLayout.addView(loginButton);

		// In login mode a centred explanation line follows the button in bottomLayout.
		if (isLoginMode) {
			int margin = ResourceUtils.getDimensionPixelSize(R.dimen.auth_login_margin_top);
			HeadTextView tryTextView = new HeadTextView(getContext());
			tryTextView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, headerTextHeight);
			tryTextView.setLayoutParams(layoutParams);
			tryTextView.setTextColorNormalIds(R.color.theme_common_color_a3);
			tryTextView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_12));
			tryTextView.setText(ResourceUtils.getString(R.string.connect_wx_qq_trans_data_detail_text));
			layoutParams.setMargins(0, margin, 0, 0);
			bottomLayout.addView(tryTextView, layoutParams);
		}
	}

	/**
	 * Forget-password link on the left, register link on the right, with a weight-1 spacer between
	 * them that pushes register to the right edge. Row height is the link text size plus twice the
	 * margin; for example 14 + 2 × 8 = 30 px.
	 */
	private void initForgetRegisterRow() {
		int rightMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.account_input_qq_login_margin_right);
		int leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.account_input_qq_login_forget_margin_right);
		int margin = ResourceUtils.getDimensionPixelSize(R.dimen.account_choose_top_tips_bottom_margin);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		String text = ResourceUtils.getString(R.string.account_login_input_forget_password);
		HeadTextView button = new HeadTextView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		button.setTextSize(linkTextSize);
		button.setText(text);
		button.setTextColorNormalPressIds(R.color.theme_link_blue, R.color.theme_adrbar_btn_site_text_pressed);
		button.setOnClickListener(this);
		layoutParams.leftMargin = leftMargin;
		button.setId(ID_FORGET_PASSWORD);
		button.setFocusable(true);
		button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		linearLayout.addView(button, layoutParams);

		View view = new View(context);
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		viewParams.weight = 1.0f;
		linearLayout.addView(view, viewParams);

		text = ResourceUtils.getString(R.string.account_login_input_register_qq);
		button = new HeadTextView(context);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		button.setTextSize(linkTextSize);
		button.setText(text);
		button.setTextColorNormalPressIds(R.color.theme_link_blue, R.color.theme_adrbar_btn_site_text_pressed);
		button.setOnClickListener(this);
		layoutParams.rightMargin = rightMargin;
		button.setId(ID_REGISTER);
		button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		button.setFocusable(true);
		linearLayout.addView(button, layoutParams);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, linkTextSize + margin * 2);

		bottomLayout.addView(linearLayout, llp);
	}

	/**
	 * Returns the first saved account, in list order, that starts with input (case-sensitive). It
	 * returns an empty string when the list is null or empty or nothing matches, and skips null
	 * entries. The only caller passes text of at least one character.
	 */
	String findMatchingAccount(String input) {
		if (loginInfoList == null || loginInfoList.size() <= 0)
			return "";
		WloginLoginInfo_x info = null;
		for (int i = 0; i < loginInfoList.size(); i++) {
			info = loginInfoList.get(i);
			if (info != null) {
				if (info.mAccount.startsWith(input)) {
					return info.mAccount;
				}
			}
		}
		return "";
	}

	@Override
	public void onInputAction(int valueType) {
		if (valueType == 2) {
			String currentText = getAccountText();
			loginManager.prepareAccount(currentText);
			reloadAccounts();
			passwordInput.setText("");
		}
	}

	@Override
	public void onInputChanged(int before, int after) {
		if (accountInput != null && inputLayout.getVisibility() == View.VISIBLE) {
			accountInput.getEditText().hideSoftInput();
			accountInput.getEditText().showSoftInputDelayed(200);
		}
	}

	@Override
	public void onLoginResult(final String account, final int reason, Bundle data) {
		if (reason == 1 || reason == -7643129) {
			if (passwordInput != null) {
				passwordInput.setText("");
			}
			return;
		}
	}

	@Override
	public void onVerifyImageLoaded(String account, Bitmap map) {
		String input = getAccountText();
		if (TextUtils.isEmpty(input) || !(input.toLowerCase().equalsIgnoreCase(account)) || map == null
				|| map.isRecycled()) {
			verifyImage.setImageBitmap(null);
			verifyLayout.setVisibility(View.GONE);
			return;
		}
		verifyImage.setImageBitmap(map);
		verifyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing without saved accounts. When the popup is closed, it opens anchored at
	 * accountRow, shifted up by the status bar height if the status bar is visible. It then passes
	 * accountInput's screen rectangle, shifted the same way, as the anchor rect. When the popup is
	 * open, it shows the clear button of whichever field has focus and dismisses the popup.
	 */
	public void toggleAccountPopup(boolean requestNew) {
		if (loginInfoList != null && loginInfoList.size() > 0) {
			if (accountPopup == null) {
				accountPopup = new AccountPopupList(context);
				accountPopup.setActionListener((AccountPopupList.OnActionListener) this);
			}
			accountPopup.setAccounts(loginInfoList);
			if (!accountPopup.isShowing()) {
				// The account clear button is hidden while the popup is open. onPopupStateChanged
				// and the close branch bring it back.
				accountInput.clearButton.setVisibility(View.INVISIBLE);
				boolean hasCaption = ScreenMetrics.isStatusBarVisible((Window) null);
				if (hasCaption) {
					accountPopup.show(accountRow, 0, -1 * DeviceUtils.getStatusBarHeight());
				} else {
					accountPopup.show(accountRow, 0, 0);
				}
				accountPopup.setItemClickListener((View.OnClickListener) this);
				int[] location = new int[2];
				accountInput.getLocationOnScreen(location);
				int x = location[0], y = location[1] - (hasCaption ? DeviceUtils.getStatusBarHeight() : 0);
				Rect rect = new Rect();
				rect.set(x, y, x + accountInput.getWidth(), y + accountInput.getHeight());

				accountPopup.setAnchorRect(rect, this);

			} else {
				if (accountInput.hasFocus()) {
					accountInput.clearButton.setVisibility(View.VISIBLE);
					passwordInput.clearButton.setVisibility(View.INVISIBLE);
				} else {
					accountInput.clearButton.setVisibility(View.INVISIBLE);
					passwordInput.clearButton.setVisibility(View.VISIBLE);
				}
				accountPopup.dismiss();
			}
		}
	}

	@Override
	public void onPopupSelect(int digest) {
	}

	@Override
	public void onLoginStart() {
	}

	@Override
	public boolean isVerifyVisible() {
		return verifyLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onScrollToInput() {
		scrollToInput();
	}

	@Override
	public void onScrollReset() {
		resetScroll();
	}

	/**
	 * Reloads the saved list, then fills in the host's last account only if saved logins exist and
	 * hasAccountList is set. Otherwise the fields are reset to an empty account.
	 */
	public void refreshAccounts() {
		reloadAccounts();
		if (loginInfoList != null && loginInfoList.size() > 0 && hasAccountList) {
			setAccountText(loginManager.getLastAccount());
		} else {
			setAccountText("");
		}
		requestLayout();
	}

	/**
	 * Loads the list, removes the first entry equal to currentAccount (case-sensitive), and then
	 * shows the dropdown only if entries remain. The clear button width and any existing popup are
	 * updated to match.
	 */
	public void reloadAccounts() {
		if (accountListEnabled) {
			loginInfoList = loginManager.getLoginInfoList();
		} else {
			loginInfoList = null;
		}
		// 去掉当前登陆的账号
		if (loginInfoList != null && loginInfoList.size() > 0 && !TextUtils.isEmpty(currentAccount)) {
			int tobeRemoved = -1;
			WloginLoginInfo_x info = null;
			for (int i = 0; i < loginInfoList.size(); i++) {
				info = loginInfoList.get(i);
				if (currentAccount.equals(info.mAccount)) {
					tobeRemoved = i;
					break;
				}
			}
			if (tobeRemoved >= 0) {
				loginInfoList.remove(tobeRemoved);
			}
		}
		if (loginInfoList != null && loginInfoList.size() > 0) {
			dropdownButton.setVisibility(View.VISIBLE);
		} else {
			dropdownButton.setVisibility(View.GONE);
		}
		updateInputWidth();
		if (accountPopup != null) {
			accountPopup.setAccounts(loginInfoList);
		}
	}

	@Override
	public void deactivate() {
		clearInputFocus();
		super.deactivate();
	}

	public void dismissKeyboard() {
		if (accountInput != null && inputLayout.getVisibility() == View.VISIBLE)
			accountInput.getEditText().hideSoftInput();
	}

	/**
	 * Releases focus from at most one field, checked in the order account, password, verification.
	 * Returns whether any of them had focus.
	 */
	public boolean clearInputFocus() {
		boolean hasFocus = true;
		if (accountInput.getEditText().isFocused()) {
			accountInput.getEditText().releaseFocus();
		} else if (passwordInput.getEditText().isFocused()) {
			passwordInput.getEditText().releaseFocus();
		} else if (verifyInput.getEditText().isFocused()) {
			verifyInput.getEditText().releaseFocus();
		} else {
			hasFocus = false;
		}
		return hasFocus;
	}

	/**
	 * Scrolls only when a preset view pushed the inputs down. It scrolls by the extra top margin,
	 * so the inputs sit where they would without the preset view. Example: 120 px preset margin
	 * minus 40 px normal margin scrolls 80 px.
	 */
	public void scrollToInput() {
		if (!TextUtils.isEmpty(presetAccount) && presetTag != null) {
			scrollTo(
					0,
					ResourceUtils.getDimensionPixelSize(R.dimen.auth_input_qq_margin_top)
							- AccountPage.contentTopMargin);
		}
	}

	public void resetScroll() {
		scrollTo(0, 0);
	}

	/**
	 * The button is enabled only when both fields are non-empty; the placeholder password counts
	 * as filled. State changes only on a flip, and clickable is kept equal to enabled because
	 * onEditorAction checks isClickable.
	 */
	public void updateLoginButton() {
		boolean enable = !TextUtils.isEmpty(accountInput.getText()) && !TextUtils.isEmpty(passwordInput.getText());
		if (loginButton.isEnabled() != enable) {
			loginButton.setClickable(enable);
			loginButton.setEnabled(enable);
		}
	}

	@Override
	public void onHideKeyboard() {
		dismissKeyboard();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == ID_LOGIN_BUTTON) {
			doLogin();
		} else if (vId == ID_CLEAR_PASSWORD) {
			passwordInput.setText("");
		} else if (vId == ID_CLEAR_ACCOUNT) {
			accountInput.setText("");
		} else if (vId == ID_DROPDOWN) {
			toggleAccountPopup(true);
		} else if (vId == ID_VERIFY_REFRESH) {
			loginManager.refreshVerifyCode(accountInput.getText().toString());
		} else if (vId == ID_RELOAD) {
			loginManager.reload();
		} else if (vId == ID_SHOW_LIST) {
			inputLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else if (vId == 10011) {
			// an account row in the popup list
			WloginLoginInfo_x info = (WloginLoginInfo_x) v.getTag();
			setAccountText(info.mAccount);
			toggleAccountPopup(false);
		} else if (vId == 10012) {
			// the delete button of a popup row
			View row = (View) v.getParent();
			// The delete button's parent row carries the login info as its tag. The host's
			// prepareAccount gets the account, and the fields are cleared if that account is the
			// one currently shown.
			Object object = row.getTag();
			if (object instanceof WloginLoginInfo_x) {
				WloginLoginInfo_x info = (WloginLoginInfo_x) object;
				String account = info.mAccount;
				loginManager.prepareAccount(account);
				String currentText = getAccountText();
				if (!StringUtils.isEmpty(currentText) && currentText.equalsIgnoreCase(account)) {
					clearInputs();
				}
				reloadAccounts();
			}
		} else if (vId == ID_FORGET_PASSWORD) {
			// Both links open their resource URL as a browser request.
			String url = ResourceUtils.getString(R.string.account_forget_password_url);
			BrowserEngine2.getInstance();
			new OpenRequest(url).setFromWhere(33).setOpenType((byte) 0).setExtras((Bundle) null).dispatch();
		} else if (vId == ID_REGISTER) {
			String url = ResourceUtils.getString(R.string.account_register_qq_url);
			BrowserEngine2.getInstance();
			new OpenRequest(url).setFromWhere(33).setOpenType((byte) 0).setExtras((Bundle) null).dispatch();
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (accountPopup != null) {
			if (accountPopup.isShowing()) {
				accountPopup.dismiss();
			}
		}
		if (!hasPresetAccount) {
			if (tipView != null) {
				tipView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onEditorAction(EditTextViewBaseNew view, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
				|| actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (true == loginButton.isClickable()) {
				doLogin();
			}
			handled = loginButton.isClickable() ? true : false;
		}
		return handled;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onPopupStateChanged() {
		if (accountPopup.isShowing()) {
			if (!TextUtils.isEmpty(lastAccountText)) {
				if (accountInput.hasFocus())
					accountInput.clearButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Special mode is loginType 3. initViews skips the forget and register links in this mode.
	 */
	public boolean isSpecialMode() {
		if (loginType == 3) {
			return true;
		} else {
			return false;
		}
	}

	private Runnable hideKeyboardTask = new Runnable() {
		@Override
		public void run() {
			dismissKeyboard();
		}
	};
}
