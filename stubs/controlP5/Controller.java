// Stand-in for the ControlP5 GUI library: the base of every control, a box with a label that
// hands its value to the sketch method named like it.
package controlP5;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import processing.core.PGraphics;

public class Controller {

	ControlP5 cp5;
	String name;
	Label label;
	Label valueLabel = new Label("");
	float value;
	int x, y, w, h;

	Controller(ControlP5 cp5, String name, float value, int x, int y, int w, int h) {
		this.cp5 = cp5;
		this.name = name;
		this.value = value;
		label = new Label(name);
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public Controller setLabel(String text) {
		label.set(text);
		return this;
	}

	public Label captionLabel() {
		return label;
	}

	public Label valueLabel() {
		return valueLabel;
	}

	boolean inside(int mx, int my) {
		return mx >= x && mx < x+w && my >= y && my < y+h;
	}

	void press(int mx, int my, boolean drag) {
	}

	void draw(PGraphics g) {
		g.fill(value > 0 ? 0xff00b4ff : 0xff003652);
		g.rect(x, y, w, h);
		g.fill(255);
		label.draw(g, x, y+h+12);
	}

	// Calls the sketch's method named like the control with the value as its parameter type,
	// then its controlEvent().
	void broadcast() {
		Object p = cp5.papplet;
		try {
			for (Method m : p.getClass().getMethods()) {
				Class<?>[] t = m.getParameterTypes();
				if (!m.getName().equals(name) || t.length > 1) continue;
				if (t.length == 0) m.invoke(p);
				else m.invoke(p, t[0] == boolean.class ? (Object)(value > 0) : t[0] == int.class ? (Object)(int)value : (Object)value);
			}
			p.getClass().getMethod("controlEvent", ControlEvent.class).invoke(p, new ControlEvent(this));
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}
}
