/*
 * Shows a booking form for one shop, built from the shop detail and preselected action id that
 * createInstance stores in the arguments. On the first view creation it fills the action spinner,
 * copies name and contact fields from the stored account when there is one, and sets defaults for
 * quantity, time and date. Tapping the date or time field opens a picker that starts from the
 * parsed text of the field. The reserve button gathers all fields, validates them, creates an
 * account from the email when none exists, then posts the reservation with the client id. On
 * success it shows an alert and goes back.
 */
package fr.obderia.eloshop;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import fr.obderia.eloshop.api.APIRequest;
import fr.obderia.eloshop.api.PostReserve;
import fr.obderia.eloshop.api.UpdateAccount;
import fr.obderia.eloshop.api.data.AccountInfo;
import fr.obderia.eloshop.api.data.ShopDetail;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.views.CustomEditText;
import fr.obderia.eloshop.views.ShopHeaderView;
import fr.obderia.eloshop.views.SpinnerEx;

import java.util.Calendar;

public class ReservationFragment extends AbstractGeneralFragment implements View.OnClickListener {

    /**
     * Arguments
     **/
    private ShopDetail mShopDetail;
    /**
     * Starts as the argument value. reserve replaces it with the spinner value, or with 0 when
     * that value is not a number.
     */
    private int mIdAction;

    private View mRootView;

    /**
     * Stored in onAttach so that onDetach can close the keyboard on the same activity.
     */
    private Activity mCurrentActivity;

    private AccountManager mAccountManager;

    private ShopHeaderView mShopHeaderView;
    private SpinnerEx mSpinnerExAction;
    private CustomEditText mEditTextFirstname;
    private CustomEditText mEditTextLastname;
    private CustomEditText mEditTextEmail;
    private CustomEditText mEditTextPhone;
    private CustomEditText mEditTextQuantity;
    private CustomEditText mEditTextDate;
    private CustomEditText mEditTextTime;
    private CustomEditText mEditTextDiscountCode;
    private CustomEditText mEditTextComment;

