/*
 * Serializable settings for one beacon: a type code chosen from the TYPE_ constants, a url and a
 * title, a min and max distance, an increment flag with a timing, and the commerce, action and
 * capteur ids it relates to.
 */
package fr.obderia.eloshop.api.data;

import java.io.Serializable;

public class IBeaconInfos implements Serializable{
	protected static final String TAG = "IBeaconInfos";
	private static final long serialVersionUID = 1584689443814720287L;

	/**
	 * The TYPE_ constants are the values the type field is meant to hold, from 0 to 4.
	 */
	public static final int TYPE_NOTHING = 0;
	public static final int TYPE_URL = 1;
	public static final int TYPE_PRODUCT = 2;
	public static final int TYPE_OFFER = 3;
	public static final int TYPE_NEWS = 4;
	
	/**
	 * A freshly built instance has type TYPE_NOTHING (0), the same value an int field would
	 * default to anyway.
	 */
	public int type = TYPE_NOTHING;
	public String url;
	public String title;
	public int distance_min;
	public int distance_max;
	public boolean increment;
	public int increment_timing;
	
	public int id_commerce;
	public int id_action;
	
	public int id_capteur;
	
}
