// Stand-in for the ControlP5 GUI library: the text of a control.
package controlP5;

import processing.core.PGraphics;

public class Label {

	public int marginTop;
	String text;
	boolean upperCase;

	Label(String text) {
		this.text = text;
	}

	public Label set(String theText) {
		text = theText;
		return this;
	}

	public Label toUpperCase(boolean flag) {
		upperCase = flag;
		return this;
	}

	public Label style() {
		return this;
	}

	void draw(PGraphics g, float x, float y) {
		g.text(upperCase ? text.toUpperCase() : text, x, y+marginTop);
	}
}