    /**
     * The values go into the arguments Bundle so the framework can restore them when it re-creates
     * the fragment; shopDetail is stored with putSerializable. The keys must match the ones read
     * in onCreateView.
     */
    public static ReservationFragment createInstance(ShopDetail shopDetail, int idAction) {
        ReservationFragment fragment = new ReservationFragment();

        Bundle args = new Bundle();
        args.putSerializable("shopDetail", shopDetail);
        args.putInt("idAction", idAction);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getToolbarColor() {
        return getResources().getColor(R.color.toolbarColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // As with other reused views: the first call builds and fills everything; later calls only
        // detach the cached view from its old parent.
        if (mRootView == null) {

            // Expects the arguments set by createInstance.
            mShopDetail = (ShopDetail) getArguments().getSerializable("shopDetail");
            mIdAction = getArguments().getInt("idAction");

            mAccountManager = AccountManager.getSingleton(getActivity());

            mRootView = inflater.inflate(R.layout.detail_reservation, container, false);

            mShopHeaderView = (ShopHeaderView) mRootView.findViewById(R.id.shopHeaderView);
            mSpinnerExAction = (SpinnerEx) mRootView.findViewById(R.id.spinnerExAction);
            mEditTextFirstname = (CustomEditText) mRootView.findViewById(R.id.editTextFirstname);
            mEditTextLastname = (CustomEditText) mRootView.findViewById(R.id.editTextLastname);
            mEditTextEmail = (CustomEditText) mRootView.findViewById(R.id.editTextEmail);
            mEditTextPhone = (CustomEditText) mRootView.findViewById(R.id.editTextPhone);
            mEditTextQuantity = (CustomEditText) mRootView.findViewById(R.id.editTextQuantity);
            mEditTextDate = (CustomEditText) mRootView.findViewById(R.id.editTextDate);
            mEditTextTime = (CustomEditText) mRootView.findViewById(R.id.editTextTime);
            mEditTextDiscountCode = (CustomEditText) mRootView.findViewById(R.id.editTextDiscountCode);
            mEditTextComment = (CustomEditText) mRootView.findViewById(R.id.editTextComment);

            mShopHeaderView.setShopDetail(mShopDetail);
            mShopHeaderView.setReserveButtonVisibility(false);

            // Both arrays are one longer than the action list, and slot 0 holds "0" with the
            // "other" label. For example, actions with ids 7 and 9 give values "0", "7", "9". The
            // argument id is then preselected. With no actions, the spinner is hidden.
            if (mShopDetail.action != null && mShopDetail.action.length > 0) {

                String values[] = new String[mShopDetail.action.length + 1];
                String labels[] = new String[mShopDetail.action.length + 1];


                values[0] = "0";
                labels[0] = inflater.getContext().getString(R.string.other);

                for (int i = 0; i < mShopDetail.action.length; i++) {
                    values[i + 1] = "" + mShopDetail.action[i].id_action;
                    labels[i + 1] = "" + mShopDetail.action[i].titre;
                }

                mSpinnerExAction.setValues(values, labels);

                mSpinnerExAction.setValue("" + mIdAction);

            } else {
                mSpinnerExAction.setVisibility(View.GONE);
            }

            // An account id of 0 means no stored account, so the contact fields are left empty.
            if (mAccountManager.getId() != 0) {
                mEditTextFirstname.setText(mAccountManager.getData().prenom);
                mEditTextLastname.setText(mAccountManager.getData().nom);
                mEditTextEmail.setText(mAccountManager.getData().email);
                mEditTextPhone.setText(mAccountManager.getData().telephone);
            }

            // Default party size is two.
            mEditTextQuantity.setText("2");

            // Default time by current hour: up to 12 gives 12:30, up to 19 gives 19:30, up to 22
            // gives 22:30, otherwise 12:30 on the next day. For example, hour 20 gives 22:30
            // today, and hour 23 moves the date forward one day.
            Calendar calendar = Calendar.getInstance();
            if (calendar.get(Calendar.HOUR_OF_DAY) <= 12) {
                mEditTextTime.setText("12:30");
            } else if (calendar.get(Calendar.HOUR_OF_DAY) <= 19) {
                mEditTextTime.setText("19:30");
            } else if (calendar.get(Calendar.HOUR_OF_DAY) <= 22) {
                mEditTextTime.setText("22:30");
            }
            else {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                mEditTextTime.setText("12:30");
            }

            // Written as day/month/year with the month padded and the day not. MONTH is 0-based,
            // so day 5 with MONTH 2 gives "5/03/" followed by the year.
            mEditTextDate.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/" + padding(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));

            mEditTextDate.setOnClickListener(this);
            mEditTextTime.setOnClickListener(this);

            mRootView.findViewById(R.id.btnReserve).setOnClickListener(this);

        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);

        }

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCurrentActivity = activity;
    }

    @Override
    public void onDetach() {
        if (mCurrentActivity != null) {
            mUIHelper.closeKeyboard(mCurrentActivity);
            mCurrentActivity = null;
        }
        super.onDetach();
    }

    /**
     * Adds a leading zero below 10: 7 becomes "07", 12 stays "12".
     */
    private String padding(int val) {
        return (val < 10 ? "0" : "") + val;
    }

    /**
     * Starts from today. If the field splits into exactly three parts on "/", each part that
     * parses replaces that part of today; parts that fail keep today's value. The month is turned
     * back to 0-based for the dialog, so "5/03/..." opens on day 5 with month index 2.
     */
    private void setDate() {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        String currentDateText = mEditTextDate.getText().toString();

        if (!TextUtils.isEmpty(currentDateText)) {
            String[] elts = currentDateText.split("/");
            if (elts.length == 3) {
                try {
                    day = Integer.parseInt(elts[0]);
                } catch (Exception e) {
                }
                try {
                    month = Integer.parseInt(elts[1]) - 1;
                } catch (Exception e) {
                }
                try {
                    year = Integer.parseInt(elts[2]);
                } catch (Exception e) {
                }
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picked date is written with both day and month padded, for example
                        // day 5 of month index 2 becomes "05/03/" plus the year.
                        mEditTextDate.setText(padding(dayOfMonth) + "/" + padding(monthOfYear + 1) + "/" + year);
                    }
                }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Same approach as setDate: now is used unless the text splits into exactly two parts on ":".
     * The dialog runs in 24-hour mode.
     */
    private void setTime() {
        Calendar calendar = Calendar.getInstance();

        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        String currentTimeText = mEditTextTime.getText().toString();

        if (!TextUtils.isEmpty(currentTimeText)) {
            String[] elts = currentTimeText.split(":");
            if (elts.length == 2) {
                try {
                    hours = Integer.parseInt(elts[0]);
                } catch (Exception e) {
                }
                try {
                    minutes = Integer.parseInt(elts[1]);
                } catch (Exception e) {
                }
            }
        }

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mEditTextTime.setText(padding(hourOfDay) + ":" + padding(minute));
                    }
                }, hours, minutes, true);

