// Stand-in for the ControlP5 GUI library: a horizontal slider set from the mouse x.
package controlP5;

import processing.core.PGraphics;

public class Slider extends Controller {

	float min, max;
	int ticks;

	Slider(ControlP5 cp5, String name, float min, float max, float value, int x, int y, int w, int h) {
		super(cp5, name, value, x, y, w, h);
		this.min = min;
		this.max = max;
	}

	public Slider setNumberOfTickMarks(int n) {
		ticks = n;
		update(value);
		return this;
	}

	// Clamps to the range, snaps to the nearest tick mark, and tells the sketch of a change.
	void update(float v) {
		v = Math.max(min, Math.min(max, v));
		if (ticks > 1) {
			float step = (max-min)/(ticks-1);
			v = min + Math.round((v-min)/step)*step;
		}
		if (v == value) return;
		value = v;
		broadcast();
	}

	void press(int mx, int my, boolean drag) {
		update(min + (max-min)*(mx-x)/w);
	}

	void draw(PGraphics g) {
		g.fill(0xff003652);
		g.rect(x, y, w, h);
		g.fill(0xff00b4ff);
		g.rect(x, y, w*(value-min)/(max-min), h);
		g.fill(255);
		valueLabel.set(String.valueOf(value)).draw(g, x+3, y+h-4);
		label.draw(g, x+w+4, y+h-4);
	}
}
