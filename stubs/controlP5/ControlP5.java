// Stand-in for the ControlP5 GUI library: holds the controls, paints them over the sketch after
// each draw() and hands them the mouse.
package controlP5;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PGraphics;
import processing.event.MouseEvent;

public class ControlP5 {

	PApplet papplet;
	ArrayList<Controller> controllers = new ArrayList<Controller>();

	public ControlP5(PApplet theApplet) {
		papplet = theApplet;
		papplet.registerMethod("draw", this);
		// This stub registers only for draw and mouse events, so its controls take no keyboard
		// input, unlike the ControlP5 library, which also registers for key events.
		papplet.registerMethod("mouseEvent", this);
	}

	// Sliders and toggles hand their starting value to the sketch once, as they are added.
	Controller add(Controller c, boolean broadcast) {
		controllers.add(c);
		if (broadcast) c.broadcast();
		return c;
	}

	public Slider addSlider(String name, float min, float max, float value, int x, int y, int w, int h) {
		return (Slider)add(new Slider(this, name, min, max, value, x, y, w, h), true);
	}

	public Controller addToggle(String name, boolean value, int x, int y, int w, int h) {
		return add(new Controller(this, name, value ? 1 : 0, x, y, w, h) {
			void press(int mx, int my, boolean drag) {
				if (drag) return;
				value = 1 - value;
				broadcast();
			}
		}, true);
	}

	public Controller addBang(String name, int x, int y, int w, int h) {
		return add(new Controller(this, name, 0, x, y, w, h) {
			void press(int mx, int my, boolean drag) {
				if (!drag) broadcast();
			}
		}, false);
	}

	public DropdownList addDropdownList(String name, int x, int y, int w, int h) {
		return (DropdownList)add(new DropdownList(this, name, x, y, w, h), false);
	}

	public Controller controller(String name) {
		for (Controller c : controllers)
			if (c.name.equals(name)) return c;
		return null;
	}

	public void draw() {
		PGraphics g = papplet.g;
		g.pushStyle();
		g.hint(PConstants.DISABLE_DEPTH_TEST);
		g.colorMode(PConstants.RGB, 255);
		g.textSize(10);
		g.noStroke();
		for (Controller c : controllers) c.draw(g);
		g.hint(PConstants.ENABLE_DEPTH_TEST);
		g.popStyle();
	}

	public void mouseEvent(MouseEvent e) {
		boolean drag = e.getAction() == MouseEvent.DRAG;
		if (!drag && e.getAction() != MouseEvent.PRESS) return;
		// The last added lies on top.
		for (int i = controllers.size()-1; i >= 0; i--) {
			Controller c = controllers.get(i);
			if (c.inside(e.getX(), e.getY())) {
				c.press(e.getX(), e.getY(), drag);
				return;
			}
		}
	}
}
