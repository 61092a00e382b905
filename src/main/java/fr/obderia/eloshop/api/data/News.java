/*
 * Serializable record for one news item, with its id, commerce id, title, dates, description,
 * resume, image, clean_title and txt_search, plus a named list type.
 */
package fr.obderia.eloshop.api.data;

import java.io.Serializable;
import java.util.ArrayList;

public class News implements Serializable {
	private static final long serialVersionUID = 9141799925736754090L;

	public int id_news;
	/**
	 * Unlike the other records, which use an int, this commerce id is a String.
	 */
	public String id_commerce;
	public String titre;	
	public String dateDebut;	
	public String dateFin;	
	public String description;	
	public String resume;	
	public String image;	
	public String clean_title;
	public String txt_search;
	
	public static class NewsList extends ArrayList<News> {
		private static final long serialVersionUID = -617971107932239709L;
	}
	
}
