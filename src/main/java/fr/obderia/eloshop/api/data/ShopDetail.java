/*
 * Extends Shop with the full detail of one commerce: contact and address text, images, a loyalty
 * sub-record, a list of actions, news and meal counts, and an autorisation array of integer codes.
 * The public has* methods each look for one fixed code in that array through containAutorisation.
 * hasNews and hasMeals also need their count to be positive, so a shop with the code but no items
 * reports false.
 */
package fr.obderia.eloshop.api.data;

import java.io.Serializable;

public class ShopDetail extends Shop {
	private static final long serialVersionUID = 1977174048147694327L;

	// autorisation
	private static final int AUTH_NEWS = 4;
	/**
	 * The AUTH_ values are compared as they stand with the entries of autorisation; their meaning
	 * comes from that array's producer.
	 */
	private static final int AUTH_GAME = 9;
	private static final int AUTH_LOYALTY = 16;
	private static final int AUTH_MEALS = 14;
	private static final int AUTH_RESERVE = 13;
	private static final int AUTH_ASK_DAY_MEAL = 21;

	public String id_menu;
	public String cadre;
	public String blog;
	public String facebook;
	public String cp;
	public String description;
	public String adresse;
	public String telephone;
	public String email;
	public String emailReservation; 
	public String site;
	public String ouverture;
	public String service;
	public String prixMoyen;
	public String codeWifi;
	public int note = 0;
	public String texteSms;
	public String guideLabel;
	public String groupe;
	public String[] images;
	
	/**
	 * May be null or hold duplicates; containAutorisation handles both.
	 */
	public int[] autorisation;
	public ShopDetailFidelite fidelite;
	public ShopDetailAction[] action;
	
	public int nb_news;
	public int nb_unread_news;
	public int nb_meals;
	
	/**
	 * Scans the array in a linear pass and returns true on the first match. A null or empty array
	 * gives false, and duplicate entries change nothing.
	 */
	private boolean containAutorisation(int autorisation) {
		if( this.autorisation != null ) {
	        for (int auth: this.autorisation){
	        	if (auth == autorisation){
	        		return true;
	        	}
	        }
		}
		
        return false;
	}
	
	/**
	 * Both conditions must hold; for example, the code 4 present with nb_news 0 gives false.
	 */
	public boolean hasNews() {
	    return this.containAutorisation(AUTH_NEWS) && this.nb_news > 0;
	}
	
	public boolean hasGame() {
	    return this.containAutorisation(AUTH_GAME);
	}
	
	public boolean hasLoyalty() {
	    return this.containAutorisation(AUTH_LOYALTY);
	}
	
	/**
	 * Same rule as hasNews, but with code 14 and nb_meals.
	 */
	public boolean hasMeals() {
	    return this.containAutorisation(AUTH_MEALS) && this.nb_meals > 0;
	}
	
	public boolean hasReserve() {
	    return this.containAutorisation(AUTH_RESERVE);
	}
	
	public boolean hasAskDayMeal() {  
	    return this.containAutorisation(AUTH_ASK_DAY_MEAL);
	}
	
	/**
	 * Holds two loyalty counts, totalite and point_clt, stored as ints.
	 */
	public static class ShopDetailFidelite implements Serializable {
		private static final long serialVersionUID = 4428309233509452053L;
		public int totalite;	
		public int point_clt;	
	}
	
	/**
	 * One action attached to the shop, with its type and action ids, title, description, qrcode,
	 * HTML content and image.
	 */
	public static class ShopDetailAction implements Serializable {
		private static final long serialVersionUID = 3306666047013494530L;
		public int id_type;
		public int id_action;
		public String titre;
		public String description;
		public String qrcode;
		public String contenu_html;
		public String image;
	}
}
