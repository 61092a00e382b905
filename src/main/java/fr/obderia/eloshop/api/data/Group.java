/*
 * Serializable record with a commerce id, type id, name, type label, logo, city and coordinates,
 * plus a named list type Groups.
 */
package fr.obderia.eloshop.api.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Group implements Serializable{
	private static final long serialVersionUID = -977551993792113655L;

	public int id_commerce;
	public int id_type;
	public String nom;
	public String type_commerce;
	public String logo;
	public String ville;
	/**
	 * Here longitude and latitude are strings, whereas Shop stores the same pair as doubles, so
	 * they must be parsed before they can be used in any numeric work.
	 */
	public String longitude;
	public String latitude;
	
	public static class Groups extends ArrayList<Group> {
		private static final long serialVersionUID = 9164237659625770615L;
	}
}
