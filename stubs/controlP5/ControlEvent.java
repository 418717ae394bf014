// Stand-in for the ControlP5 GUI library: tells the sketch's controlEvent() which control changed.
package controlP5;

public class ControlEvent {

	Controller controller;

	ControlEvent(Controller c) {
		controller = c;
	}

	public boolean isGroup() {
		return controller instanceof DropdownList;
	}

	public DropdownList group() {
		return (DropdownList)controller;
	}
}
