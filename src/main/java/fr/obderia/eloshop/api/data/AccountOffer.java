/*
 * Serializable record for one offer, holding its id, title, start and end dates, text and HTML
 * content, an isPublic int flag, an image reference, and the id, name and city of the commerce it
 * belongs to.
 */
package fr.obderia.eloshop.api.data;

import java.io.Serializable;

public class AccountOffer implements Serializable{
	private static final long serialVersionUID = -7945868381458975089L;
	
	public int id_action;
	public String titre;	
	public String dateFin;	
	public String dateDebut;
	public String description;
	public String contenu_html;	
	public int isPublic;	
	public String image;
	public int id_commerce;
	public String nom_commerce;
	public String ville_commerce;
}
