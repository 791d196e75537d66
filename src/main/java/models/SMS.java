/*
 * Four public string fields, read and written directly, with no accessors or checks.
 */
package models;

public class SMS {

	public String Name;
	public String Code;
	public String Key;
	public String Logo;

}