        timePickerDialog.show();

    }

    /**
     * Order: close the keyboard, read the spinner, copy every field into the params, then
     * validate. A non-null validation error is shown and nothing is sent. With no account, one is
     * created first and the reservation is posted from its callback with the new id; otherwise the
     * reservation is posted at once.
     */
    private void reserve() {
        mUIHelper.closeKeyboard(getActivity());

        try {
            mIdAction = Integer.parseInt(mSpinnerExAction.getValue());
        } catch (Exception e) {
            mIdAction = 0;
        }

        final PostReserve.PostReserveParams postReserveParams = new PostReserve.PostReserveParams();
        postReserveParams.id_commerce = mShopDetail.id_commerce;
        postReserveParams.id_action = mIdAction;

        postReserveParams.date = mEditTextDate.getText().toString();
        postReserveParams.heure = mEditTextTime.getText().toString();
        postReserveParams.prenom = mEditTextFirstname.getText().toString();
        postReserveParams.nom = mEditTextLastname.getText().toString();
        postReserveParams.email = mEditTextEmail.getText().toString();
        postReserveParams.telephone = mEditTextPhone.getText().toString();
        postReserveParams.nb_personnes = mEditTextQuantity.getText().toString();
        postReserveParams.promo = mEditTextDiscountCode.getText().toString();
        postReserveParams.message = mEditTextComment.getText().toString();

        String error = postReserveParams.getValidationError(getActivity());

        if (error != null) {
            mUIHelper.alert(error);
        } else {
            if (mAccountManager.getId() == 0) {
                // The waiter shown here stays up until a callback hides it. On success, the second
                // reserve call shows it again.
                mUIHelper.showWaiter();

                // Only the email is taken from the form; every other constructor argument is empty
                // or 0.
                final UpdateAccount.UpdateAccountParams updateAccountParams = new UpdateAccount.UpdateAccountParams("", "", postReserveParams.email, "", "", "", "", 0);

                new UpdateAccount(getActivity(), updateAccountParams, new APIRequest.APIRequestListener<AccountInfo>() {
                    @Override
                    public void APIRequestCallback(APIRequest.Result<AccountInfo> result) {
                        if (result.success) {
                            // The returned account is stored before getId is read, so the post
                            // carries the new id.
                            mAccountManager.setAll(result.data);
                            reserve(postReserveParams, mAccountManager.getId());
                        } else {
                            mUIHelper.hideWaiter();
                            mUIHelper.alert(result.getError(getActivity()));
                        }
                    }
                }).execute();
            } else {
                reserve(postReserveParams, mAccountManager.getId());
            }
        }
    }

    /**
     * Sets the client id on the shared params and posts them. On success it alerts and calls
     * askBack(false); on failure it alerts with the error and stays on the form.
     */
    private void reserve(PostReserve.PostReserveParams postReserveParams, int userId) {
        mUIHelper.showWaiter();

        postReserveParams.id_client = userId;

        new PostReserve(getActivity(), postReserveParams, new APIRequest.APIRequestListener<Void>() {
            @Override
            public void APIRequestCallback(APIRequest.Result<Void> result) {
                mUIHelper.hideWaiter();
                if (result.success) {
                    mUIHelper.alert(R.string.reserveSuccess);
                    askBack(false);
                } else {
                    mUIHelper.alert(result.getError(getActivity()));
                }
            }
        }).execute();
    }

    /*******************************************
     View.OnClickListener functions
     *******************************************/
    @Override
    public void onClick(View v) {
        // Routes clicks by view id: the date and time fields open their pickers, and the button
        // submits the form.
        switch (v.getId()) {
            case R.id.editTextDate:
                setDate();
                break;
            case R.id.editTextTime:
                setTime();
                break;
            case R.id.btnReserve:
                reserve();
                break;
        }
    }
}
