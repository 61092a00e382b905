/*
 * Serializable record for one commerce, with its id, name, type, city, logo, image array and
 * qrcode. The int fields isVip, isFavoris, envoiMail, envoiSms and envoiMenu are kept as numbers,
 * not booleans.
 */
package fr.obderia.eloshop.api.data;

import java.io.Serializable;

public class Commerce implements Serializable{
	private static final long serialVersionUID = -5139488169273719325L;

	public int id_commerce;
	public String nom_commerce;	
	public String type_commerce;	
	public String ville;	
	public String logo;
	/**
	 * Null until assigned; nothing here creates the array.
	 */
	public String[] images;
	public String qrcode;
	
	public int isVip;	
	public int isFavoris;	
	public int envoiMail;	
	public int envoiSms;	
	public int envoiMenu;	
}
