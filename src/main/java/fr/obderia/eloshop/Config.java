/*
 * Holds the beacon UUID plus scan and pause durations, in milliseconds.
 */
package fr.obderia.eloshop;

public class Config
{
	public final static String IBEACON_UUID = "76B849B6-526F-4263-9D8E-9CE429F20954";

	public final static int IBEACON_SCAN_DURATION = 10 * 1000; // millisecondes
	public final static int IBEACON_PAUSE_DURATION = 20 * 1000; // millisecondes
}
