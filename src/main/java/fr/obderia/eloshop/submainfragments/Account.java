/*
 * Backs the account-editing screen: it fills the form from the shared AccountManager, pushes each
 * edit back into it through text watchers, and sends the form to the server through UpdateAccount
 * when the validate menu action fires or a Facebook profile arrives. Watchers are attached only
 * while the view is live (mIsVisible), and are detached around every programmatic refill so that
 * reloading the fields does not write back into the manager. The same screen also holds the
 * iBeacon finder switch, stored in MyPreferences, which starts or stops IBeaconService. A
 * Bluetooth state receiver, registered in onAttach and removed in onDetach, keeps the
 * Bluetooth-disabled warning and its enable button current.
 */
package fr.obderia.eloshop.submainfragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sromku.simple.fb.entities.Profile;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.APIRequest;
import fr.obderia.eloshop.api.GetFacebookInfo;
import fr.obderia.eloshop.api.UpdateAccount;
import fr.obderia.eloshop.api.data.AccountInfo;
import fr.obderia.eloshop.helper.BluetoothHelper;
import fr.obderia.eloshop.helper.UIHelper;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.manager.MyPreferences;
import fr.obderia.eloshop.services.IBeaconService;
import fr.obderia.eloshop.views.CustomButton;
import fr.obderia.eloshop.views.CustomEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Account extends SubMain implements APIRequest.APIRequestListener<AccountInfo>, AccountManager.AccountManagerListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, GetFacebookInfo.GetFacebookListener {

    /**
     * Public tag for this screen.
     */
    public static final String TAG = "Account";

    private CustomEditText mFirstName;
    private CustomEditText mLastName;
    private CustomEditText mMail;
    private CustomEditText mPhoneNumber;
    private CustomEditText mBirth;
    private CustomEditText mPostalCode;
    private CustomEditText mCity;
    private CheckBox mCheckBox;
    private CheckBox mCheckBoxIBeacon;
    private ScrollView mScrollView;
    private TextView mTextViewNotSaved;
    private TextView mTextViewBluetoothDisabled;
    private CustomButton mBtnEnableBluetooth;
    private AccountManager mManager;
    private BluetoothHelper mBluetoothHelper;
    private UIHelper mUIHelper;
    private View mRootView;
    private GetFacebookInfo mFacebook;
    private Button mButtonFacebook;
    private Activity mActivity;
    /**
     * True only between onViewStateRestored and onDestroyView, the span in which the watchers are
     * attached; onAccountReset reads it to know whether watchers must be removed and put back.
     */
    private boolean mIsVisible = false;

    /**
     * Only BluetoothAdapter.ACTION_STATE_CHANGED is registered for this receiver in onAttach, so
     * it reacts to the adapter being switched on or off.
     */
    private BroadcastReceiver mBtAndWifiChangeStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshBluetoothInterface();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept across view recreation, so the lookups and listener setup run
        // once per fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.account, container, false);

            mUIHelper = new UIHelper(inflater.getContext());
            mBluetoothHelper = new BluetoothHelper(inflater.getContext());

            mScrollView = (ScrollView) mRootView.findViewById(R.id.scrollView);
            mTextViewNotSaved = (TextView) mRootView.findViewById(R.id.textViewNotSaved);

            mFirstName = (CustomEditText) mRootView.findViewById(R.id.accountFirstName);
            mLastName = (CustomEditText) mRootView.findViewById(R.id.accountLastName);
            mMail = (CustomEditText) mRootView.findViewById(R.id.accountMail);
            mPhoneNumber = (CustomEditText) mRootView.findViewById(R.id.accountPhoneNumber);
            mBirth = (CustomEditText) mRootView.findViewById(R.id.accountBirth);
            mPostalCode = (CustomEditText) mRootView.findViewById(R.id.accountPostalCode);
            mCity = (CustomEditText) mRootView.findViewById(R.id.accountCity);
            mCheckBox = (CheckBox) mRootView.findViewById(R.id.accountCheckBox);
            mCheckBoxIBeacon = (CheckBox) mRootView.findViewById(R.id.iBeaconCheckbox);
            mTextViewBluetoothDisabled = (TextView) mRootView.findViewById(R.id.textViewBluetoothDisabled);
            mBtnEnableBluetooth = (CustomButton) mRootView.findViewById(R.id.btnEnableBluetooth);

            // On devices without BLE the iBeacon block, the warning and the enable button are all
            // hidden, and refreshBluetoothInterface then leaves them untouched.
            if (mBluetoothHelper.supportBle()) {
                mRootView.findViewById(R.id.linearLayoutIBeacon).setVisibility(View.VISIBLE);
                // The stored preference is applied before the change listener is attached on the
                // next lines, so restoring the box does not start or stop the service.
                mCheckBoxIBeacon.setChecked(new MyPreferences(getActivity()).iBeaconFinderIsEnabled());
            } else {
                mRootView.findViewById(R.id.linearLayoutIBeacon).setVisibility(View.GONE);
                mTextViewBluetoothDisabled.setVisibility(View.GONE);
                mBtnEnableBluetooth.setVisibility(View.GONE);
            }

            mFacebook = new GetFacebookInfo(getActivity());
            mButtonFacebook = (Button) mRootView.findViewById(R.id.accountLoginWithFacebookBtn);

            mButtonFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFacebook.login();
                }
            });

            mFacebook.setListener(this);

            mBirth.setOnClickListener(mBirthClick);
            mCheckBoxIBeacon.setOnCheckedChangeListener(this);
            mBtnEnableBluetooth.setOnClickListener(this);

        } else {
            // A reused view may still sit in its previous container, and a view can have only one
            // parent, so it is detached before being returned again.
            if (mRootView.getParent() != null) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
        }

        refreshBluetoothInterface();

        return mRootView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The fields are filled from the manager after the framework has restored its saved view
        // state, so the manager's data wins; mIsVisible is still false here, so the reset does not
        // touch the watchers, and they are attached just after.
        onAccountReset();
        mIsVisible = true;
        addWatchers();
    }

    @Override
    public void onDestroyView() {
        // Watchers come off with the view, so the manager gets no updates from fields that are no
        // longer shown.
        removeWatchers();

        mIsVisible = false;

        super.onDestroyView();
    }

    private void refreshBluetoothInterface() {
        // The null checks matter because onAttach and the broadcast receiver can call this before
        // onCreateView has built the helper and views.
        if (mBluetoothHelper != null && mBluetoothHelper.supportBle() && mTextViewBluetoothDisabled != null) {
            // The warning appears only when the user wants the iBeacon finder and the adapter is
            // off; if either is false, both the text and the button are hidden.
            if (new MyPreferences(getActivity()).iBeaconFinderIsEnabled() && !mBluetoothHelper.isEnabled()) {
                mTextViewBluetoothDisabled.setVisibility(View.VISIBLE);
                mBtnEnableBluetooth.setVisibility(View.VISIBLE);
            } else {
                mTextViewBluetoothDisabled.setVisibility(View.GONE);
                mBtnEnableBluetooth.setVisibility(View.GONE);
            }
        }
    }

    private void addWatchers() {
        mFirstName.addTextChangedListener(mFirstNameWatcher);
        mLastName.addTextChangedListener(mLastNameWatcher);
        mMail.addTextChangedListener(mMailWatcher);
        mPhoneNumber.addTextChangedListener(mPhoneNumberWatcher);
        mBirth.addTextChangedListener(mBirthWatcher);
        mPostalCode.addTextChangedListener(mPostalCodeWatcher);
        mCity.addTextChangedListener(mCityWatcher);
        // The consent box takes a separate change listener, and removeWatchers clears it by
        // setting null.
        mCheckBox.setOnCheckedChangeListener(mCheckBoxWatcher);
    }

    private void removeWatchers() {
        mFirstName.removeTextChangedListener(mFirstNameWatcher);
        mLastName.removeTextChangedListener(mLastNameWatcher);
        mMail.removeTextChangedListener(mMailWatcher);
        mPhoneNumber.removeTextChangedListener(mPhoneNumberWatcher);
        mBirth.removeTextChangedListener(mBirthWatcher);
        mPostalCode.removeTextChangedListener(mPostalCodeWatcher);
        mCity.removeTextChangedListener(mCityWatcher);
        mCheckBox.setOnCheckedChangeListener(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;

        // Listening to the shared manager makes onAccountChange and onAccountReset fire when the
        // account data changes elsewhere; the listener is removed in onDetach.
        mManager = AccountManager.getSingleton(activity);
        mManager.addListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        mActivity.registerReceiver(mBtAndWifiChangeStateListener, intentFilter);

        refreshBluetoothInterface();
    }

    @Override
    public void onDetach() {
        if (mManager != null) {
            mManager.removeListener(this);
        }

        if (mActivity != null) {
            // Any exception from unregistering is swallowed, so detaching goes on and mActivity is
            // still cleared.
            try {
                mActivity.unregisterReceiver(mBtAndWifiChangeStateListener);
            } catch (Exception e) {
            }

            mActivity = null;
        }

        super.onDetach();
    }

    @Override
    public int getMenuRessource() {
        return R.menu.menu_account;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionValidate:
                saveInformations();
                break;
        }

        // The validate action triggers a save, and the item is still passed on to the parent.
        return super.onOptionsItemSelected(item);
    }

    private void saveInformations() {

        askCloseDrawer();

        // Only one contact method has to be valid: a good e-mail with an empty phone, or a valid
        // phone with an empty e-mail, is enough. Otherwise an error alert is shown and nothing is
        // sent.
        if (isValidEmail(mMail.getText()) || isValidPhoneNumber(mPhoneNumber.getText())) {
            mUIHelper.showWaiter(getResources().getString(R.string.account_get));

            UpdateAccount.UpdateAccountParams params = new UpdateAccount.UpdateAccountParams(
                mFirstName.getText().toString(),
                mLastName.getText().toString(),
                mMail.getText().toString(),
                mPhoneNumber.getText().toString(),
                mBirth.getText().toString(),
                mPostalCode.getText().toString(),
                mCity.getText().toString(),
                mCheckBox.isChecked() ? 1 : 0
            );

            // The answer comes back through APIRequestCallback, which hides the waiter shown
            // above.
            new UpdateAccount(getActivity(), params, this).execute(true);
        } else {
            mUIHelper.alert(getResources().getString(R.string.account_error));
        }

    }

    /**
     * Opens a date picker seeded from the birth field, which is expected as day/month/year
     * separated by slashes.
     */
    private View.OnClickListener mBirthClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String currentBirthDateText = mBirth.getText().toString();

            // Defaults are 1 January 1980; the month is zero-based, as DatePickerDialog expects.
            int day = 1, month = 0, year = 1980;

            if (!TextUtils.isEmpty(currentBirthDateText)) {
                String[] elts = currentBirthDateText.split("/");

                // Each part is parsed on its own, so a bad part keeps only its own default:
                // "05/xx/1990" gives day 5, January, year 1990. Text without exactly two slashes
                // keeps all the defaults.
                if (elts.length == 3) {
                    try {
                        day = Integer.parseInt(elts[0]);
                    } catch (Exception e) { }

                    try {
                        // The month is shifted down to zero-based, so "05/03/1990" opens the
                        // picker on month index 2 (March).
                        month = Integer.parseInt(elts[1]) - 1;
                    } catch (Exception e) { }

                    try {
                        year = Integer.parseInt(elts[2]);
                    } catch (Exception e) { }
                }
            }

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    // The chosen date is written back padded, with the month shifted back to
                    // one-based: day 5, month index 2, 1990 becomes "05/03/1990". The text change
                    // then reaches the manager through mBirthWatcher when it is attached.
                    mBirth.setText(
                        new StringBuilder().append(padding(dayOfMonth))
                            .append("/")
                            .append(padding(monthOfYear + 1))
                            .append("/")
                            .append(year)
                    );
                }
            }, year, month, day);

            dialog.show();
        }
    };

    /**
     * Prefixes a zero to values below 10, so 7 gives "07" and 12 stays "12".
     */
    private String padding(int val) {
        return new StringBuilder()
            .append(val < 10 ? "0" : "")
            .append(val)
        .toString();
    }

    private boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private boolean isValidPhoneNumber(CharSequence phone_number) {
        // Accepts French numbers: an optional +33 or 0033 prefix with an optional space, or a
        // leading 0, then a digit from 1 to 9 and four pairs of digits, each pair optionally
        // preceded by a space. For example "06 12 34 56 78" and "+33612345678" both match.
        Pattern pattern = Pattern.compile("^((\\+|00)33\\s?|0)[1-9](\\s?\\d{2}){4}$");

        Matcher matcher = pattern.matcher(phone_number);

        return matcher.find();
    }

    @Override
    public void APIRequestCallback(APIRequest.Result<AccountInfo> result) {
        mUIHelper.hideWaiter();

        if (result.success) {
            // On success, the server's account data replaces the manager's copy.
            mManager.setAll(result.data);

            mUIHelper.alert(getResources().getString(R.string.correct_info));
        } else {
            mUIHelper.alert(result.getError(getActivity()));
        }
    }

    @Override
    public void onDrawerOpen() {
        blur();
    }

    /**
     * Hides the soft keyboard for each text field except the birth field, which is edited through
     * the date picker.
     */
    public void blur() {
        keyboardDown(mFirstName);
        keyboardDown(mLastName);
        keyboardDown(mMail);
        keyboardDown(mPhoneNumber);
        keyboardDown(mPostalCode);
        keyboardDown(mCity);
    }

    public void keyboardDown(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the field's window token.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onAccountChange() {
        if (mTextViewNotSaved != null) {
            // The "not saved" notice follows the manager's record of unsaved changes.
            mTextViewNotSaved.setVisibility(mManager.unSavedChange() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAccountReset() {
        // mCheckBox stands in for all form views: if it is null, the view has not been built yet
        // and only the notice update below runs.
        if (mCheckBox != null) {
            AccountInfo info = mManager.getData();

            // Without this, each setText below would fire a watcher and write the same values back
            // into the manager while it is being reset.
            if (mIsVisible) removeWatchers();

            mFirstName.setText(info.p_prenom);
            mLastName.setText(info.p_nom);
            mMail.setText(info.p_email);
            mPhoneNumber.setText(info.p_telephone);
            mBirth.setText(info.p_dateNaissance);
            mPostalCode.setText(info.p_cp);
            mCity.setText(info.p_ville);

            if (info.contact == 1) {
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }

            if (mIsVisible) addWatchers();
        }

        onAccountChange();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This fragment is also the change listener for the iBeacon box only; the consent box uses
        // mCheckBoxWatcher.
        if (buttonView == mCheckBoxIBeacon) {
            new MyPreferences(getActivity()).enableIBeaconFinder(isChecked);

            if (isChecked) {
                IBeaconService.start(getActivity());
            } else {
                IBeaconService.stop(getActivity());
            }

            refreshBluetoothInterface();

            // The scroll is posted so that it runs after the visibility changes from
            // refreshBluetoothInterface, making the new state of the bottom section visible.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnEnableBluetooth) {
            // Bluetooth is enabled through the system request screen; the state broadcast that
            // follows refreshes the warning.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
        }
    }

    /**
     * A Facebook profile replaces the name and e-mail and clears the phone, birth date, city and
     * postal code, both in the manager and in the fields. The form is then saved at once, and
     * because the phone is now empty, the save goes through only if the profile e-mail is valid.
     */
    @Override
    public void response(Profile profile) {
        mManager.setFirstName(profile.getFirstName());
        mManager.setLastname(profile.getLastName());
        mManager.setEmail(profile.getEmail());
        mManager.setPhone("");
        mManager.setBirthDate("");
        mManager.setCity("");
        mManager.setPostalCode("");

        mFirstName.setText(profile.getFirstName());
        mLastName.setText(profile.getLastName());
        mMail.setText(profile.getEmail());
        mPostalCode.setText("");
        mBirth.setText("");
        mCity.setText("");
        mPhoneNumber.setText("");

        saveInformations();
    }

    /**
     * Gives empty before and after callbacks, so each field watcher below only implements
     * onTextChanged.
     */
    public abstract class SmallTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) { }
    }

    /**
     * Each field watcher copies the whole field text into the matching manager setter on every
     * change.
     */
    private SmallTextWatcher mFirstNameWatcher = new SmallTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mManager.setFirstName(mFirstName.getText().toString());
        }
    };

    private SmallTextWatcher mLastNameWatcher = new SmallTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mManager.setLastname(mLastName.getText().toString());
        }
    };

    private SmallTextWatcher mMailWatcher = new SmallTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mManager.setEmail(mMail.getText().toString());
        }
    };

    private SmallTextWatcher mPhoneNumberWatcher = new SmallTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mManager.setPhone(mPhoneNumber.getText().toString());
        }
    };

    private SmallTextWatcher mBirthWatcher = new SmallTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mManager.setBirthDate(mBirth.getText().toString());
        }
    };

    private SmallTextWatcher mPostalCodeWatcher = new SmallTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mManager.setPostalCode(mPostalCode.getText().toString());
        }
    };

    private SmallTextWatcher mCityWatcher = new SmallTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mManager.setCity(mCity.getText().toString());
        }
    };

    /**
     * Mirrors the consent checkbox into the manager as a boolean.
     */
    private CompoundButton.OnCheckedChangeListener mCheckBoxWatcher = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mManager.setContact(isChecked);
        }
    };
}
