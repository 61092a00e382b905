/*
 * Serializable record for one commerce shown on a map, holding its ids, name, type label, logo,
 * city, coordinates as doubles and a hasPublic flag. createMarkerOptions turns one instance into
 * Google Maps MarkerOptions, choosing a drawable by name at runtime. The ShopList type groups
 * several shops.
 */
package fr.obderia.eloshop.api.data;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.obderia.eloshop.R;

import java.io.Serializable;
import java.util.ArrayList;

public class Shop implements Serializable {
	private static final long serialVersionUID = 4364831475591459041L;

	public int id_commerce;
	public int id_type;
	public String nom;
	public String type_commerce;
	public String logo;
	public String ville;
	public double longitude;
	public double latitude;
	public int hasPublic;

	public static class ShopList extends ArrayList<Shop>{
		private static final long serialVersionUID = -3488245734882458L;
	}
	
	/**
	 * Builds a marker titled with nom and placed at latitude/longitude, with an icon drawn from a
	 * drawable resource. Each call needs a Context, so that the resource can be looked up by name
	 * inside this app's package.
	 */
	public MarkerOptions createMarkerOptions(Context context) {
		final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title(nom);
        
        // Find image for marker (pin followed by the type id, or pingold if has public)
        String typeStr = "pin" + ((hasPublic != 0) ? "gold" : Integer.valueOf(id_type));
        // The name is "pingold" when hasPublic is nonzero, otherwise "pin" followed by id_type;
        // for example, hasPublic 0 and id_type 3 give "pin3". getIdentifier returns 0 when no
        // drawable has that name.
        int id = context.getResources().getIdentifier(typeStr, "drawable", context.getPackageName());
        // When the name is not found, the marker falls back to the plain pin drawable, so every
        // shop still gets an icon.
        if (id == 0) {
        	id = R.drawable.pin;
        }
        
        markerOptions.icon( BitmapDescriptorFactory.fromResource(id) );
        // LatLng takes latitude first, which is the reverse of the field order above.
        markerOptions.position( new LatLng(latitude, longitude) );
        return markerOptions;
	}
	
}
