/*
 * Updates the client's account through mobile.php with the compte action, with AccountInfo as the
 * result type. The method is POST, while the fields travel in the query map; only non-null fields
 * are sent, and the params constructor turns empty strings into null, so blank fields are left out
 * of the request.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.androidquery.AQuery;

import fr.obderia.eloshop.api.data.AccountInfo;

import java.util.HashMap;

public class UpdateAccount extends APIRequest<AccountInfo>
{
	UpdateAccountParams mParams;

	public UpdateAccount(Context inContext, UpdateAccountParams inParams, APIRequestListener<AccountInfo> inAPIResultListener)
	{
		super(inContext, AccountInfo.class, inAPIResultListener);

		mParams = inParams;
	}

	@Override
	public int getMethod()
	{
		return AQuery.METHOD_POST;
	}

	@Override
	public String getURL()
	{
		return "mobile.php";
	}

	@Override
	public HashMap<String, String> getGetParams()
	{
		HashMap<String, String> map = super.getGetParams();

		map.put("action", "compte");
		if (mParams.prenom != null)
			map.put("prenom", mParams.prenom);
		if (mParams.nom != null)
			map.put("nom", mParams.nom);
		if (mParams.telephone != null)
			map.put("telephone", mParams.telephone);
		if (mParams.dateNaissance != null)
			map.put("dateNaissance", mParams.dateNaissance);
		if (mParams.email != null)
			map.put("email", mParams.email);
		if (mParams.cp != null)
			map.put("cp", mParams.cp);
		if (mParams.ville != null)
			map.put("ville", mParams.ville);
		if (mParams.contact != null)
			map.put("contact", mParams.contact + "");

		return map;
	}

	@Override
	public HashMap<String, Object> getPostParams()
	{
		HashMap<String, Object> map = super.getPostParams();

		return map;
	}

	public static class UpdateAccountParams
	{
		public String prenom;
		public String nom;
		public String email;
		public String telephone;
		public String dateNaissance;
		public String cp;
		public String ville;
		public Integer contact = null;

		/**
		 * Every string argument must be non-null, because equals is called on it; "" becomes null,
		 * so for example an empty ville leaves the ville key out of the query, while inContact is
		 * kept as given, null included.
		 */
		public UpdateAccountParams(String prenom, String nom, String email, String telephone, String dateNaissance, String cp, String ville, Integer inContact)
		{
			this.prenom = prenom.equals("") ? null : prenom;
			this.nom = nom.equals("") ? null : nom;
			this.email = email.equals("") ? null : email;
			this.telephone = telephone.equals("") ? null : telephone;
			this.dateNaissance = dateNaissance.equals("") ? null : dateNaissance;
			this.cp = cp.equals("") ? null : cp;
			this.ville = ville.equals("") ? null : ville;
			this.contact = inContact;
		}
	}
}
