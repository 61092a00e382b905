/*
 * Keeps the signed-in customer's account as one AccountInfo, stored as JSON in the default shared
 * preferences under ACCOUNT_PREFERENCE and reached through a lazily created singleton. Each
 * profile field has a p_ twin. The setters write only that twin, save and notify onAccountChange.
 * setAll replaces the whole record, copies the current values into the twins, rebuilds the
 * favorite list from the account's commerces and notifies onAccountReset. unSavedChange compares
 * the two sets to tell whether edits are pending.
 */
package fr.obderia.eloshop.manager;

import android.content.Context;

import fr.obderia.eloshop.api.APIPushRegister;
import fr.obderia.eloshop.api.data.AccountInfo;
import fr.obderia.eloshop.api.data.AccountOffer;
import fr.obderia.eloshop.api.data.Commerce;
import fr.obderia.eloshop.api.data.Favorite;

import java.util.ArrayList;
import java.util.List;

public class AccountManager extends JsonPreferenceManager<AccountInfo> {
	public static final String TAG = "AccountManager";

	private ArrayList<AccountManagerListener> mListeners = new ArrayList<AccountManagerListener>();
    private Context mContext;

	public static final String ACCOUNT_PREFERENCE = "Account_Preferences";

	public static AccountManager singleton = null;
	/**
	 * Returns null until getSingleton(Context) has run once, and FavoriteManager calls this form
	 * to read the client id.
	 */
	public static AccountManager getSingleton() {
		return singleton;
	}
	public static AccountManager getSingleton(Context context) {
		if (singleton == null) {
			singleton = new AccountManager(context);
		}

		return singleton;
	}

	private AccountManager(Context context) {
		super(context, ACCOUNT_PREFERENCE, AccountInfo.class);
        mContext = context;
	}
	
	/**
	 * Duplicates are ignored, so a listener is notified once per event however often it registers.
	 */
	public void addListener(AccountManagerListener listener) {
		synchronized (mListeners) {
			if (! mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void removeListener(AccountManagerListener listener) {
		synchronized (mListeners) {
			if (mListeners.contains(listener)) {
				mListeners.remove(listener);
			}
		}
	}

    public AccountInfo getData() {
        return mData;
    }
	/**
	 * True when any p_ field differs from its current value, e.g. prenom "Ana" with p_prenom
	 * "Anna". The current string fields must be non-null because equals is called on them.
	 */
	public boolean unSavedChange() {
        return
            ! mData.prenom.equals(mData.p_prenom)
            || ! mData.nom.equals(mData.p_nom)
            || ! mData.email.equals(mData.p_email)
            || ! mData.telephone.equals(mData.p_telephone)
            || ! mData.dateNaissance.equals(mData.p_dateNaissance)
            || ! mData.cp.equals(mData.p_cp)
            || ! mData.ville.equals(mData.p_ville)
            || mData.contact != mData.p_contact;
	}
	
	public int getContact() {
		return mData.contact;
	}
	public int getId() {
		return mData.id_client;
	}
    public String getEmail() {
        return mData.email;
    }
	/**
	 * Makes every p_ field match its current value, so unSavedChange returns false until a setter
	 * runs.
	 */
	public void setDefaultUserInfo() {
		mData.p_prenom = mData.prenom;
		mData.p_nom = mData.nom;
		mData.p_email = mData.email;
		mData.p_telephone = mData.telephone;
		mData.p_dateNaissance = mData.dateNaissance;
		mData.p_cp = mData.cp;
		mData.p_ville = mData.ville;
		mData.p_contact = mData.contact;
	}

	/**
	 * Each setter below changes only the p_ field and leaves the current value untouched, then
	 * persists the whole record and notifies listeners.
	 */
	public void setFirstName(String firstName) {
		mData.p_prenom = firstName;
		save();
		triggerOnAccountChange();
	}
	public void setLastname(String lastname) {
		mData.p_nom = lastname;
		save();
		triggerOnAccountChange();
	}
	public void setEmail(String email) {
		mData.p_email = email;
		save();
		triggerOnAccountChange();
	}
	public void setPhone(String phone) {
		mData.p_telephone = phone;
		save();
		triggerOnAccountChange();
	}
	public void setPostalCode(String postalCode) {
		mData.p_cp = postalCode;
		save();
		triggerOnAccountChange();
	}
	public void setBirthDate(String birthDate) {
		mData.p_dateNaissance = birthDate;
		save();
		triggerOnAccountChange();
	}
	public void setCity(String city) {
		mData.p_ville = city;
		save();
		triggerOnAccountChange();
	}
	public void setContact(boolean contact) {
		// Stored as 1 or 0 to match the int contact field compared in unSavedChange.
		mData.p_contact = contact ? 1 : 0;
		save();
		triggerOnAccountChange();
	}
	public void setAll(AccountInfo info) {
        // Read before mData is replaced. A stored id of 0 means no account yet, so receiving one
        // (say id 42) registers push with "42" and refreshes the shop list.
        boolean isRegister = getId() == 0;

		mData = info;
		setDefaultUserInfo();

        if (isRegister) {
            APIPushRegister.executeIfNecessary(mContext, "" + mData.id_client);
            ShopManager.getSingleton(mContext).refresh(false);
        }

		// recupere les favoris
		FavoriteManager favoriteManager = FavoriteManager.getSingleton(mContext);

		// Local favorites are replaced by the account's commerces without any server call. A
		// missing city becomes "", and the list is saved after each add.
		favoriteManager.removeAll();
		if (mData.commerce != null) {
			for (Commerce commerce : mData.commerce) {
				favoriteManager.addFavoriteEx(new Favorite(commerce.nom_commerce, commerce.ville != null ? commerce.ville : "", commerce.logo, commerce.id_commerce));
				favoriteManager.save();
			}
		}
		
		// Listeners are told before the new record is written to preferences.
		triggerOnAccountReset();
		save();
	}
	private void triggerOnAccountChange() {
		synchronized (mListeners) {
			for (AccountManagerListener listener : mListeners) {
				listener.onAccountChange();
			}
		}
	}
	private void triggerOnAccountReset() {
		synchronized (mListeners) {
			for (AccountManagerListener listener : mListeners) {
				listener.onAccountReset();
			}
		}
	}

	public void removeAction(int index) {
		// Removes every entry equal to the one at index, not only that slot, and an index outside
		// the array throws.
		AccountOffer[] newAction = removeElement(mData.action, mData.action[index]);
		mData.action = newAction;
	}
	/**
	 * Builds a new array of the elements not equal to deleteMe, keeping their order.
	 */
	private AccountOffer[] removeElement(AccountOffer[] input, AccountOffer deleteMe) {
		List<AccountOffer> result = new ArrayList<AccountOffer>();

		for(AccountOffer item : input){
			if (! deleteMe.equals(item)) {
				result.add(item);
			}
		}

		return result.toArray(new AccountOffer[result.size()]);
	}

	public interface AccountManagerListener {
		public void onAccountChange();
		public void onAccountReset();
	}
}
