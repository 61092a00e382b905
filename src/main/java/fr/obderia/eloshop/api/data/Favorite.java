/*
 * Serializable record with a title, city, logo and integer id, plus a menu flag, together with a
 * named list type for collections of them.
 */
package fr.obderia.eloshop.api.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Favorite implements Serializable{
	private static final long serialVersionUID = 7491585285942785797L;

	public String title = "";
	public String city = "";
	public String logo = "";
	public int id = 0;
	public boolean menu;
	
	/**
	 * Leaves the field defaults in place: empty strings, id 0 and menu false.
	 */
	public Favorite() { }
	
	public Favorite(String title, String city, String logo, int id) {
		super();
		this.title = title;
		this.city = city;
		this.logo = logo;
		this.id = id;
	}
	
	/**
	 * Joins four fields with commas and leaves out menu; for example, title "A", city "B", logo
	 * "c.png" and id 7 give "A, B, c.png, 7".
	 */
	public String toString() {
		return title + ", " + city + ", " + logo + ", " + id;
	}
	
	@SuppressWarnings("serial")
	public static class FavoriteList extends ArrayList<Favorite> { }
	
}
