/*
 * Edits a working copy of the shop manager's search parameters: free text, category, group, an
 * "around me" switch and a radius. On the first view creation it inflates the layout once, wires
 * the listeners and starts two API requests whose callbacks fill the category spinner and the
 * group field. Until each request succeeds, its control shows a loading label and stays disabled.
 * User changes reach the copy through the listener callbacks, and onDetach reads the remaining
 * widget values and hands the copy back to the shop manager. A GroupsFragment picks the group and
 * reports the choice through onGroupFragmentSelectGroup.
 */
package fr.obderia.eloshop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import fr.obderia.eloshop.api.APIRequest;
import fr.obderia.eloshop.api.GetCategories;
import fr.obderia.eloshop.api.data.Category;
import fr.obderia.eloshop.api.data.Group;
import fr.obderia.eloshop.api.getGroups;
import fr.obderia.eloshop.manager.ShopManager;
import fr.obderia.eloshop.views.FloatHintEditText;
import fr.obderia.eloshop.views.SpinnerEx;

/**
 * The fragment is itself the listener for every control and for the group picker, so all callbacks
 * update the same mSearchParams instance.
 */
public class SearchFragment extends AbstractGeneralFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, GroupsFragment.GroupFragmentListener, SpinnerEx.SpinnerExChangeListener {
    protected static final String TAG = "SearchFragment";

    private View mRootView;

    private FloatHintEditText mEditTextSearch;

    private SpinnerEx mSpinnerExCategories;

    private FloatHintEditText mEditTextGroup;

    private SwitchCompat mSwitchCompatAroundMe;

    private TextView mTextViewRadiusTitle;

    private SeekBar mSeekBarRadius;

    private TextView mTextViewRadiusValue;

    /**
     * Stays null until the categories request succeeds; parseCategories uses null to choose the
     * loading state.
     */
    private Category.Categories mCategories;

    /**
     * Stays null until the groups request succeeds; parseGroups and selectGroup both test it.
     */
    private Group.Groups mGroups;

    private ShopManager mShopManager;

    /**
     * This is a clone, not the manager's object, so edits stay local until onDetach stores them
     * with setSearchParams.
     */
    private ShopManager.SearchParams mSearchParams;

