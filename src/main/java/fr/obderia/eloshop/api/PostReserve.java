/*
 * Posts a reservation to mobile.php with the reserve action, taking every field from a
 * PostReserveParams holder. The holder also checks user input: getValidationError returns the
 * first error message or null, and the person count is sent through getNbPersonnes, which turns
 * unparsable text into 1.
 */
package fr.obderia.eloshop.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.androidquery.AQuery;

import fr.obderia.eloshop.R;

import java.util.HashMap;

public class PostReserve extends APIRequest<Void>
{
	private PostReserveParams mPostReserveParams;

	public PostReserve(Context inContext, PostReserveParams inPostReserveParams, APIRequestListener<Void> inAPIResultListener)
	{
		super(inContext, Void.class, inAPIResultListener);
		mPostReserveParams = inPostReserveParams;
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
	public HashMap<String, Object> getPostParams()
	{
		HashMap<String, Object> rtn = super.getPostParams();

		rtn.put("action", "reserve");
		rtn.put("id_client", mPostReserveParams.id_client + "");
		rtn.put("id_commerce", mPostReserveParams.id_commerce + "");
		rtn.put("id_action", mPostReserveParams.id_action + "");
		rtn.put("date", mPostReserveParams.date);
		rtn.put("heure", mPostReserveParams.heure);
		rtn.put("prenom", mPostReserveParams.prenom);
		rtn.put("nom", mPostReserveParams.nom);
		rtn.put("email", mPostReserveParams.email);
		rtn.put("telephone", mPostReserveParams.telephone);
		// The count is sent as the parsed int, so an unparsable value goes out as 1.
		rtn.put("nb_personnes", mPostReserveParams.getNbPersonnes() + "");
		rtn.put("promo", mPostReserveParams.promo);
		rtn.put("message", mPostReserveParams.message);

		return rtn;
	}

	public static class PostReserveParams
	{
		public int id_client;
		public int id_commerce;
		public int id_action;
		public String date;
		public String heure;


		public String prenom;
		public String nom;
		public String email;
		public String telephone;

		public String nb_personnes;
		public String promo;
		public String message;

		/**
		 * Falls back to 1 for null, empty or non-numeric text, because parseInt throws and the
		 * exception is swallowed; "6" gives 6, "abc" gives 1.
		 */
		public int getNbPersonnes()
		{
			int i = 1;

			try
			{
				i = Integer.parseInt(nb_personnes);
			}
			catch (Exception e)
			{
			}

			return i;
		}

		public String getValidationError(Context inContext)
		{
			// Checks run in order and only the first failure is reported; null means every check
			// passed.
			String rtn = null;

			if (TextUtils.isEmpty(prenom))
			{
				rtn = inContext.getString(R.string.firstnameIsRequired);
			}
			else if (TextUtils.isEmpty(nom))
			{
				rtn = inContext.getString(R.string.lastnameIsRequired);
			}
			else if (TextUtils.isEmpty(email))
			{
				rtn = inContext.getString(R.string.emailIsRequired);
			}
			else if (TextUtils.isEmpty(telephone))
			{
				rtn = inContext.getString(R.string.phoneIsRequired);
			}
			else if (TextUtils.isEmpty(nb_personnes))
			{
				rtn = inContext.getString(R.string.personCountIsRequired);
			}
			else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
			{
				rtn = inContext.getString(R.string.emailIsInvalid);
			}
			else if (getNbPersonnes() < 1 || !("" + getNbPersonnes()).equals(nb_personnes))
			{
				rtn = inContext.getString(R.string.personCountIsInvalid);
			}

			return rtn;
		}
	}
}
