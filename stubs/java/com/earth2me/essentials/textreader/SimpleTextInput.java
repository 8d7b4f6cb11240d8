// Stand-in for Essentials' SimpleTextInput: the given lines as text.
package com.earth2me.essentials.textreader;

import java.util.List;

public class SimpleTextInput implements IText {

	private final List<String> lines;

	public SimpleTextInput(List<String> lines){
		this.lines = lines;
	}

	public List<String> getLines(){
		return lines;
	}
}
