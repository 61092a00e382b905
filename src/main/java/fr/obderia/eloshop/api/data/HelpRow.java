/*
 * Serializable row of four strings: a logo, a title, a subtitle and HTML content.
 */
package fr.obderia.eloshop.api.data;

import java.io.Serializable;

public class HelpRow implements Serializable {
	private static final long serialVersionUID = 719503265675646693L;
	
	public String logo;
	public String title;
	public String subtitle;
	public String content_html;
}