    @Override
    public int getToolbarColor() {
        return getResources().getColor(R.color.toolbarColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated and the requests are started only once per fragment instance;
        // later calls return the same view instead of reloading.
        if (mRootView == null) {
            mShopManager = ShopManager.getSingleton(getActivity());

            // Cloning keeps the manager's current parameters untouched while the user edits.
            mSearchParams = mShopManager.getSearchParams().clone();

            mRootView = inflater.inflate(R.layout.search, container, false);

            mEditTextSearch = (FloatHintEditText) mRootView.findViewById(R.id.editTextSearch);
            mSpinnerExCategories = (SpinnerEx) mRootView.findViewById(R.id.spinnerExCategories);
            mEditTextGroup = (FloatHintEditText) mRootView.findViewById(R.id.editTextGroup);
            mSwitchCompatAroundMe = (SwitchCompat) mRootView.findViewById(R.id.switchCompatAroundMe);
            mTextViewRadiusTitle = (TextView) mRootView.findViewById(R.id.textViewRadiusTitle);
            mSeekBarRadius = (SeekBar) mRootView.findViewById(R.id.seekBarRadius);
            mTextViewRadiusValue = (TextView) mRootView.findViewById(R.id.textViewRadiusValue);

            mEditTextSearch.setHintAlwaysVisible(true);

            mSpinnerExCategories.setSpinnerExChangeListener(this);

            mEditTextGroup.setOnClickListener(this);

            mSwitchCompatAroundMe.setOnCheckedChangeListener(this);

            mSeekBarRadius.setOnSeekBarChangeListener(this);

            new GetCategories(getActivity(), new APIRequest.APIRequestListener<Category.Categories>() {
                @Override
                public void APIRequestCallback(APIRequest.Result<Category.Categories> result) {
                    // On failure or empty data, the spinner is hidden after a toast; the
                    // getActivity check skips this if the fragment has been detached before the
                    // response arrives.
                    if (!result.success || result.data == null) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.unableToLoadCategories, result.getError(getActivity())), Toast.LENGTH_LONG).show();

                            mSpinnerExCategories.setVisibility(View.GONE);
                        }
                    } else {
                        mCategories = result.data;
                        // Refreshes the spinner with the loaded list, replacing the loading
                        // placeholder.
                        parseCategories();
                    }
                }
            }).execute();

            new getGroups(getActivity(), new APIRequest.APIRequestListener<Group.Groups>() {
                @Override
                public void APIRequestCallback(APIRequest.Result<Group.Groups> result) {
                    if (!result.success || result.data == null) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.unableToLoadGroups, result.getError(getActivity())), Toast.LENGTH_LONG).show();

                            // Without groups the field is hidden, so selectGroup can't be reached
                            // through it.
                            mEditTextGroup.setVisibility(View.GONE);
                        }
                    } else {
                        mGroups = result.data;
                        parseGroups();
                    }
                }
            }).execute();

        } else if (mRootView.getParent() != null) {
            // Reuse the already inflated view: detach it from its previous parent first
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, including when the cached view is reused, so the widgets
        // always reflect mSearchParams.
        setUpView();
    }

    private void setUpView() {
        if (mRootView != null && mSearchParams != null) {
            mEditTextSearch.setText(mSearchParams.fullTextSearch);
            mSwitchCompatAroundMe.setChecked(mSearchParams.aroundMe);
            mSeekBarRadius.setProgress(mSearchParams.getRadiusPercent());
            mTextViewRadiusValue.setText(getActivity().getString(R.string.km, mSearchParams.radius + ""));

            // The radius title, bar and value are shown only while "around me" is on, matching
            // what onCheckedChanged does later.
            mTextViewRadiusTitle.setVisibility(mSearchParams.aroundMe ? View.VISIBLE : View.GONE);
            mSeekBarRadius.setVisibility(mSearchParams.aroundMe ? View.VISIBLE : View.GONE);
            mTextViewRadiusValue.setVisibility(mSearchParams.aroundMe ? View.VISIBLE : View.GONE);

            // Shows either the loaded lists or the loading state, depending on whether the
            // requests have returned yet.
            parseCategories();

            parseGroups();
        }
    }

    private void parseCategories() {
        if (getActivity() != null && mSpinnerExCategories != null) {
            // post defers the update to the view's UI-thread queue, so it also runs on the UI
            // thread when it is triggered from a request callback.
            mSpinnerExCategories.post(new Runnable() {
                @Override
                public void run() {
                    if (mCategories != null) {
                        // One extra slot holds the "all" entry at index 0. For example, with 3
                        // categories both arrays have 4 entries, and values become "", id1, id2,
                        // id3.
                        String[] values = new String[mCategories.size() + 1];
                        String[] labels = new String[mCategories.size() + 1];

                        values[0] = "";
                        labels[0] = getActivity().getString(R.string.allF);

                        int i = 1;
                        for (Category cat : mCategories) {
                            values[i] = cat.id + "";
                            labels[i] = cat.title;
                            i++;
                        }

                        mSpinnerExCategories.setValues(values, labels);

                        // Reselects the stored category; an empty category matches the "all"
                        // entry.
                        mSpinnerExCategories.setValue(mSearchParams.category);

                        mSpinnerExCategories.setEnabled(true);
                    } else {
                        // Uses a single placeholder whose value is the stored category, so
                        // setValue still finds a match while loading.
                        String[] values = new String[1];
                        String[] labels = new String[1];

                        values[0] = mSearchParams.category;

                        labels[0] = getActivity().getString(R.string.loading);

                        mSpinnerExCategories.setValues(values, labels);

                        mSpinnerExCategories.setValue(mSearchParams.category);

                        mSpinnerExCategories.setEnabled(false);
                    }
                }
            });
        }
    }

    private void parseGroups() {
        if (getActivity() != null && mEditTextGroup != null) {
            mEditTextGroup.post(new Runnable() {
                @Override
                public void run() {
                    if (mGroups != null) {
                        // An empty group means no filter and shows the "all" label; otherwise it
                        // shows the label saved from the picker.
                        if (TextUtils.isEmpty(mSearchParams.group)) {
                            mEditTextGroup.setText(mCurrentActivity.getString(R.string.all));
                        } else {
                            mEditTextGroup.setText(mSearchParams.groupLabel);
                        }

                        mEditTextGroup.setEnabled(true);
                    } else {
                        mEditTextGroup.setText(mCurrentActivity.getString(R.string.loading));

                        mEditTextGroup.setEnabled(false);
                    }
                }
            });
        }
    }

    @Override
    public void onDetach() {
        // Closes the keyboard before the fragment leaves, since the text field may still have
        // focus.
        mUIHelper.closeKeyboard(mCurrentActivity);

        // mShopManager is set only in onCreateView, so nothing is saved if the view was never
        // built.
        if (mRootView != null && mShopManager != null) {
            // Category and group are already written by their callbacks; only the text, the switch
            // and the radius are read from the widgets here.
            mSearchParams.fullTextSearch = mEditTextSearch.getText().toString();
            mSearchParams.aroundMe = mSwitchCompatAroundMe.isChecked();
            mSearchParams.setRadiusPercent(mSeekBarRadius.getProgress());

            mShopManager.setSearchParams(mSearchParams);
        }

        super.onDetach();
    }

    private void selectGroup() {
        // The picker opens only after the groups have loaded; before that the field is also
        // disabled.
        if (mGroups != null) {
            mUIHelper.closeKeyboard(mCurrentActivity);

            // Passes the current group value so the picker receives the existing selection.
            GroupsFragment groupsFragment = GroupsFragment.createInstance(mGroups, mSearchParams.group);

            groupsFragment.setGroupFragmentListener(this);

            askOpenFragment(groupsFragment);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mEditTextGroup)
            selectGroup();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on while location is off reverts it. That setChecked(false) calls
        // this method again with false, which hides the radius controls, and the dialog then
        // offers to open the location settings.
        if (isChecked && mShopManager.gpsIsOff()) {
            mSwitchCompatAroundMe.setChecked(false);

            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

            adb.setTitle(getActivity().getString(R.string.locationIsDisabled));
            adb.setMessage(getActivity().getString(R.string.enableLocation));

            // Choosing no leaves the switch off without any other action.
            adb.setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            adb.setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opening the settings doesn't turn the switch back on; the user has to toggle
                    // it again.
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });

            adb.show();
        } else {
            // Keeps the radius controls' visibility in step with the switch.
            mTextViewRadiusTitle.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            mSeekBarRadius.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            mTextViewRadiusValue.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The bar's progress is converted into mSearchParams.radius by setRadiusPercent, and the
        // label shows that derived radius rather than the raw progress.
        mSearchParams.setRadiusPercent(progress);
        mTextViewRadiusValue.setText(getActivity().getString(R.string.km, mSearchParams.radius));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onGroupFragmentSelectGroup(String groupValue, String groupLabel) {
        if (mSearchParams != null) {
            mSearchParams.group = groupValue;
            mSearchParams.groupLabel = groupLabel;
        }
    }

    @Override
    public void onSpinnerExChange(String value) {
        mSearchParams.category = value;
    }
}
