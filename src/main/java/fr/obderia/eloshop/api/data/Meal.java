/*
 * Serializable record for one plat, with its category id and name, title, dates, description, prix
 * kept as a string, HTML content, image and clean_title. It also defines a list type and a map
 * from String keys to Meal arrays that can be flattened into that list.
 */
package fr.obderia.eloshop.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class Meal implements Serializable{
	private static final long serialVersionUID = -7101572994542271048L;

	public int id_plat;
	public int id_categorie;
	public String nom_categorie;
	public String titre;	
	public String dateDebut;	
	public String dateFin;	
	public String description;
	public String prix;
	public String content_html;
	public String image;
	public String clean_title;
	
	public static class MealList extends ArrayList<Meal>{
		private static final long serialVersionUID = 4389364672043161473L;
	}
	
	/**
	 * Each key maps to an array of meals; an entry may be null or empty.
	 */
	public static class MealHashMap extends HashMap<String, Meal[]> {
		private static final long serialVersionUID = 4389364672043161472L;

		/**
		 * Walks every key and appends each meal of its array in array order, skipping keys whose
		 * array is null or empty. The order between keys follows HashMap iteration and is not
		 * fixed. For example, {"a": [m1, m2], "b": []} gives [m1, m2]. An empty map gives an empty
		 * list, never null.
		 */
		public MealList toMealList() {
			MealList rtn = new MealList();
			Set<String> keys = keySet();
			for( String key : keys ) {
				Meal[] meals = get(key);
				if( meals != null && meals.length > 0 ) { 
					for (Meal meal: meals){
						rtn.add(meal);
					}
				}
			}
			return rtn;
		}
	}
}
