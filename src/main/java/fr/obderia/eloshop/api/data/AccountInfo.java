/*
 * Serializable data holder for one client account: integer ids and flags, nested arrays of
 * AccountOffer and Commerce records, and string fields for contact, address, coordinates, qrcode
 * and token_client. A second group of fields repeats several of these under a p_ prefix.
 */
package fr.obderia.eloshop.api.data;

import java.io.Serializable;

public class AccountInfo implements Serializable{
	private static final long serialVersionUID = -8508726488723240025L;
	
	public int id_client;
	public int first_connec;
	/**
	 * The action and commerce arrays have no initializer, so they stay null until something
	 * assigns them.
	 */
	public AccountOffer[] action; 
	public Commerce[] commerce;
	
	public int vip;
	public int contact;
	public int envoiSms;
	public int envoiMail;
	public int envoiBeacon;
	public int envoiMenu;
	
	/**
	 * Every String field here starts as an empty string, so an instance built with new holds no
	 * null text until a caller assigns one; the int fields default to 0.
	 */
	public String civilite = "";	
	public String nom = "";
	public String prenom = "";	
	public String telephone = "";	
	public String email = "";	
	public String dateNaissance = "";	
	public String adresse = "";	
	public String adresse1 = "";	
	public String cp = "";	
	public String ville = "";	
	public String latitude = "";	
	public String longitude = "";	
	public String pays = "";	
	public String qrcode = "";	
	public String token_client = "";

	public String p_nom = "";
	public String p_prenom = "";	
	public String p_telephone = "";	
	public String p_email = "";	
	public String p_dateNaissance = "";	
	public String p_cp = "";	
	public String p_ville = "";	
	public int p_contact = 0;
}
