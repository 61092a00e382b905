/*
 * Serializable result holding an integer win value and a message string.
 */
package fr.obderia.eloshop.api.data;

import java.io.Serializable;

public class GameResult implements Serializable {
	private static final long serialVersionUID = 6932378691958361784L;

	public int win;
	public String message;
}
