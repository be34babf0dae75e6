/*
 * Pairs the target file with the text SaveToXMLFileAsynkTask writes into it.
 */
package ch.six.mobilecoupon.services;

import java.io.File;

public class SaveToXMLFileParams {
	
	public File file;
	public String input;
	
	public SaveToXMLFileParams(File file, String input) {
		this.file = file;
		this.input = input;
	}
	
}
