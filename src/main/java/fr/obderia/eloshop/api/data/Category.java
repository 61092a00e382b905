/*
 * Serializable id and title pair, plus a named list type for holding several of them.
 */
package fr.obderia.eloshop.api.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {
	private static final long serialVersionUID = 1502372454116532403L;
	public int id;
	public String title;
	
	/**
	 * Categories adds no behaviour to ArrayList; it only gives a concrete, serializable list type
	 * of Category.
	 */
	public static class Categories extends ArrayList<Category> {
		private static final long serialVersionUID = 7686617937939404329L;
	}

}
