// Stand-in for the ControlP5 GUI library: a bar showing its caption that opens a list of items;
// choosing one shows it in the caption and tells the sketch's controlEvent().
package controlP5;

import java.util.ArrayList;

import processing.core.PGraphics;

public class DropdownList extends Controller {

	ArrayList<String> items = new ArrayList<String>();
	int itemHeight = 15;
	int barHeight = 15;
	boolean open;

	DropdownList(ControlP5 cp5, String name, int x, int y, int w, int h) {
		super(cp5, name, 0, x, y, w, h);
	}

	public DropdownList setItemHeight(int theHeight) {
		itemHeight = theHeight;
		return this;
	}

	public DropdownList setBarHeight(int theHeight) {
		barHeight = theHeight;
		return this;
	}

	public DropdownList addItem(String text, int value) {
		items.add(text);
		return this;
	}

	public String stringValue() {
		return label.text;
	}

	// Items shown below the bar, as many as fit within the height.
	int shown() {
		return open ? Math.min(items.size(), (h-barHeight)/itemHeight) : 0;
	}

	boolean inside(int mx, int my) {
		return mx >= x && mx < x+w && my >= y && my < y+barHeight+shown()*itemHeight;
	}

	void press(int mx, int my, boolean drag) {
		if (drag) return;
		if (my < y+barHeight) {
			open = !open;
			return;
		}
		label.set(items.get((my-y-barHeight)/itemHeight));
		open = false;
		broadcast();
	}

	void draw(PGraphics g) {
		g.fill(0xff003652);
		g.rect(x, y, w, barHeight);
		g.fill(255);
		label.draw(g, x+3, y+barHeight-6);
		for (int i = 0; i < shown(); i++) {
			g.fill(0xff002436);
			g.rect(x, y+barHeight+i*itemHeight, w, itemHeight-1);
			g.fill(255);
			g.text(items.get(i), x+3, y+barHeight+(i+1)*itemHeight-6);
		}
	}
}
